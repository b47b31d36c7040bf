package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;

import java.util.ListIterator;
import java.util.Stack;

/**
 * This class provides access to the RDM's internal ConstVariableList to enable the AntLr code
 * to have access.
 * 
 *
 */
public class SymbolTable {

	static public enum ScopeType {LocalBlock, Function};
	
	static public class Scope {
		public final ScopeType _type;
		public final VariableList _varList;
		
		public Scope(ScopeType type, VariableList varList) {
			_type = type;
			_varList = varList;
		}
	}

	/**
	 * Stack of scopes; the innermost scope is on top.
	 */
	protected Stack<Scope> _symbolStack = new Stack<Scope>();

	/** Shared user-defined functions for this expression source */
	private FunctionTable _userDefinedFunctionTable;

	@SuppressWarnings("unused")
	private boolean _addIDDelimitersForFind = false;

	public SymbolTable() {
		// The default table starts with a single function scope holding an empty variable list.
		this(ScopeType.Function, VariableListLoader.createVariableList(), new FunctionTable());
	}
	
	public Stack<Scope> getSymbolStack() { return _symbolStack; }

	/**
	 * Both arguments must be non-null. The initial scope is pushed before the function table
	 * check, so a failure there still throws.
	 */
	public SymbolTable(ScopeType scopeType, VariableList initialVarList, FunctionTable userDefinedFunctionTable) {
		
		if (null == initialVarList) {
			throw new RDMAssertionException("Null initial VariableList not allowed for SymbolTable");
		}
		
		_symbolStack.push(new Scope(scopeType, initialVarList));
		
		if (null == userDefinedFunctionTable) {
			throw new RDMAssertionException("Null initial User-Defined Function Table not allowed for SymbolTable");
		}		
		_userDefinedFunctionTable = userDefinedFunctionTable;
	}

	public FunctionTable getUserDefinedFunctionTable() { return _userDefinedFunctionTable; }

	
	/** 
	 * Gets the read-only variable reference for the given name.
	 * Scopes are searched from the innermost outwards, stopping at the
	 * first function scope.
	 * 
	 * @param name name of variable to find
	 * @exception RTDMException thrown if the name is not found.
	 */
	public ConstVariableInterface getConstReference(String name) {
		ConstVariableInterface retVal = findConstReference(name);
		if (null != retVal) {
			return retVal;
		}
		
		// Lookup stops at the first function scope, so a global not reached that way is reported
		// as undefined here.
		throw new RTDMException("Identifier " + name + " is not defined");
	}
	
	/**
	 * Gets the reference of the variable that will be modified. This is used for a symbol "write"
	 * operation. Scopes are searched from the innermost outwards, stopping at the
	 * first function scope.
	 * 
	 * @param name name of variable to find
	 * @exception RTDMException thrown if the name is not found.
	 */
	public Variable getReference(String name) {
		Variable retVal = findReference(name);
		if (null != retVal) {
			return retVal;
		}
		
		throw new RTDMException("Identifier " + name + " is not defined");
	}

    /** 
     * Finds a modifiable symbol, searching from the innermost scope outwards
     * and stopping at the first function scope.
     * 
     * @param name name of variable to find
     */
    private Variable findReference(String name) {
        return findReference(name, false);
    }

	/** 
	 * Finds a modifiable symbol, searching from the innermost scope outwards.
	 * Unless globals are requested, the search stops at the first function scope.
	 * 
     * @param name name of variable to find
     * @param useGlobals flag that indicates to search past function scopes.
	 */
	public Variable findReference(String name, boolean useGlobals) {
		// Iterating from the stack's end walks innermost to outermost, because Stack keeps its top
		// at the highest index.
		for (ListIterator<Scope> it = _symbolStack.listIterator(_symbolStack.size()); it.hasPrevious();) {
			Scope curScope = it.previous();
			Variable var = curScope._varList.findReference(name);
			if (null != var) {
				return var;
			}
			// A function scope hides every scope below it unless globals are requested; for
			// example, with scopes [Function(globals), Function(f), LocalBlock], a global name is
			// found only when useGlobals is true.
			if (!(useGlobals) && (curScope._type == ScopeType.Function)) {
				return null;
			}
		}
		return null;
	}

