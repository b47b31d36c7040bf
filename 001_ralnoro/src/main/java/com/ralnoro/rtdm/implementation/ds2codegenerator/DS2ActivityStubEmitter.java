/*
 * Emits activity stubs using the DS2 parameter list, built without a context parameter, for each
 * method definition, and reuses the publisher's static check to decide whether a parameter list
 * uses deprecated version 5/6 tables.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

import java.util.List;

public class DS2ActivityStubEmitter extends ActivityStubEmitter
{
	public DS2ActivityStubEmitter(WorkingSet input)
	{
		super(input);
	}

	public DS2ActivityStubEmitter(StringBuilder out, WorkingSet input)
	{
		super(out, input);
	}

	@Override
	protected void functionDefine(String activityName, ActivityMethodDefinitionType methodDef)
	{
		// Only the method name and the input and output parameter definitions are passed on.
		super.functionDefine(activityName, methodDef.getName(), new DS2ActivityMethodParameterList(methodDef.getInputParameters(), methodDef.getOutputParameters()));
	}

	/**
	 * Does the parameter list use version 5/6 tables (deprecated)
	 */
	@Override
	protected boolean needs5_6TableMethod(List<ParameterDefinitionType> parmlist)
	{
		return DS2ActivityPublisher._needs5_6TableMethod(parmlist);
	}
}
