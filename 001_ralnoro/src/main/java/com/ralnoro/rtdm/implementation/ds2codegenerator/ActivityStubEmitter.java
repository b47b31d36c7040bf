/*
 * Emits a DS2 package of empty method stubs for an activity found by name in a metadata cache
 * built from the working set. translate(String) writes the prologue, lets the subclass define each
 * method, then writes the epilogue. Subclasses build a parameter list and call the three-argument
 * functionDefine, which writes the stub.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

public abstract class ActivityStubEmitter extends DS2ActivityEmitter
{

    protected final MetadataWrapper _cache;

    protected abstract void functionDefine(String activityName, ActivityMethodDefinitionType methodDef);
    
    public ActivityStubEmitter(WorkingSet input)
    {
        _cache = new MetadataWrapper(input);
    }

    public ActivityStubEmitter(StringBuilder out, WorkingSet input)
    {
        super(out);
        _cache = new MetadataWrapper(input);
    }

    /** {@inheritDoc} */
    @Override
    public void translate(ActivityDefinition actDef)
    {
        // Translating a supplied definition is refused; callers must pass an activity name.
        throw new RDMAssertionException("Unsupported method");
    }
    
    @Override
    public void translate(String activityName)
    {
        ActivityDefinition actDef = _cache.getActivity(activityName);

        writePackagePrologue(actDef, actDef.getName());
        for (ActivityMethodDefinitionType methodDef : actDef.getMethods())
        {
            functionDefine(activityName, methodDef);
        }
        // The epilogue is written only after every method, so a method definition that throws
        // leaves the package without it.
        writePackageEpilogue();
    }
    
    protected void functionDefine(String activityName, String methodName, AbstractParameterList params)
    {
        writeNewline();
        writeComment("Activity method stub corresponding to Activity method \"" + methodName + "\"");

        writeNewline();
        // Declarations use DS2_DS2 encoding, and the header is closed straight away, so the stub
        // has an empty body.
        writeMethodHeader(methodName, params.getDeclarations(DS2Emitter.ParameterEncodingType.DS2_DS2));
        writeBlockEnd();        
    }
}
