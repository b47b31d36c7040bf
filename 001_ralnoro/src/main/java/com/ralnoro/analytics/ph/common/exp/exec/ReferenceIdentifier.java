/*
 * Resolves a named variable in the execution context's symbol table and either serves its value in
 * each supported type through ExecutableTreeConverter or assigns a new value to it. Reads use a
 * const reference and writes use a mutable one. Both lookups fail with
 * IDNotDefinedEvaluationException when the table is null or reports an error for the name.
 * ReferenceArrayElement calls getMutableVariable and getVariable on its first argument to reach
 * the array it indexes.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.IDNotDefinedEvaluationException;

import java.util.Calendar;
import java.util.List;

public class ReferenceIdentifier extends LValue {
    private static final long serialVersionUID = 1L;

    public ReferenceIdentifier(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
protected boolean isMissing(ParseTreeExecutionContext cxt)
    {
        ConstVariableInterface var = getVariable(cxt.getSymbolTable());
        return var.isMissing();
    }
    
    /**
     * Protected access also opens this lookup to classes in the same package, which lets
     * ReferenceArrayElement change array elements in place. The table's RTDMException is wrapped
     * and kept as the cause, so callers only handle evaluation exceptions.
     */
    protected Variable getMutableVariable(SymbolTable symbolTable) throws EvaluationException
    {
       if (symbolTable == null)
           throw new IDNotDefinedEvaluationException(this.getText());
       
       try 
       {
           return symbolTable.getReference(this.getText());
       } 
       catch (RTDMException ex) 
       {
           throw new IDNotDefinedEvaluationException(this.getText(), ex);
       }
    }
    
    @Override
	public ConstVariableInterface getVariable(SymbolTable symbolTable) throws EvaluationException
    {
       // A null table is reported the same way as an unknown name, so the error names the
       // identifier in both cases.
       if (symbolTable == null)
           throw new IDNotDefinedEvaluationException(this.getText());
       
       try 
       {
           return symbolTable.getConstReference(this.getText());
       } 
       catch (RTDMException ex) 
       {
           throw new IDNotDefinedEvaluationException(this.getText(), ex);
       }
    }

    @Override
public void setValue(ParseTreeExecutionContext cxt, Object newValue) throws EvaluationException {
    	Variable var = getMutableVariable(cxt.getSymbolTable());

    	try
    	{
    		// The variable converts the incoming typed object itself, and any failure there is
    		// rethrown as an EvaluationException wrapping the original.
    		var.setValueFromTypedObject(newValue);
    	}
    	catch(RTDMException ex)
    	{
    		throw new EvaluationException(ex);
    	}
    }

    @Override
public void assignTo(ParseTreeExecutionContext cxt, Object newValue) throws EvaluationException {
        // Assigning to a plain identifier is the same operation as setValue.
        setValue(cxt, newValue);
    }
    
    @Override
	@SuppressWarnings("unchecked")
protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        // Each typed getter looks the variable up again on every call rather than caching it, so
        // the result always follows the symbol table held by the context passed in.
        return ExecutableTreeConverter.convertToLong(cxt, getVariable(cxt.getSymbolTable()));
    }

    @Override
	@SuppressWarnings("unchecked")
protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        return ExecutableTreeConverter.convertToDouble (cxt, getVariable(cxt.getSymbolTable()));
    }

    @Override
	@SuppressWarnings("unchecked")
protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        return ExecutableTreeConverter.convertToString (cxt, getVariable(cxt.getSymbolTable()));
    }

    @Override
	@SuppressWarnings("unchecked")
protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        return ExecutableTreeConverter.convertToDate (cxt, getVariable(cxt.getSymbolTable()));
    }

    @Override
	@SuppressWarnings("unchecked")
protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        return ExecutableTreeConverter.convertToBoolean (cxt, getVariable(cxt.getSymbolTable()));
    }

    @Override
	@SuppressWarnings("unchecked")
protected RTDMTable getTableValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        return ExecutableTreeConverter.convertToTable (cxt, getVariable(cxt.getSymbolTable()));
    }
    
    @SuppressWarnings("unchecked")
	@Override
	protected List<Object> getArrayValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        return ExecutableTreeConverter.convertToArray (cxt, getVariable(cxt.getSymbolTable()));
    }

    @Override
    public String toString()
    {
        return "Identifier: "+getText();
    }
}
