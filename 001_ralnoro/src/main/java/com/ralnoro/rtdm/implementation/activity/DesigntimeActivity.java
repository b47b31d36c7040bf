package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;

import java.util.List;

/**
 * This interface describes the design-time activity operations the service will
 * use to obtain activity designer related information.
 * 
 */
public interface DesigntimeActivity extends Activity {
	/**
	 * Called during design to return a list of method summaries.
	 * 
	 * @param context
	 *            service context
	 * @return
	 *         a list of method summaries
	 * @throws RTDMException
	 */
	public abstract List<ActivityMethodSummaryType> getMethodSummaries(final ActivityDesignContext context) throws RTDMException;

	/**
	 * Called during design to return the complete definition of an Activity
	 * method.
	 * 
	 * @param context
	 *            design-time context
	 * @param methodName
	 *            name of method for which to get details
	 * @return
	 *         method definition
	 * @throws RTDMException
	 */
	public abstract ActivityMethodDefinitionType getMethodDetails(final ActivityDesignContext context, final String methodName)
			throws RTDMException;

} // DesigntimeActivity
