package com.ralnoro.rtdm.implementation.ds2codegenerator;

import java.util.List;

/**
 * A DS2 package-typed variable; the type name is resolved from the package location once, in the
 * constructor.
 */
public class PackageVariable
{
    private final String _typeName;
    private final String _varName;
    private final String _comment;
    
    public PackageVariable(String typeName, DS2Emitter.PackageLocation packageLocation,
                           String varName, String comment)
    {
        _typeName = DS2Emitter.getPackageName(typeName,packageLocation);
        _varName = varName;
        _comment = comment;
    }
    
    /** Get the DS2 declaration for this package variable
     * @param   useCtor [In]    Call the ctor for the declared variable or not?
     * @return  The DS2 declaration
     */
    public String getDeclaration(DataTypeMapping.DeclarationSyntax useCtor)
    {
        StringBuilder retVal = new StringBuilder();
        // Produces, for example, "DCL PACKAGE <type> x;" or "DCL PACKAGE <type> x();" when CTOR
        // syntax is requested.
        retVal.append("DCL PACKAGE " + _typeName + " " + _varName);
        if (useCtor == DataTypeMapping.DeclarationSyntax.CTOR)
        {
            retVal.append("()");
        }
        retVal.append(";");
        return retVal.toString();
    }
    
    /** Get the string representing the initialization of the package variable
     *  in the __init() method, via the package variable's ctor.
     * 
     * @param  args [In]    The arguments to pass to the ctor.
     * @param  useThis [In] Should the ctor be prefixed with 'this.'
     * @return The initialization string;
     */
    public String getInitializationViaCtor(List<String> args, boolean useThis)
    {
        // Yields "<var> = <ctor call>;" with the ctor built for package scope.
        return _varName + " = " + DataTypeMapping.getCtorCall(_typeName, DataTypeMapping.Scope.PACKAGE, args, useThis) + ";";
    }
    
    /** Get the string representing the initialization of the package variable
     *  in the __init() method, via the package variable's ctor.
     * 
     * @param  args [In]    The arguments to pass to the ctor.
     * @return The initialization string;
     */
    public String getInitializationViaCtor(List<String> args)
    {
        return getInitializationViaCtor(args,false);
    }
    
    public String getInitializationViaReference()
    {
        // Copies a same-named value into the instance field; both sides use _varName.
        return "this." + _varName + " = " + _varName + ";";
    }
    
    public String getParameterDeclaration()
    {
        return "PACKAGE " + _typeName + " " + _varName;
    }
    public String getTypeName()
    {
        return _typeName;
    }
    public String getVarName()
    {
        return _varName;
    }
    public String getComment()
    {
        return _comment;
    }
}
