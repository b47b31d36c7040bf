/*
 * Translates an inner join of two tables into DS2 text. The constructor requires arguments 1 and 2
 * to be table identifiers, argument 3 to be a string literal columns clause and argument 4 to be a
 * string literal where clause. getArguments rewrites the two clause arguments into DS2 form and
 * then puts both quoted table names at the front of the list. The call is allowed only as the
 * right-hand side of an assignment: exec always throws. execForAssignmentRHS either returns the
 * bare call, or a block that declares and fills a where-clause temporary before assigning the call
 * to the target.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionArgumentMustBeIdentifierException;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionNotSupportedOutsideAssignmentException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;

import java.util.List;

public class FnTableInnerJoin extends FnGenericStaticPackage {

    private final String _table1Name;
    private final String _table2Name;
    private final String _whereClause;
    private final String _columnsClause;
    private final int _whereClauseArgNum;
    private final int _columnsClauseArgNum;

    public FnTableInnerJoin(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);

        int argNum = 1;
        DS2TranslationTree table1Node = getArg(argNum);
        if (! (table1Node instanceof ReferenceIdentifier)) {
            throw new FunctionArgumentMustBeIdentifierException(getText(), argNum);
        }
        _table1Name = ((ReferenceIdentifier) table1Node).getUndelimitedName();

        argNum = 2;
        DS2TranslationTree table2Node = getArg(argNum);
        if (! (table2Node instanceof ReferenceIdentifier)) {
            throw new FunctionArgumentMustBeIdentifierException(getText(), argNum);
        }
        _table2Name = ((ReferenceIdentifier) table2Node).getUndelimitedName();

        argNum = 3;
        _columnsClauseArgNum = argNum;
        _columnsClause = FnTableSelect.getStringLiteralArgValue(this, _columnsClauseArgNum);

        argNum = 4;
        _whereClauseArgNum = argNum;
        _whereClause = FnTableSelect.getStringLiteralArgValue(this, _whereClauseArgNum);
    }

    @Override
    public List<String> getArguments(ParseTreeContext cxt) {
        // The list holds one entry per original argument, so indices 2 and 3 here are arguments 3
        // and 4.
        List<String> args = super.getArguments(cxt);

        WhereClauseDS2 whereClauseDS2 = createWhereClause(cxt);
        // Both set calls must run before the add(0, ...) calls below, because each insertion
        // shifts every index by one.
        args.set(_whereClauseArgNum-1, FnTableSelect.getFinalWhereClause(whereClauseDS2));

        ColumnsClauseDS2 columnsClauseDS2 =
                new ColumnsClauseDS2(_columnsClause, cxt.getSymbolTable());
        args.set(_columnsClauseArgNum-1, columnsClauseDS2.getDS2ColumnsClause());

        // Table 2 is inserted first and table 1 second, both at index 0, so table 1 ends up first.
        // For tables A and B, the list becomes 'A', 'B', then the four original arguments, six
        // entries in all.
        args.add(0, "'" + _table2Name + "'");
        args.add(0, "'" + _table1Name + "'");

        return args;
    }

    private WhereClauseDS2 createWhereClause(ParseTreeContext cxt) {
        // The where clause is given both table names, unlike the single-table functions.
        return new WhereClauseDS2(
                _whereClause,
                _table1Name,
                _table2Name,
                cxt.getSymbolTable());
    }

    /**
     * Can only be executed inside an assignment (i.e., has a RHS).
     */
    @Override
    public String exec(ParseTreeContext cxt) {
        throw new FunctionNotSupportedOutsideAssignmentException(_sasdsFnName);
    }

    @Override
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs)
    {
        WhereClauseDS2 whereClause = createWhereClause(cxt);
        if (! whereClause.hasParameters()) {
            // The false flag marks text that is only the right-hand expression. The block case
            // below returns true, and that text already contains the assignment to lhs.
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
     * This must match the name FnTableSelect.getFinalWhereClause puts into the argument list.
     */
    private static final String _tempVarName = "_tempWhereClause";
}
