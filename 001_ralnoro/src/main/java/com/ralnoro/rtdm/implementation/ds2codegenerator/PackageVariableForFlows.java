/*
 * Extends PackageVariable with two flags used when generating the DS2 wrapper: whether the
 * variable is constructed in every flow, and whether it is deleted and re-created. The constructor
 * refuses to delete and re-create a variable that is not constructed in all flows, so any instance
 * whose deleteAndRecreate() is true also has isConstructedInAllFlows() true.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;

/** Representing a package variable needed in the DS2 wrapper
 * 
 */
public class PackageVariableForFlows extends PackageVariable
{
    public enum DeleteAndRecreate { No, Yes };    
    
    private final boolean   _constructedInAllFlows;
    private final boolean   _deleteAndRecreate;
    
    public PackageVariableForFlows(String typeName, DS2Emitter.PackageLocation packageLocation,
                           String varName, String comment, boolean fullyConstructedForSubflows,
                           DeleteAndRecreate deleteAndRecreate)
    {
        super(typeName,packageLocation,varName,comment);
        _constructedInAllFlows = fullyConstructedForSubflows;
        // Only Yes maps to true; a null argument compares unequal and so yields false.
        _deleteAndRecreate = (deleteAndRecreate == DeleteAndRecreate.Yes);
        
        if (_deleteAndRecreate && !_constructedInAllFlows)
        {
            throw new RDMAssertionException("Package variable " + getVarName() +
                                            " may not be deleted/re-created unless it is also constructed in all Flows");
        }
    }
    
    public boolean isConstructedInAllFlows()
    {
        return _constructedInAllFlows;
    }
    
    public boolean deleteAndRecreate()
    {
        return _deleteAndRecreate;
    }
}
