/*
 * Makes stubs for code activities. Each method's input and output definitions become a
 * CodeActivityMethodParameterList, and the base emitter writes the stub from that list.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

import java.util.List;

public class CodeActivityStubEmitter extends ActivityStubEmitter
{
    public CodeActivityStubEmitter(WorkingSet input)
    {
        super(input);
    }

    public CodeActivityStubEmitter(StringBuilder out, WorkingSet input)
    {
        super(out, input);
    }

    @Override
    protected void functionDefine(String activityName, ActivityMethodDefinitionType methodDef)
    {
        super.functionDefine(activityName, methodDef.getName(),
            new CodeActivityMethodParameterList(methodDef.getInputParameters(), methodDef.getOutputParameters()));
    }

    /** {@inheritDoc} */
	@Override
	protected boolean needs5_6TableMethod(List<ParameterDefinitionType> parmlist)
	{
		// Code activity stubs never ask for the extra table method; the parameter list is not
		// examined.
		return false;
	}

}
