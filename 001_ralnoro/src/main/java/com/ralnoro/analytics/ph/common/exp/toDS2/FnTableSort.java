/*
 * Translates a table sort call. The sort clause in argument 2 must be a string literal, and the
 * constructor parses it into a SortClauseDS2. getArguments then builds a fresh two-entry list: the
 * translated table argument and the DS2 order-by clause. Any arguments after the second are not
 * passed on.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.FunctionArgumentMustBeStringConstantException;

import java.util.ArrayList;
import java.util.List;

public class FnTableSort extends FnGenericStaticPackage {

    private final SortClauseDS2 _sortClause;

    public FnTableSort(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);

        _sortClause = getSortClause(this, 2);
    }

    /**
     * Both static and parameterised by argument number, so other functions can parse a sort clause
     * at another position.
     */
    protected static SortClauseDS2 getSortClause(
            FnGenericStaticPackage fnNode, int argNum) {

        DS2TranslationTree sortClauseNode =
                fnNode.getArg(argNum);

        if (! (sortClauseNode instanceof LiteralString)) {
            throw new FunctionArgumentMustBeStringConstantException(fnNode.getText(), argNum);
        }

        // The null context suffices only because the node has already been checked to be a string
        // literal. The text returned still contains its quotes.
        String sortClause = sortClauseNode.exec(null);

        // Get rid of the single quotes
        sortClause = sortClause.substring(1, sortClause.length() - 1);

        return new SortClauseDS2(sortClause);
    }

    @Override
    public List<String> getArguments(ParseTreeContext cxt) {
        List<String> retVal = new ArrayList<String>();

        retVal.add(getArg(1).exec(cxt));
        retVal.add(_sortClause.getDS2OrderByClause());

        return retVal;
    }
}
