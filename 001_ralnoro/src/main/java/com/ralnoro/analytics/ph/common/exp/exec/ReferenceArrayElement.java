/*
 * Evaluates and assigns one element of an array variable, with the array identifier as argument 1
 * and a 1-based index expression as argument 2. A read resolves the identifier through the symbol
 * table, takes the list stored in the variable and picks the element at the converted index. It
 * then passes that element to ExecutableTreeConverter together with the array variable's declared
 * type. A write fetches the mutable variable and replaces the list element in place. Every index
 * is checked against the list's current size.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArrayIndexOOBEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.util.Calendar;
import java.util.List;

public class ReferenceArrayElement extends LValue {
    private static final long serialVersionUID = -536804884L;

    public ReferenceArrayElement(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
protected boolean isMissing(ParseTreeExecutionContext cxt)
    {
        // Reports the missing state of the whole array variable, not of the selected element, and
        // does not evaluate the index expression.
        ConstVariableInterface var = getVariable(cxt.getSymbolTable());
        return var.isMissing();
    }
    
    @Override
	@SuppressWarnings("unchecked")
protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ConstVariableInterface var = getVariable(cxt.getSymbolTable());        
        // The type passed on is the array variable's type. A missing array or a null element makes
        // getValue throw before the converter is reached.
        return ExecutableTreeConverter.convertToLong(cxt, getText(), ParseTreeType.valueOf(var.getType(), false), getValue(cxt, var));
    }
    
    @Override
	@SuppressWarnings("unchecked")
protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ConstVariableInterface var = getVariable(cxt.getSymbolTable());        
        return ExecutableTreeConverter.convertToDouble(cxt, getText(), ParseTreeType.valueOf(var.getType(), false), getValue(cxt, var));
    }
    
    @Override
	@SuppressWarnings("unchecked")
protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ConstVariableInterface var = getVariable(cxt.getSymbolTable());        
        return ExecutableTreeConverter.convertToString(cxt, getText(), ParseTreeType.valueOf(var.getType(), false), getValue(cxt, var));
    }
    
    @Override
	@SuppressWarnings("unchecked")
protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ConstVariableInterface var = getVariable(cxt.getSymbolTable());        
        return ExecutableTreeConverter.convertToDate(cxt, getText(), ParseTreeType.valueOf(var.getType(), false), getValue(cxt, var));
    }
    
    @Override
	@SuppressWarnings("unchecked")
protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ConstVariableInterface var = getVariable(cxt.getSymbolTable());        
        return ExecutableTreeConverter.convertToBoolean(cxt, getText(), ParseTreeType.valueOf(var.getType(), false), getValue(cxt, var));
    }
    
    @Override
	@SuppressWarnings("unchecked")
protected RTDMTable getTableValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ConstVariableInterface var = getVariable(cxt.getSymbolTable());
        return ExecutableTreeConverter.convertToTable(cxt, getText(), ParseTreeType.valueOf(var.getType(), false), getValue(cxt, var));
    }
    
    @Override
    public String toString()
    {
        return getText();
    }

    @Override
    @SuppressWarnings("unchecked")
public void setValue(ParseTreeExecutionContext cxt, Object newValue) throws EvaluationException {
        //  Get the var. The variable should be an array var
        Variable var = ((ReferenceIdentifier)getArg(1)).getMutableVariable(cxt.getSymbolTable());
        // The element is replaced inside the list returned by getValue, so the variable keeps the
        // same list object and is not reassigned.
        List<Object> val = (List<Object>)var.getValue();
        int ndx = getIndex(cxt, val);
        val.set(ndx, newValue);
    }

    @Override
    @SuppressWarnings("unchecked")
public void assignTo(ParseTreeExecutionContext cxt, Object newValue) throws EvaluationException {
        //  Get the LHS var and its value as a list.
        Variable var = ((ReferenceIdentifier)getArg(1)).getMutableVariable(cxt.getSymbolTable());
        // Performs the same steps as setValue: fetch the list, check the index, replace the
        // element in place.
        List<Object> listVal = (List<Object>)var.getValue(); 

        //  Get the index to set.
        int ndx = getIndex(cxt, listVal);
        listVal.set(ndx, newValue);
    }

    @Override
public ConstVariableInterface getVariable(SymbolTable symbolTable) throws EvaluationException {
        ///  Resolve the LHS identifier variable with the passed-in function context.
        return ((ReferenceIdentifier)getArg(1)).getVariable(symbolTable);
    }

public int getMaxDimensions(ParseTreeCompileContext cxt) throws EvaluationException
    {
        // Returns 0 whatever the compile context holds.
        return 0;
    }
    
    @SuppressWarnings("unchecked")
	private Object getValue(ParseTreeExecutionContext cxt, ConstVariableInterface var) throws EvaluationException {
        // Turns both a missing array and a null element into a NullValueEvaluationException that
        // names the array variable.
        Object retVal = getValueNoThrow(cxt, var);
        if (null == retVal)
            throw new NullValueEvaluationException(var.getName());
        return retVal;
    }

    @SuppressWarnings("unchecked")
	private Object getValueNoThrow(ParseTreeExecutionContext cxt, ConstVariableInterface var) throws EvaluationException {
        // A missing array returns null before the index expression is evaluated, so no bounds
        // error can arise for it.
        if (var.isMissing())
            return null;
        
        List<Object> val = (List<Object>)var.getValue();
        int ndx = getIndex(cxt, val);
        
        return val.get(ndx);
    }
    
    private int getIndex(ParseTreeExecutionContext cxt, List<Object> val) throws EvaluationException {
        //  Get the index to set.
        int index = (int)getArg(2).getLongValue(cxt) - 1;
        if ( (index < 0) || (index + 1 > val.size() ) )
            throw new ArrayIndexOOBEvaluationException((index + 1),1L, val.size());
        return index;
    }
}
