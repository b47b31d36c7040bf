package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.ex.IDAlreadyDefinedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.UnsupportedTypeNameSemanticException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.ArrayList;

import org.antlr.runtime.Token;

/**
 * AST Node corresponding to a local variable declaration.
 *
 */
public class StmLocalVariableDeclaration extends CompiledTree {

	/**
	 * The type (integer, double, etc)
	 * 
	 * Example:  integer x, y, z;
	 *           ^^^^^^^
	 */
	private final String _typeName;
	private DataTypes _type;
	
	/**
	 * Constructor
	 * 
	 * @param token token associated with this node
	 */
	public StmLocalVariableDeclaration(Token token) {
		super(token);
		// The token text is the type keyword, for example "integer" in "integer x, y;".
		_typeName = token.getText();
	}

	public DataTypes get_type() {
		return _type;
	}

	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException
	{
		_type = null;
		// Matching ignores case, so "INTEGER" and "integer" select the same type; if two values
		// matched, the last would win.
		for (DataTypes curType : DataTypes.values()) {
			if (_typeName.equalsIgnoreCase(curType.value()))
			{
				_type = curType;
			}
		}

		// An unknown type name is reported before any symbol is added.
		if (_type == null) {
			throw new UnsupportedTypeNameSemanticException(this);
		}

		/*
		 * Load the data into the symbol table
		 */
		addSymbols(cxt.getSymbolTable());

		return setDataType(ParseTreeType.VOID);
	}

	/**
	 * Enter the symbols (e.g. variable/ID names) to the symbol table of local variable
	 * declaration.
	 * 
	 * @param symbolTable the symbol table
	 */
	protected void addSymbols(SymbolTable symbolTable)
	{
		/*
		 * scalars x, y
		 * +--- SCALAR
		 * |    \--- x
		 * \--- SCALAR
		 *      \--- y
		 */
		for (CompiledTree curNode : getChildren()) {
			// Every child is expected to be a declarator; any other node fails with a
			// ClassCastException.
			VariableDeclarator idNode = (VariableDeclarator)curNode;

			Object value = null;
			boolean isArray = idNode.getIDIsArray();
			if (isArray) {
				// Arrays start as an empty list; scalars start with a null value.
				value = new ArrayList<Integer>();
			}

			try {
				symbolTable.put(new Variable(idNode.getIDName(), _type, isArray, value));
			} catch (RTDMException ex) {
				// A name already visible up to the nearest function scope becomes a semantic error
				// for that declarator; names declared earlier in the same statement stay in the
				// table.
				throw new IDAlreadyDefinedSemanticException(idNode);
			}
		}
	}
}
