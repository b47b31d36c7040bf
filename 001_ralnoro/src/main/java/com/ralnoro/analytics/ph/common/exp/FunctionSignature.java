/*
 * Describes a function as its upper-cased name, return type, required and variable parameter
 * lists, two flags and an optional body, where a null body marks a native function. For functions
 * with a body, compile turns the required parameters into a variable list and compiles the body
 * against it. It stores the result in m_parseTree, which getParseTree returns as null until
 * compile has run. equals compares return type, name ignoring case, both parameter lists element
 * by element, and the body, while toString renders the signature as text.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.io.Serializable;

/**
 * The definition for a function. This comprises the name, parameter names, types, etc
 * and the function body if it's not a native function.
 */
public class FunctionSignature implements Serializable {
    public enum ImplicitConversion {
        On,
        Off,
    };

    public enum IsConst {
        True,
        False,
    };

    /**
     * Null parameter arrays become empty arrays, so every later length check and loop can skip
     * null tests. A function with a body and any variable parameters is rejected with
     * RDMAssertionException before any field is set.
     */
    public FunctionSignature(String fnName, ParseTreeType retType, FunctionParameter[] requiredParameters, FunctionParameter[] variableParameters, ImplicitConversion implicitConversion, IsConst isReadOnly, String fnBody) {
        if (null == requiredParameters) {
            requiredParameters = new FunctionParameter[0];
        }
        if (null == variableParameters) {
            variableParameters = new FunctionParameter[0];
        }
        if (null != fnBody && variableParameters.length != 0) {
            throw new RDMAssertionException("User-defined functions may not have a variable parameter list.");
        }

        // Upper-casing here means lookups by name need not depend on the caller's casing; equals
        // still compares names with equalsIgnoreCase.
        m_fnName = fnName.toUpperCase();
        m_retType = retType;
        m_fnBody = fnBody; // Null for native functions
        m_requiredParameters = requiredParameters;
        m_considerForImplicitConversion = ImplicitConversion.On == implicitConversion;
        m_isReadOnly = IsConst.True == isReadOnly;
        m_variableParameters = variableParameters;
    }

    /**
     * Compile this function's code as an expression.
     *
     * @param userDefinedFunctionTable The function table to be passed to the compiler.
     *
     * @return The compiled parse tree for this function's body.
     */
    public ExecutableTree compile(FunctionTable userDefinedFunctionTable) {
        // Only required parameters become variables, because the constructor never allows a body
        // together with variable parameters. Each parameter's type gives both the element data
        // type and the array flag of its Variable.
        VariableList varList = VariableListLoader.createVariableList();

        for (FunctionParameter curParm : m_requiredParameters) {
            DataTypes dataType = ParseTreeType.valueOf(curParm.getType());
            boolean isArray = curParm.getType().isArray();
            VariableListLoader.add(varList, new Variable(curParm.getName(), dataType, isArray));
        }

        // The body is compiled with write operations and multiple statements allowed. Each call
        // recompiles and replaces the cached tree.
        m_parseTree = RTDMCompiler.compileExpression(m_fnBody, new ParseTreeCompileContext(varList, userDefinedFunctionTable, ParseTreeCompileContext.WriteOperations.VALID, ParseTreeCompileContext.MultiStatement.VALID), null);
        return m_parseTree;
    }

    public boolean getReadOnly() {
        return m_isReadOnly;
    }

    public String getFnName() {
        return m_fnName;
    }

    public String getFnBody() {
        return m_fnBody;
    }

    public ParseTreeType getRetType() {
        return m_retType;
    }

    public FunctionParameter[] getRequiredParameters() {
        return m_requiredParameters;
    }

    public FunctionParameter[] getVariableParameters() {
        return m_variableParameters;
    }

    public boolean getConsiderForTypeConversion() {
        return m_considerForImplicitConversion;
    }

    /**
     * Returns null until compile has been called at least once.
     */
    public ExecutableTree getParseTree() {
    	return m_parseTree;
    }
    
    public boolean equals(Object rhsObj) {
        if (! (rhsObj instanceof FunctionSignature)) {
            return false;
        }
        FunctionSignature rhs = (FunctionSignature)rhsObj;
        if (m_retType != rhs.m_retType) {
            return false;
        }
        if (! m_fnName.equalsIgnoreCase(rhs.m_fnName)) {
            return false;
        }
        if (m_requiredParameters.length != rhs.m_requiredParameters.length) {
            return false;
        }
        if (m_variableParameters.length != rhs.m_variableParameters.length) {
            return false;
        }

        // Both lengths were already checked to be equal, so indexing the other signature's arrays
        // with ndx stays in bounds.
        int ndx = 0;
        for (FunctionParameter lhsParam : m_requiredParameters) {
            FunctionParameter rhsParam = rhs.m_requiredParameters[ndx];
            if (! lhsParam.equals(rhsParam)) {
                return false;
            }
            ++ndx;
        }
        ndx = 0;
        for (FunctionParameter lhsParam : m_variableParameters) {
            FunctionParameter rhsParam = rhs.m_variableParameters[ndx];
            if (! lhsParam.equals(rhsParam)) {
                return false;
            }
            ++ndx;
        }

        // Native functions have no body
        if (null == m_fnBody ? null != rhs.m_fnBody : ! m_fnBody.equals(rhs.m_fnBody)) {
            return false;
        }

        return true;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(m_retType);
        buf.append(" ");
        buf.append(m_fnName);
    
        buf.append("(");
        boolean bFirst = true;
        for (FunctionParameter curParam : m_requiredParameters) {
            if (! bFirst) {
                buf.append(", ");
            }
            buf.append(curParam);
            bFirst = false;
        }
    
        // The constructor never leaves this field null, so the bracketed group is always written.
        // For example, one required parameter and no variable ones gives the return type, the
        // name, then "(p, [  ])".
        if (null != m_variableParameters) {
            if (! bFirst) {
                buf.append(", ");
            }
            buf.append("[ ");
            boolean bVarFirst = true;
            for (FunctionParameter curParam : m_variableParameters) {
                if (! bVarFirst) {
                    buf.append(", ");
                }    
                buf.append(curParam);
                bVarFirst = false;
            }
            buf.append(" ]");
            bFirst = false;
        }
    
        buf.append(")");
            
        return buf.toString();
    }

    private final String m_fnName;
    private final ParseTreeType m_retType;
    private final FunctionParameter[] m_requiredParameters;
    private final FunctionParameter[] m_variableParameters;
    private final boolean m_considerForImplicitConversion;
    private final boolean m_isReadOnly;
    private final String m_fnBody;
    /**
     * This is the only non-final field, because compile sets it after construction.
     */
    private ExecutableTree m_parseTree;
}
