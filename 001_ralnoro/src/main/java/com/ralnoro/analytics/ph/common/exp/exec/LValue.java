package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

/**
 * Base class for assignable nodes; it also provides the copy used for const parameters.
 */
public abstract class LValue extends ExecutableTree
{
    private static final long   serialVersionUID = 1L;


    public LValue(AbstractTreeFactory factory, CompiledTree inVal)
    {
        super(factory, inVal);
    } // LValue


    /**
     * Mimic a deep copy of the object passed.  We cannot simply call the
     * clone() method on the parmValue because if it is a List<Object> containing
     * only scalars, we'll perform a *shallow* copy of the object.  If the
     * scalars are mutable, then pass-by-const equates to pass-by-reference
     * from the caller's point of view.
     * 
     * @param value
     * @return If the value is a list, the same list with any contained tables
     *         replaced by copies; if the value is a RTDMTable, a copy of that
     *         table.  In all other cases, the object is passed by reference.
     */
    public static Object mimicDeepCopy(Object value)
    {
        // Lists are changed in place and the same list is returned, so only the tables inside it
        // are copied; other elements stay shared.
        Object retVal = value;

        // If this is a list, look at the subelements.
        if (value instanceof List<?>)
        {
            // Iterate the items.
            @SuppressWarnings("unchecked")
            List<Object> valueList = ((List<Object>)value);
            createTableCopies(valueList);
        } // if -- is a list<?>

        else
        {
            // Any value other than a list or an RTDMTable, including null, is returned as the same
            // reference.
            if (null != value &&
                value instanceof RTDMTable)
                retVal = new RTDMTable((RTDMTable)value);
            // else, do nothing
        } // else

        // Return the value
        return (retVal);
    } // mimicDeepCopy


    /**
     * Examine a list.  If any object contained within the list is a RTDMTable,
     * replace it with a copy of that object.  Nested lists are handled
     * recursively.
     * 
     * @param val
     */
    private static void createTableCopies(List<Object> val)
    {
        // Recurses into nested lists and replaces each table in its slot.
        if (null != val)
        {
            for (int ndx = 0; ndx < val.size(); ndx++)
            {
                // The object and its type.
                Object curVal = val.get(ndx);
                if (null != curVal)
                {
                    if (curVal instanceof RTDMTable)
                        val.set(ndx, new RTDMTable((RTDMTable)curVal));
                    else if (curVal instanceof List<?>)
                        createTableCopies((List<Object>)curVal);
                    // else, do nothing
                } // if -- not null
           } // for each member of the parameter
    
            // Done.
        } // if
    } // createTableCopies


    /**
     * Change the value to which this node points.
     * 
     * @param cxt    Evaluation context.
     * @param value  The new value.
     */
    abstract void setValue(ParseTreeExecutionContext cxt, Object value) throws EvaluationException;


    /**
     * Override this method to assign data to the lvalue.
     * 
     * @param cxt   Execution context.
     * @param args  The value to assign.
     */
    abstract void assignTo(ParseTreeExecutionContext cxt, Object args) throws EvaluationException;


    /**
     * Override this method to return a variable, looked up via its name, from
     * the symbol table.
     * 
     * @param symbolTable  The symbol table to search.
     * @return Variable
     */
    abstract ConstVariableInterface getVariable(SymbolTable symbolTable) throws EvaluationException;


} // LValue
