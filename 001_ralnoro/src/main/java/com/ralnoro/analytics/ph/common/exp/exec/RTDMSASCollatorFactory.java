package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.nls.collator.SASCollator;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

/**
 * A factory for creating SASCollator objects.
 */
public class RTDMSASCollatorFactory {

	/**
	 * Creates a collator and, when it is a SASCollator, sets its strength to 1.
	 * 
	 * @return the SAS collator
	 */
	static public SASStringComparator createCollator()
	{
		// The strength is changed only when the comparator is a SASCollator. Other comparators are
		// returned unchanged.
		SASStringComparator retVal = SASCollatorFactory.createCollator();
        if (retVal instanceof SASCollator)
        {
        	SASCollator collator = (SASCollator)retVal; 
        	collator.setStrength(1);
        }
        return retVal;
	}
}
