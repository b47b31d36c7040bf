/*
 * Translates a table select call into DS2 text, and holds helpers that the delete and inner-join
 * functions also use. The constructor requires argument 1 to be a table identifier, and arguments
 * 2 and 3 to be string literal columns and where clauses. getArguments rewrites both clauses in
 * place. The call is allowed only as the right-hand side of an assignment. When the where clause
 * has parameters, the assignment is wrapped in a block with a string temporary.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionArgumentMustBeIdentifierException;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionArgumentMustBeStringConstantException;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionNotSupportedOutsideAssignmentException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;

import java.util.List;

public class FnTableSelect extends FnGenericStaticPackage {

    private final String _tableName;
    private final String _columnsClause;
    private final String _whereClause;
    /**
     * Argument numbers are 1-based; the list positions used in getArguments are these values minus
     * one.
     */
    private final int _columnsClauseArgNum = 2;
    private final int _whereClauseArgNum = 3;

    public FnTableSelect(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);

        DS2TranslationTree tableNode = getArg(1);
        if (! (tableNode instanceof ReferenceIdentifier)) {
            throw new FunctionArgumentMustBeIdentifierException(getText(), 1);
        }
        _tableName = ((ReferenceIdentifier) tableNode).getUndelimitedName();

        _columnsClause = getStringLiteralArgValue(this, _columnsClauseArgNum);
        _whereClause = getStringLiteralArgValue(this, _whereClauseArgNum);
    }

    /**
     * Returns the literal value of the given 1-based argument. It throws
     * FunctionArgumentMustBeStringConstantException, naming that number, when the argument is not
     * a string literal.
     */
    protected static String getStringLiteralArgValue(
            FnGenericStaticPackage fnNode, int argNum) {

        DS2TranslationTree argNode = fnNode.getArg(argNum);
        if (! (argNode instanceof LiteralString)) {
            throw new FunctionArgumentMustBeStringConstantException(fnNode.getText(), argNum);
        }
        return ((LiteralString) argNode).getSASDSValue();
    }

    /**
     * Returns the SQL text for use inline, or, when the clause has parameters, the temporary's
     * name. A caller that gets the name must also emit code that declares and fills
     * "_tempWhereClause" before the call.
     */
    protected static String getFinalWhereClause(WhereClauseDS2 whereClause) {
        if (! whereClause.hasParameters()) {
            return whereClause.generateSQLString();
        } else {
            return _tempVarName;
        }
    }

    @Override
    public List<String> getArguments(ParseTreeContext cxt) {
        // Both replacements use set, so the list keeps its size and its order.
        List<String> args = super.getArguments(cxt);

        WhereClauseDS2 whereClauseDS2 = createWhereClauseDS2(cxt);
        args.set(_whereClauseArgNum-1, getFinalWhereClause(whereClauseDS2));

        ColumnsClauseDS2 columnsClauseDS2 =
                new ColumnsClauseDS2(_columnsClause, cxt.getSymbolTable());
        args.set(_columnsClauseArgNum-1, columnsClauseDS2.getDS2ColumnsClause());

        return args;
    }

    private WhereClauseDS2 createWhereClauseDS2(ParseTreeContext cxt) {
        return new WhereClauseDS2(
                _whereClause,
                _tableName,
                cxt.getSymbolTable());
    }

    /**
     * Can only be executed inside an assignment (i.e., has a RHS).
     */
    @Override
    public String exec(ParseTreeContext cxt) {
        // This always throws, so a select used as a plain statement or inside a larger expression
        // is rejected.
        throw new FunctionNotSupportedOutsideAssignmentException(_sasdsFnName);
    }

    @Override
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs)
    {
        WhereClauseDS2 whereClause = createWhereClauseDS2(cxt);
        if (! whereClause.hasParameters()) {
            // The false flag marks a bare expression. The true result below already contains the
            // assignment to lhs.
            return new AssignmentRHSResult(super.exec(cxt), false);
        }

        DS2StringWriter writer = new DS2StringWriter();

        writer.writeBlockBegin();
        {
            writer.writeDeclaration(DataTypeMapping.STRING, _tempVarName);
            whereClause.emit(writer, _tempVarName);

            // lhs = super.exec(cxt)
            writer.writeLine(
                    OpAssignment.exec(cxt, (ReferenceIdentifier) lhs, super.exec(cxt)));
        }
        writer.writeBlockEnd();

        return new AssignmentRHSResult(writer.toString(), true);
    }

    /**
     * getFinalWhereClause also returns this constant to FnTableDelete and FnTableInnerJoin, and
     * each of them declares a temporary with the same name.
     */
    private static final String _tempVarName = "_tempWhereClause";
}
