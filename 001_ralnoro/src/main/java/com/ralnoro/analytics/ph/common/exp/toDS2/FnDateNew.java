package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The first parameter here is either:
 * 1) a datetime literal
 * 2) a string or a value translated from other operators
 * and is combined with an optional time zone.
 * This function must also handle assignment into a datetime itself.
 */
public class FnDateNew extends FunctionCallBuiltin {
    public FnDateNew(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public List<String> getArguments(ParseTreeContext cxt) {
        List<String> retVal = new ArrayList<>();
        // Datetime literals go into the argument list as their text, unconverted.
        DS2TranslationTree dtArg = getArg(1);
        if(dtArg instanceof LiteralDate) {
            retVal.add(dtArg.getText());
        } else {
            if (dtArg.getDataType() == ParseTreeType.STRING) {
                retVal.add(dtArg.exec(cxt));
            } else {
                retVal.add(dtArg.execForAssignmentRHS(cxt, getExpectedType()).getRHSResult());
            }
        }
        DS2TranslationTree arg2 = getOptionalArg(2);
        // Without a second argument the client time zone ID is used where a context is available, so
        // results depend on how the client configures that zone.
        if (null != arg2) {
            retVal.add(arg2.execForAssignmentRHS(cxt, getExpectedType()).getRHSResult());
        } else if (_contextAvailable) {
            // Default time zone, responsibility of client to set this time zone to the appropriate one
            retVal.add(LiteralDate.getClientTimeZoneID());
        }
        return retVal;
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        // Used outside assignments, this builds a global datetime object for initial variables and a local one otherwise.
        return DataTypeMapping.DATETIME.getCtorCall(_createGlobalDatetimes ? DataTypeMapping.Scope.PACKAGE : DataTypeMapping.Scope.LOCAL, getArguments(cxt));
    }

    /**
     * Initializes the lhs directly from the arguments of this call.
     * @param cxt the parse tree context to use to get static data used by this node.
     * @param lhs the LValue that this operator will be initializing.
     * @return the complete initialization of the lhs.
     */
    @Override
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs) {
        // A global lhs gets a package-scoped object so it outlives the method; otherwise the
        // object is local.
        DataTypeMapping.Scope scope = lhs.isGlobal() ? DataTypeMapping.Scope.PACKAGE : DataTypeMapping.Scope.LOCAL;
        List<String> args = getArguments(cxt);
        // The same argument list is passed both as the constructor arguments and the init
        // arguments.
        return new AssignmentRHSResult(DataTypeMapping.DATETIME.getNativeVariableInitialization(lhs.exec(cxt), "init", args, scope, args), true);
    }
}
