/*
 * Translates a table delete call into DS2 text. The constructor requires argument 1 to be a table
 * identifier and argument 2 to be a string literal where clause, and keeps both. getArguments puts
 * the final where clause into the argument list. When that where clause has parameters, exec wraps
 * the call in a block that first declares and fills a string temporary, which the call then refers
 * to by name.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionArgumentMustBeIdentifierException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2StringWriter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DataTypeMapping;

import java.util.List;

public class FnTableDelete extends FnGenericStaticPackage {

    private final String _tableName;
    private final String _whereClause;
    /**
     * This is a 1-based argument number. The list index replaced in getArguments is one less,
     * which is 1.
     */
    private final int _whereClauseArgNum = 2;

    public FnTableDelete(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);

        DS2TranslationTree tableNode = getArg(1);
        if (! (tableNode instanceof ReferenceIdentifier)) {
            throw new FunctionArgumentMustBeIdentifierException(getText(), 1);
        }
        _tableName = ((ReferenceIdentifier) tableNode).getUndelimitedName();

        _whereClause =
                FnTableSelect.getStringLiteralArgValue(this, _whereClauseArgNum);
    }

    @Override
    public List<String> getArguments(ParseTreeContext cxt) {
        WhereClauseDS2 whereClause = createWhereClause(cxt);

        List<String> args = super.getArguments(cxt);
        // When the where clause has parameters, this is the name "_tempWhereClause", which is the
        // same name exec declares. If either value changes, the call would refer to an undeclared
        // variable.
        args.set(1, FnTableSelect.getFinalWhereClause(whereClause));

        return args;
    }

    private WhereClauseDS2 createWhereClause(ParseTreeContext cxt) {
        return new WhereClauseDS2(
                _whereClause,
                _tableName,
                cxt.getSymbolTable());
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        WhereClauseDS2 whereClause = createWhereClause(cxt);
        // Without parameters, getArguments has already put the SQL text directly into the call, so
        // no temporary or block is needed.
        if (! whereClause.hasParameters()) {
            return super.exec(cxt);
        }

        DS2StringWriter writer = new DS2StringWriter();

        writer.writeBlockBegin();
        {
            writer.writeDeclaration(DataTypeMapping.STRING, _tempVarName);
            // The temporary must be declared and filled before the call below, because the call's
            // where-clause argument is that variable's name.
            whereClause.emit(writer, _tempVarName);

            writer.writeStatement(super.exec(cxt));
        }
        writer.writeBlockEnd();

        return writer.toString();
    }

    /**
     * This must stay equal to the name FnTableSelect.getFinalWhereClause returns for parameterised
     * clauses.
     */
    private static final String _tempVarName = "_tempWhereClause";
}
