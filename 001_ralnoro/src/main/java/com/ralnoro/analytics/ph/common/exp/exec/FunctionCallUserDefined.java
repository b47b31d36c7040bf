package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionParameter;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.StackOverflowEvaluationException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Call to a user-defined function: it runs in its own scope, and "var" parameters are copied back
 * into the caller's arguments after that scope is popped.
 */
public class FunctionCallUserDefined extends FunctionCall
{
    public FunctionCallUserDefined(AbstractTreeFactory factory, CompiledTree inVal)
    {
        super(factory, inVal);
    } // FunctionCallUserDefined


    @Override
    protected FunctionTable getFunctionTable(ParseTreeContext cxt)
    {
        return (cxt.getUserDefinedFunctionTable());
    }  // getFunctionTable


    /**
     * Value of a "var" parameter that is copied back into the caller's
     * argument once the function has finished.
     */
    private class OutputValue
    {
        /**
         * The output value.  This value must be placed into a temporary so
         * that a recursive call cannot release the value.
         */
        public Object       _value;

        /**
         * The index into the parameter list of the parameter that receives
         * the value.
         */
        public int          _paramNdx;

        public OutputValue(Object value, int paramNdx)
        {
            _value    = value;
            _paramNdx = paramNdx;
        } // OutputValue
    } // OutputValue


    /**
     * Execute a user-defined function.
     */
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        //-- Evaluate and then push each input parameter passed by value.
        List<Object> paramValues = evaluateParameters(cxt);

        // User-defined functions have their own scope.
        cxt.getSymbolTable().pushScope(SymbolTable.ScopeType.Function);
        // Arguments are evaluated before the function scope is pushed, so they resolve in the
        // caller's scope.
        Object retVal;
        List<OutputValue> outValues = new ArrayList<>();

        try
        {
            // Push the evaluated parameters onto the symbol table.
            pushParameters(cxt, paramValues);

            // Execute the function.
            try
            {
                // Stack overflow from deep recursion is logged with the function name, then the
                // original Error is rethrown.
                retVal = _fnSig.getParseTree().exec(cxt);
            } // try
            catch (java.lang.StackOverflowError ex)
            {
                EvaluationException newEx = new StackOverflowEvaluationException(_fnSig.getFnName(), ex);

                cxt.getSystemLogger().error(newEx.getLocalizedMessage());

                // Now re-throw the original error.
                throw ex;
            } // catch
            // valueNdx tracks parameter position, so it advances for const parameters too; this
            // keeps it aligned with the argument children.
            int valueNdx = 0;
            for (FunctionParameter curParm : _fnSig.getRequiredParameters())
            {
                // Copy out the value only if the parameter was a "var".
                if (!curParm.isConst())
                {
                    // "var" values must be read before popScope, because the parameter variables
                    // disappear with the scope.
                    Variable variable = cxt.getSymbolTable().getReference(curParm.getName());

                    // Save the value.  We can't update the argument at this time
                    // because this function can be re-used (like in the case of a
                    // recursive call).  So in order to both return a value as well
                    // as place a value in the argument, we must copy `var` results
                    // to a temporary.
                    outValues.add(new OutputValue(variable.getValue(), valueNdx));
                } // if
                valueNdx++;
            } // for each parameter
        } // try
        finally
        {
            // End the scope.
            cxt.getSymbolTable().popScope();
        } // finally --- popScope

        // Copy out all values given as "var"s.
        for (OutputValue curOutput : outValues)
            updateOutParameter(cxt, curOutput);

        // Out parameters are assigned after the scope is popped, so the assignments resolve in the
        // caller's scope.
        return (retVal);
    } // execSelf


    /**
     * Update a single OUT parameter passed by reference, assigning the saved
     * value to the argument node at the saved parameter index.
     * 
     * @param cxt
     * @param outValue
     */
    private void updateOutParameter(ParseTreeExecutionContext cxt, OutputValue outValue)
    {
        // Walks the children to the saved index; the argument there must be an LValue, otherwise
        // the cast fails.
        int paramNdx = 0;

        // Find the node which should receive the value.
        for (ExecutableTree curNode : getChildren())
        {
            if (paramNdx == outValue._paramNdx)
            {
                LValue lval = (LValue)curNode;
                lval.setValue(cxt, outValue._value);
                return;
            } // if
            paramNdx++;
        } // for each argument

        // Reached only when there are fewer arguments than the saved index.
        throw new RDMAssertionException("Arg " + (paramNdx + 1) + " not found.");
    } // updateOutParameter


    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        // The typed getters cast the raw result; a null or mistyped return throws at the cast or
        // when unboxing.
        return ((Long)execSelf(cxt));
    } // getLongValue


    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        return ((Double)execSelf(cxt));
    } // getDoubleValue


    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        return ((String)execSelf(cxt));
    } // getStringValue


    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        return ((Boolean)execSelf(cxt));
    } // getBooleanValue


    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        return ((Calendar)execSelf(cxt));
    } // getDateValue


    @Override
    protected TimeValue getTimeValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        return ((TimeValue)execSelf(cxt));
    } // getTimeValue


    @Override
    protected void getVoidValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        execSelf(cxt);
        // returns nothing
    } // getVoidValue


    @Override
    protected RTDMTable getTableValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        return ((RTDMTable)execSelf(cxt));
    } // getTableValue


    @Override
    @SuppressWarnings({"unchecked"})
    protected List<Object> getArrayValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        return ((List<Object>)execSelf(cxt));
    } // getArrayValue


    /**
     * Evaluate the parameters passed to this function.
     * 
     * @param cxt  Execution context.
     * @return     List of evaluated data elements corresponding to each
     *             argument passed.
     */
    private List<Object> evaluateParameters(ParseTreeExecutionContext cxt)
    {
        // Access each input parameter specified by the user.
        List<Object> argValues = new ArrayList<Object>();
        for (ExecutableTree curNode : getChildren())
        {
            // Each argument is evaluated the way an assignment would be, so date literals take on
            // the client time zone.
            argValues.add(OpAssignment.execForAssignment(curNode, cxt));
        } // for each parameter

        // Return all the results.
        return (argValues);
    } // evaluateParameters


    /**
     * Copy the necessary data into variables stored on the symbol table.
     * 
     * @param cxt        Execution context, holding the symbol table.
     * @param argValues  Arguments passed into this function.  These have
     *                   been evaluated.
     */
    private void pushParameters(ParseTreeExecutionContext cxt, List<Object> argValues)
    {
        int valueNdx = 0;
        for (FunctionParameter curParm : _fnSig.getRequiredParameters())
        {
            // Get the argument value.
            DataTypes dataType = ParseTreeType.valueOf(curParm.getType());
            boolean isArray = curParm.getType().isArray();

            // The arguments are assumed to match the required parameters one for one and in order.
            Object value = argValues.get(valueNdx);

            // Pass by value instead of reference, if requested.  For example, the following
            // arguments may have been passed:
            //
            //      function update(var Table T, Table T2 { const })
            //
            if (curParm.isConst())
                value = LValue.mimicDeepCopy(value);

            // Put the value on the symbol table as a variable.
            cxt.getSymbolTable().put(new Variable(curParm.getName(), dataType, isArray, value));
            valueNdx++;
        } // for each parameter
    } // pushParameters


} // FunctionCallUserDefined
