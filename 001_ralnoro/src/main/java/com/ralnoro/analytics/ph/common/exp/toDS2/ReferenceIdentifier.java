/*
 * Translates a variable reference into DS2 as its source name passed through
 * DelimitedStringBuilder.delimit. getUndelimitedName returns the raw name for callers that need it
 * unchanged.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DelimitedStringBuilder;

@SuppressWarnings("serial")
public class ReferenceIdentifier extends LValue {

	public ReferenceIdentifier(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.ReferenceIdentifier inVal) {
		super(factory, inVal);
	}

	@Override
	public String exec(ParseTreeContext cxt) {
		return DelimitedStringBuilder.delimit(getText());
	}

	public String getUndelimitedName() {
		return getText();
	}

}
