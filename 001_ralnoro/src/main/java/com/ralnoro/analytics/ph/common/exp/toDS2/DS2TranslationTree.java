package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractRuntimeTree;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * Base node of the tree that translates expressions into DS2 code.
 */
public abstract class DS2TranslationTree extends AbstractRuntimeTree<DS2TranslationTree> {

    protected boolean _contextAvailable;
    protected boolean _createGlobalDatetimes;

    public DS2TranslationTree(CompiledTree inVal) {
        super(inVal);
    }

    public DS2TranslationTree(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    public abstract String exec(ParseTreeContext cxt);

    /**
     * Create global SAS_datetime objects instead of local ones. These are used for initial variables.
     */
    public void setCreateGlobalDatetimes(boolean val) {
        _createGlobalDatetimes = val;
        for(DS2TranslationTree curNode : getChildren())
        {
            curNode.setCreateGlobalDatetimes(val);
        }
    }

    /**
     * Propagates to all descendants, like setCreateGlobalDatetimes.
     */
    public void setContextAvailable(boolean val) {
        _contextAvailable = val;
        for(DS2TranslationTree curNode : getChildren())
        {
            curNode.setContextAvailable(val);
        }
    }

    /**
     * Returns an AssignmentRHSResult object consisting of the native variable initialization statement to use as the
     * right-hand-side of an assignment statement with the specified lvalue.
     * @param cxt the parse tree context to use to get static data used by this node.
     * @param lhs the LValue that this operator will be initializing.
     */
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, LValue lhs) {
        String result = exec(cxt);
        return new AssignmentRHSResult(result, false);
    }

    /**
     * Returns an AssignmentRHSResult object holding the translated right-hand-side of an assignment statement.
     * @param cxt the parse tree context to use to get static data used by this node.
     * @param exptdAssignType the type expected by the assignment.
     */
    public AssignmentRHSResult execForAssignmentRHS(ParseTreeContext cxt, ParseTreeType exptdAssignType) {
        String result = exec(cxt);
        return new AssignmentRHSResult(result, false);
    }
}