    /** 
     * Returns true if the variable exists in the outermost (global) scope.
     * 
     * @param name name of variable to check
     */
	public boolean isGlobal(String name) {
        if (_symbolStack.isEmpty()) {
            return false;
        }

        // Index 0 is the bottom of the stack, the scope passed to the constructor.
        Scope topScope = _symbolStack.elementAt(0);
        return (null != topScope._varList.findReference(name));
	}

	
	/**
	 * This api indicates if the symbol being looked up exists in the current scope or its
	 * enclosing scopes up to the first function scope.
	 * @param name
	 * @return true if symbol exist else false
	 */
	public boolean contains(String name) {
		// Uses the same limited search as getReference, so globals hidden by a function scope
		// report false.
		return (findReference(name) != null);
	}
	
	/** 
	 * Finds a read-only symbol, searching from the innermost scope outwards
	 * and stopping at the first function scope.
	 * 
	 * @param name name of variable or object's collection to find.
	 */
	private ConstVariableInterface findConstReference(String name) {
		return findConstReference(name, false);
	}

	/** 
	 * Finds a read-only symbol, searching from the innermost scope outwards.
	 * Unless globals are requested, the search stops at the first function scope.
	 * 
	 * @param name name of variable or collection to find
	 * @param useGlobals flag that indicates to include global scope.
	 */
	public ConstVariableInterface findConstReference(String name, boolean useGlobals) {
		for (ListIterator<Scope> it = _symbolStack.listIterator(_symbolStack.size()); it.hasPrevious();) {
			Scope curScope = it.previous();
			ConstVariableInterface var = curScope._varList.findConstReference(name);
			if (null != var) {
				return var;
			}
			if (!(useGlobals) && (curScope._type == ScopeType.Function)) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Puts the input var into the innermost scope of the symbol table.
	 * 
	 * @param var
	 * @exception RTDMException thrown if the name is already defined.
	 */
	public void put(Variable var) {
		// The duplicate check searches every scope up to the first function scope, so a block
		// cannot shadow a name from an enclosing block of the same function, but a function may
		// reuse a global name.
		if (null != findReference(var.getName())) {
			throw new RTDMException("Identifier " + var.getName() + " is already defined");
		}
		
		Scope stackTop = _symbolStack.peek();
		VariableListLoader.add(stackTop._varList, var);
	}


	/**
	 * Sets the value to the variable.
	 * 
	 * @param varName the name of variable at hand
	 * @param value the value to set
	 */
	public void setValue(String varName, Object value) {
		// The variable must exist within the visible scopes; otherwise findReference returns null
		// and this call throws a NullPointerException.
		Variable var = findReference(varName);
		var.setValue(value);
	}
	
	/**
	 * Pushes a new empty scope of the given type on the scope stack.
	 * 
	 * @param scopeType type of scope
	 */
	public void pushScope(ScopeType scopeType) {
		// Each pushScope must be matched by a popScope, or later lookups run against the wrong
		// innermost scope.
		_symbolStack.push(new Scope(scopeType, VariableListLoader.createVariableList()));
	}

	/**
	 * Pushes a new scope of the given type with the given variables on the scope stack.
	 * 
	 * @param scopeType type of scope
	 * @param varList list of variable
	 */
	public void pushScope(ScopeType scopeType, VariableList varList) {
	    _symbolStack.push(new Scope(scopeType, varList));		
	}
	
	/**
	 * Discards the current block scope.
	 */
	public void popScope() {
		// Popping the constructor's scope leaves the stack empty, and a later put or peek then
		// throws EmptyStackException.
		_symbolStack.pop();
	}
}
