/*
 * Holds the per-evaluation state passed to executable tree nodes: the variables inherited from
 * ParseTreeContext, the event being processed, a logger, and a flag for equality comparisons on
 * null-valued variables. One constructor builds the variables from a variable list and a table of
 * user-defined functions. The other takes a prepared symbol table.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.rtdm.implementation.engine.EventInfo;

import org.apache.logging.log4j.Logger;

public class ParseTreeExecutionContext extends ParseTreeContext {
    private final EventInfo _eventInfo;
    /**
     * Starts as true and changes only through the setter below.
     */
    private boolean _allowNullValuedVariableEqualityComparison=true;
    private final Logger _logger;
    
    public ParseTreeExecutionContext(VariableList varList, FunctionTable userDefinedFunctionTable, EventInfo eventInfo, Logger logger) {
        super(varList, userDefinedFunctionTable);
        this._eventInfo = eventInfo;
        this._logger = logger;
    }

    public ParseTreeExecutionContext(SymbolTable symbolTable, EventInfo eventInfo, Logger logger) {
        super(symbolTable);
        this._eventInfo = eventInfo;
        this._logger = logger;
    }
    
    public EventInfo getEventInfo()
    {
        return this._eventInfo;
    }

    /**
     * getSystemLogger and getUserLogger both return the single logger given to the constructor.
     */
    public Logger getSystemLogger()
    {
       return _logger;
    }
    
    public Logger getUserLogger()
    {
        return _logger;
    }
    
    public boolean getAllowNullValuedVariableEqualityComparison()
    {
        return this._allowNullValuedVariableEqualityComparison;
    }
    
    public void setAllowNullValuedVariableEqualityComparison(boolean value)
    {
        this._allowNullValuedVariableEqualityComparison = value;
    }
}
