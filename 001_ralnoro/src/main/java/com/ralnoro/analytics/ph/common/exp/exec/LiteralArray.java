package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Array literal; its elements are evaluated fresh on every request.
 */
public class LiteralArray extends ExecutableTree
{
    private static final long   serialVersionUID = 1L;

    private final int           _dimensions;


    public LiteralArray(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LiteralArray inVal)
    {
        super(factory, inVal);

        // The dimension count is fixed at construction from the compiled literal.
        _dimensions = inVal.getDimensions();
    }  // LiteralArray


    @Override
    public int getDimensions()
    {
        return (_dimensions);
    }  // getDimensions


    @Override
    protected List<Object> getArrayValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        // Use a list to accumulate the values.
        List<Object> retVal = new ArrayList<Object>();

        // Iterate all of the elements.
        for (ExecutableTree curNode : getChildren())
        {
            // Do not let execution errors stop the data from being captured.
            retVal.add(execAndAllowNull(curNode, cxt));
        } // for - each node
        
        // Return the results.
        return (retVal);
    }  // getArrayValue


    /**
     * Evaluate the array for assignment.  Date literals among the elements,
     * including those in nested arrays, are evaluated through
     * LiteralDate.execForAssignment so that they take on the client's
     * time zone.
     * @param cxt
     * @return The evaluated elements.
     */
    protected List<Object> execForAssignment(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        // Use a list to accumulate the values.
        List<Object> retVal = new ArrayList<Object>();

        // Iterate all of the elements.
        for (ExecutableTree curNode : getChildren())
        {
            Object curVal = null;
            // Nested arrays recurse through execForAssignment, so date literals at any depth get
            // the client time zone.
            if (curNode instanceof LiteralDate)
                curVal = ((LiteralDate)curNode).execForAssignment(cxt);
            else if (curNode instanceof LiteralArray)
                curVal = ((LiteralArray)curNode).execForAssignment(cxt);
            else
                curVal = execAndAllowNull(curNode, cxt);
            retVal.add(curVal);
        } // for - each node

        // Return the results.
        return (retVal);
    }  // execForAssignment


}  // LiteralArray
