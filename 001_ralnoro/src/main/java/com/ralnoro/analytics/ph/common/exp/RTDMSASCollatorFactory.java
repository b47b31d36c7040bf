package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.nls.collator.SASCollator;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

/**
 * This class creates SASStringComparator instances.
 */
public class RTDMSASCollatorFactory {
	
	/**
	 * Create a SASStringComparator. If it is a SASCollator, its strength
	 * is set to 1.
	 * 
	 * @return a SASStringComparator instance.
	 */
	public static SASStringComparator createCollator()
	{
		// Strength 1 makes comparisons depend on base letters and accents, ignoring case
		// differences, for SASCollator instances only.
		SASStringComparator retVal = SASCollatorFactory.createCollator();
		if (retVal instanceof SASCollator ) {
			SASCollator collator = (SASCollator)retVal;
			collator.setStrength(1);
		}
		return retVal;
	}

}
