package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;

/**
 * The base class for actual executable activities implemented in Java. This
 * implementation provides usesProperties() to be false. The subclass that uses
 * a properties object should override this method to return true.
 * 
 */
public abstract class ExecutableActivity extends ActivityBase {

	/**
	 * Subclasses must pass the definition through; the base class keeps it for getName and
	 * getMetadata.
	 */
	public ExecutableActivity(final ActivityDefinition metadata) {
		super(metadata);
	}

	/**
	 * Execute the method in the activity.
	 * 
	 * @param context
	 * @throws RTDMException
	 */
	public abstract void execute(final ActivityExecutionContext context) throws RTDMException;

	/**
	 * Provides whether this executable activity uses a properties object to
	 * contain the needed data for operation or not. The base class always
	 * returns false. When true, the properties still need to be populated and
	 * set into the activity before execute is called.
	 * 
	 * @return whether the activity requires a properties object or not (not the
	 *         same thing as localProperties).
	 */
	public boolean usesProperties() {
		// Subclasses that return true need their properties populated and set before execute is
		// called.
		return false;
	}
} // class ExecutableActivity
