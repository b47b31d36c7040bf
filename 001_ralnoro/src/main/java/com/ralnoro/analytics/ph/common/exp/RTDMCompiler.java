package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.CaseInsensitiveSet;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.antlr.SASDSLexer;
import com.ralnoro.analytics.ph.common.exp.antlr.SASDSParser;
import com.ralnoro.analytics.ph.common.exp.ex.ANTLRSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTreeFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenSource;
import org.antlr.runtime.TokenStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to create and assist with the Antlr based compiler used to
 * support the RDM expression language.
 */
public class RTDMCompiler {
	// create a logger
	private static final Logger _logger = LogManager
		.getLogger( RTDMCompiler.class );
	
	/**
	 * Get the log4j logger assigned to the RTDMCompiler class
	 * 
	 * @return the log4j logger assigned to the RTDMCompiler class
	 */
	public static Logger getLogger()
	{
		return _logger;
	}

	/**
	 * Builds a lexer-backed token stream whose lexer aborts on the first error instead of
	 * recovering, so malformed input never reaches the parser as a partial token list.
	 */
	private static TokenStream createTokenStream( String input )
	{
		// create a case insensitive character reader that is going
		// to pull in all of the "bytes" that make up the input
		// expression
		ANTLRStringStream inStrm = new ANTLRNoCaseStringStream( input );

		// wrap the character stream in a lexer that knows how to turn
		// it into tokens
		SASDSLexer lexer = new SASDSLexer( inStrm );

		// replace the error reporter with one that immediately aborts
		lexer.setErrorReporter( new FailFastErrorReporter() );

		return new CommonTokenStream( lexer );
	}

	/**
	 * The tree adaptor must be installed before any rule runs, otherwise the parser would build
	 * plain CommonTree nodes and the casts to CompiledTree would fail.
	 */
	private static SASDSParser createParser( TokenStream tokenStrm )
	{
		// Create an instance of a parser that is able to check
		// token streams for the correct grammar
		SASDSParser retVal = new SASDSParser( tokenStrm );

		// our parser creates it's own tree nodes
		retVal.setTreeAdaptor( new SASDSTreeAdaptor() );

		// replace the error reporter with one that immediately aborts
		retVal.setErrorReporter( new FailFastErrorReporter() );

		return retVal;
	}

	/**
	 * The factory converts every parse node into its executable class, so the parse tree must
	 * already be typed by rootComputeNodeType before this is called.
	 */
	private static ExecutableTree createExecutableTree( CompiledTree inVal )
	{
		// create a tree factory
		AbstractTreeFactory factory = new ExecutableTreeFactory();

		// traverse the tree and convert each node to it's appropriate class
		return (ExecutableTree)factory.createClass( inVal );
	}

	/**
	 * Convert a SASDS expression into an executable tree using the given
	 * compile context.
	 * 
	 * @param exp
	 *            expression to be compiled
	 * @param cxt
	 *            context containing various fields and tables used by SASDS
	 * @param expectedType
	 *            data type of the expression
	 * @return SASDS expression converted into an executable tree
	 * @exception SemanticException
	 *                thrown to indicate an SASDS parsing error occurred.
	 */
	public static ExecutableTree compileExpression( String exp,
		ParseTreeCompileContext cxt,
		ParseTreeType expectedType )
		throws SemanticException
	{
		CompiledTree compiledTree = parseExpression( exp, cxt, expectedType);
		return createExecutableTree( compiledTree );
	}

	/**
	 * Convert a SASDS expression into a parse tree using the given compile
	 * context. A trailing ";" is appended if missing.
	 * 
	 * @param exp
	 *            expression to be parsed
	 * @param cxt
	 *            context containing various fields and tables used by SASDS
	 * @param expectedType
	 *            data type of the expression
	 * @return SASDS expression converted into a parse tree
	 * @exception SemanticException
	 *                thrown to indicate an SASDS parsing error occurred.
	 */
	public static CompiledTree parseExpression( String exp,
		ParseTreeCompileContext cxt,
		ParseTreeType expectedType )
	{
		// A missing terminator is added because the grammar parses a statement list; "x + 1"
		// becomes "x + 1;". The appended text is also what gets stored on the context and tree.
		if( !exp.endsWith( ";" ) )
			exp = exp + ";";
		
		// The context must hold the final expression text before parsing, because
		// constructParseTree reads it back from the context for error messages.
		cxt.setExp( exp );
		CompiledTree compiledTree = parseExpression( createTokenStream( exp ), cxt, expectedType );
		compiledTree.setExpression(exp);
		return compiledTree;
	}

	/*
	 * Used by parseExpressionForCodeNode and compileExpressionForCodeNode.
	 * 
	 * Modify the expression passed in such that it can be used to compile a
	 * code node. When a code node processes an expression, it wraps it in "do
	 * ... end" to support the allowance of multiple statements in an
	 * expression. Therefore, we must mimic this behvaior in the compile
	 * function.
	 * 
	 * @param exp the expression to modify
	 * @return the modified expression
	 */
	public static String modifyExpressionForCodeNode( String exp )
	{
		// Expressions shorter than three characters are compared whole, so substring cannot go out
		// of range. The check ignores case, so "DO;" and "do;" both pass through unchanged.
		String start = exp.length() < 3 ? exp : exp.substring(0, 3);
		
		// already starts with do; - do not modify
		if(start.toUpperCase().equals("DO;"))
			return exp;
				
		// "a=1; b=2;" becomes "do;\na=1; b=2;\nend;". The newlines keep a trailing line comment in
		// the input from swallowing the closing "end;".
		StringBuilder retVal = new StringBuilder();
		retVal.append("do;\n");
		retVal.append(exp);
		retVal.append("\nend;");
		return retVal.toString();
	}

	/**
	 * Convert an expression that would be used by a code node into a parse
	 * tree.
	 * 
	 * @param exp
	 *            The expression to be compiled.
	 * @param varList
	 *            List of local variables associated with a decision point
	 *            definition.
	 * @param userDefinedFunctionTable
	 * 		Table of functions defined outside of SASDS that may be called.
     *
	 * @return a parse tree representing the expression
	 */
	public static CompiledTree parseExpressionForCodeNode( String exp,
		VariableList varList,
        FunctionTable userDefinedFunctionTable )
		throws SemanticException
	{
		return parseExpressionForCodeNode( exp,
			new ParseTreeCompileContext( varList, userDefinedFunctionTable,
				ParseTreeCompileContext.WriteOperations.VALID, ParseTreeCompileContext.MultiStatement.VALID ) );
	}

	/**
	 * Convert an expression that would be used by a code node into a parse
	 * tree. This function allows the caller to specify their own context. In
	 * this case, the caller must be aware of global variable definitions and
	 * include them.
	 * 
	 * @param exp
	 *            The expression to be compiled.
	 * @param cxt
	 *            The compile context.
	 * @return a parse tree representing the expression
	 */
	public static CompiledTree parseExpressionForCodeNode( String exp,
		ParseTreeCompileContext cxt )
		throws SemanticException
	{
		// A null expected type means no conversion is applied at the root of a code node.
		return parseExpression( modifyExpressionForCodeNode( exp ), cxt, null );
	}

	/**
	 * Compile a token source into an executable tree.
	 * 
	 * @param tokenSource
	 *            The tokens to be compiled.
	 * @param cxt
	 *            The compile context
	 * @param expectedType
	 * 			The data type of the tokens
	 * @return an executable tree representing the tokens
	 */
	public static ExecutableTree compileExpression( TokenSource tokenSource,
		ParseTreeCompileContext cxt,
		ParseTreeType expectedType )
		throws SemanticException
	{
		// Tokens from the source are parsed as given; unlike the string overload, no ";" is
		// appended and no expression text is set on the context.
		CommonTokenStream tokenStream = new CommonTokenStream( tokenSource );
		CompiledTree compiledTree = parseExpression( tokenStream, cxt, expectedType );
		return createExecutableTree( compiledTree );
	}

	/**
	 * Convert an expression into a parse tree.
	 * 
	 * @param tokenStrm
	 *            An RDM token stream
	 * @param cxt
	 *            The compile context.
	 * @param expectedType
	 * 			The data type of the tokens
	 * @return a parse tree representing the tokens
	 * @exception SemanticException
	 *                should anything unexpected be found
	 */
	private static CompiledTree parseExpression( TokenStream tokenStrm,
		ParseTreeCompileContext cxt,
		ParseTreeType expectedType )
		throws SemanticException
	{
		// Create an instance of a parser that is able to check
		// token streams for the correct grammar
		SASDSParser parser = createParser( tokenStrm );

		CompiledTree parseTree = null;

		// A return type and a local scope are pushed for this parse only; the finally block pops
		// both so that a failed parse leaves the shared context balanced for the next caller.
		try
		{
			cxt.returnTypePush( expectedType );
			cxt.getSymbolTable().pushScope( SymbolTable.ScopeType.LocalBlock );

			// build the parse tree
			parseTree = constructParseTree( parser, cxt.getExp() );

			// assign a type to all of the nodes
			parseTree.rootComputeNodeType( cxt, expectedType );

			// see if we were provided with an expectation as to the return type for this
			// statement. If so, we can do some type conversion at the root
			if( expectedType != null && !expectedType.isAny() )
				parseTree.setExpectedType( expectedType );
		}
		finally
		{
			// make sure that we restore the stack
			cxt.returnTypePop();
			cxt.getSymbolTable().popScope();
		}

		// Only reached when parsing and typing succeeded; any exception propagates after the stack
		// is restored.
		return parseTree;
	}

	/**
	 * Convert an expression that would be used by a code node into an
	 * executable tree.
	 * 
	 * @param exp
	 *            The expression to be compiled.
	 * @param varList
	 *            List of local variables associated with a decision point
	 *            definition.
	 * @param userDefinedFunctionTable
	 * 		Table of functions defined outside of SASDS that may be called.
     *
	 * @return an executable tree representing the expression
	 */
	public static ExecutableTree compileExpressionForCodeNode( String exp,
		VariableList varList,
        FunctionTable userDefinedFunctionTable )
		throws SemanticException
	{
		// The string overload of compileExpression applies the trailing ";" rule after the do/end
		// wrapping.
		return compileExpression( modifyExpressionForCodeNode( exp ),
			new ParseTreeCompileContext( varList, userDefinedFunctionTable,
				ParseTreeCompileContext.WriteOperations.VALID, ParseTreeCompileContext.MultiStatement.VALID ), null );
	}

	/**
	 * Convert an assignment of the form "varName = rhs" into an executable
	 * tree.
	 * 
	 * @param varName The name of a variable.
     * @param rhs An expression.
	 * @param varList
	 *            List of local variables associated with a decision point
	 *            definition.
	 * @param userDefinedFunctionTable
	 * 		Table of functions defined outside of SASDS that may be called.
     *
	 * @return an executable tree representing the expression
	 */
	public static ExecutableTree compileExpressionForAssignmentNode( String varName,
		String rhs, 
		VariableList varList,
		FunctionTable userDefinedFunctionTable )
		throws SemanticException
	{
		// Compile an expression of the form "varName = rhs".
		return compileExpression( varName + " = " + rhs + ";",
			new ParseTreeCompileContext( varList, userDefinedFunctionTable,
				ParseTreeCompileContext.WriteOperations.VALID, ParseTreeCompileContext.MultiStatement.INVALID ), ParseTreeType.ANY );
	}

	/**
	 * Convert an expression that would be used by a transition into an
	 * executable tree.
	 * 
	 * @param exp
	 *            The expression to be compiled.
	 * @param varList
	 *            List of local variables associated with a decision point
	 *            definition.
	 * @param userDefinedFunctionTable
	 * 		Table of functions defined outside of SASDS that may be called.
     *
	 * @return an executable tree representing the expression
	 */
	public static ExecutableTree compileExpressionForTransition( String exp,
		VariableList varList,
        FunctionTable userDefinedFunctionTable )
		throws SemanticException
	{
		// Transitions may not write variables and must yield BOOL, so a non-boolean expression is
		// converted or rejected during typing at the root.
		return compileExpression( exp,
			new ParseTreeCompileContext( varList, userDefinedFunctionTable,
				ParseTreeCompileContext.WriteOperations.INVALID, ParseTreeCompileContext.MultiStatement.VALID ),
			ParseTreeType.BOOL );
	}

	/**
	 * Convert the passed in string into an executable tree. This function
	 * assumes that the string can be compiled within the context of the global
	 * variables.  Generally, these expressions are used to resolve the value
	 * of global variables.
	 * 
	 * @param exp expression used to resolve a global variable's value
	 * @param type desired data type for expression result
	 * @return an executable tree
	 */
	public static ExecutableTree compileExpressionForGlobalVariableValue( String exp, ParseTreeType type )
		throws SemanticException
	{
		// create a list of just global variables and compile the expression
		// with an empty function table.
		return compileExpression( exp,
			new ParseTreeCompileContext( VariableListLoader.createVariableList(), new FunctionTable(),
				ParseTreeCompileContext.WriteOperations.INVALID, ParseTreeCompileContext.MultiStatement.INVALID ), type );
	}

	/**
	 * Parse the expression passed in to characterize referenced identifiers.
	 * Resolved identifiers will be placed into the resolvedReferences collection.
	 * Unresolved identifiers will be placed into the unresolvedReferences
	 * collection.
	 * 
	 * @param exp the expression to parse
	 * @param cxt compilation context. Note that this cannot be null.
	 * @param resolvedReferences collection where resolved variables are inserted.
	 * @param unresolvedReferences collection where unresolved variables are inserted.
	 * @throws SemanticException
	 */
	public static void analyzeReferences( String exp, ParseTreeCompileContext cxt,
		Set<String> resolvedReferences, Set<String> unresolvedReferences )
		throws SemanticException
	{
		// The tree is built without typing, so unknown identifiers are sorted into the unresolved
		// set instead of throwing IDNotDefinedSemanticException.
		analyzeReferences( constructParseTree( exp ), cxt, resolvedReferences, unresolvedReferences );
	}

	/**
	 * Determine the references within the passed in string expression.
	 * 
	 * @param exp expression to be parsed
	 * @return the set of reference identifiers
	 */
	public static Set<String> getAllReferences( String exp )
		throws SemanticException
	{
		return getAllReferences( constructParseTree( exp ) );
	}

	/**
	 * Determine the references within the passed in parse tree.
	 * 
	 * @param inTree - the parse tree to parse
	 * @return the set of reference identifiers
	 */
	public static Set<String> getAllReferences( CompiledTree inTree )
		throws SemanticException
	{
		Set<String> refs = new HashSet<String>();
		getAllReferences( inTree, refs );
		return refs;
	}

	/**
	 * This method will tell whether the passed in expression references the
	 * supplied variable name.
	 * 
	 * @param exp expression to check
	 * @param varName name of the variable
	 * @return true if the expression references the specified variable
	 */
	public static boolean isReferenced( String exp, String varName )
		throws SemanticException
	{
		// The match is case-sensitive on the identifier text as written in the expression.
		Set<String> refs = new HashSet<String>();
		getAllReferences( constructParseTree( exp ), refs );
		
		return refs.contains( varName );
	}

	/**
	 * Change all references of oldVarName to newVarName within the
	 * expression.
	 * 
	 * @param oldExp - expression to process. The changes are returned
	 *            within this buffer
	 * @param oldVarName - variable being replaced
	 * @param newVarName - new name for the variable
	 * @return the number of changes made to the expression
	 */
	public static int changeReference( StringBuffer oldExp, String oldVarName, String newVarName )
		throws SemanticException
	{
		// Locations are character positions within a line, so this rewrite assumes the expression
		// sits on one line and the positions arrive in ascending order.
		int nChanges = 0;

		// build the new expression as we are searching
		// it to increase performance.
		StringBuffer newExp = new StringBuffer();

		// start at the beginning of the line for each expression
		int startCol = 0;

		// If old expression has no references, keep calm and carry on.
		Map<String, Collection<Integer>> refLocations = new HashMap<String, Collection<Integer>>();
		// Only ReferenceIdentifier nodes are collected, so declarations of the variable are not
		// renamed.
		getReferenceLocations( constructParseTree( oldExp.toString() ), refLocations );
		Collection<Integer> refs = refLocations.get( oldVarName );
		if( refs != null )
		{
			for( Integer curLoc : refs )
			{
				// keep track of the number of changes we make
				nChanges++;

				// position of the found reference
				int endCol = curLoc;

				// include all text before the found reference
				// and add in the new name
				newExp.append( oldExp.substring( startCol, endCol ) );
				newExp.append( newVarName );
				// Skips the old name in the source; "a+ab" renaming "a" to "xyz" copies "", "xyz",
				// then resumes at column 1.
				startCol = endCol + oldVarName.length();
			}
		}

		// finish the remainder of the expression
		newExp.append( oldExp.substring( startCol ) );

		// reset the expression passed in to include the changes
		oldExp.delete( 0, oldExp.length() );
		// The caller's buffer is replaced in place; when there are no references it is rebuilt
		// unchanged and 0 is returned.
		oldExp.append( newExp );

		return nChanges;
	}

	/**
	 * Collect the signatures of all user-defined functions called in the tree.
	 * 
	 * @param node the tree root to start from
	 * @param refs the resulting list. Calls made by child nodes are added to
	 *            the end of the list in the order in which they are
	 *            encountered; each signature appears only once
	 */
	public static void getUserDefinedFunctionCalls( CompiledTree node, List<FunctionSignature> refs )
		throws SemanticException
	{
		// look for user-defined function calls
		if( node instanceof FnCall )
		{
			FnCall fnCallNode = (FnCall)node;
			FunctionCall fnCall = fnCallNode.getFunctionCall();
			if( fnCall instanceof FunctionCallUserDefined )
			{
				FunctionCallUserDefined udf = (FunctionCallUserDefined)fnCall;
				// The list check keeps first-seen order while dropping repeats, at linear cost per
				// call.
				if( !refs.contains( udf._fnSig ) )
					refs.add( udf._fnSig );
			}
		}

		// descend the tree
		for( CompiledTree curAST : node.getChildren() )
		{
			getUserDefinedFunctionCalls( curAST, refs );
		}
	}

	/**
	 * Collect the user-defined function calls found in the given expression.
	 * 
	 * @param exp
	 *            -- the expression to parse
	 * @param refs
	 *            -- the resulting set. Only calls whose names contain a '.'
	 *            are added.
	 * @param logger
	 *            -- where to send any exception warnings
	 * 
	 * @return an exception that should be taken to mean that the expression
	 *         should not be analyzed further for UDFs, in which case refs is
	 *         not filled out in any way by this method, or null if no
	 *         exception was encountered.
	 */
	public static Exception getUserDefinedFunctionCalls( String exp, CaseInsensitiveSet refs,
		Logger logger )
	{
		// Parse
		
		CompiledTree node = null;
		try
		{
			node = constructParseTree( exp );
		}
		catch( Exception ex )
		{
			// This branch always sees a non-null exception; refs is left untouched and the
			// exception is returned to the caller.
			if( null != ex )
			{
				logger.warn( "Error encountered attempting to find user-defined function calls in expression \'"
					+ (null == exp ? "<null>" : exp)
					+ "': " + ex.getMessage()
					+ "\n. Treating expression as if it contains no UDFs." );
				logger.debug( ex );
			}

			return ex;
		}

		getUserDefinedFunctionCalls( node, refs );

		return null;
	}

	/**
	 * Collect the user-defined function calls found in the given tree node.
	 * 
	 * @param node --
	 *            the tree root to start from
	 * @param refs --
	 *            the resulting set. Only calls whose names contain a '.'
	 *            are added.
	 */
	private static void getUserDefinedFunctionCalls( CompiledTree node, CaseInsensitiveSet refs )
	{
		// look for user-defined functions with a qualified name
		if( node instanceof FnCall )
		{
			FnCall fnCallNode = (FnCall)node;
			FunctionCall fnCall = fnCallNode.getFunctionCall();
			if( fnCall instanceof FunctionCallUserDefined )
			{
				String fnName = fnCall.getText();
				// Only dotted, qualified names are collected; unqualified user-defined calls are
				// skipped.
				if( fnName.contains( "." ) )
					refs.add( fnName );
			}
		}
		
		// descend the tree
		for( CompiledTree curNode : node.getChildren() )
		{
			getUserDefinedFunctionCalls( curNode, refs );
		}
	}

	/**
	 * Parse the tree passed in to characterize referenced identifiers.
	 * Resolved identifiers will be placed into the resolvedReferences collection.
	 * Unresolved identifiers will be placed into the unresolvedReferences
	 * collection.
	 * 
	 * @param node the tree to parse
	 * @param cxt compilation context. Note that this cannot be null.
	 * @param resolvedReferences collection where resolved variables are inserted.
	 * @param unresolvedReferences collection where unresolved variables are inserted.
	 */
	private static void analyzeReferences( CompiledTree node,
		ParseTreeCompileContext cxt,
		Set<String> resolvedReferences,
		Set<String> unresolvedReferences )
	{
		if( node instanceof ReferenceIdentifier )
		{
			// see if the name on the reference matches a variable identifier
			ReferenceIdentifier refId = (ReferenceIdentifier)node;
			Variable var = refId.findVariable( cxt.getSymbolTable() );

			// this is a reference that has no variable declaration
			if( null == var )
				// add to the set of unresolved variables
				unresolvedReferences.add( node.getText() );
			else
				resolvedReferences.add( node.getText() );
		}

		// descend the tree to pick up references in subtrees
		for( CompiledTree curNode : node.getChildren() )
		{
			analyzeReferences( curNode, cxt, resolvedReferences, unresolvedReferences );
		}
	}

	private static void getAllReferences( CompiledTree node, Set<String> refs )
	{
		// Declarators are included so names declared inside the expression are reported alongside
		// references.
		if( node instanceof ReferenceIdentifier || node instanceof VariableDeclarator )
		{
			refs.add( node.getText() );
		}

		// descend the tree
		for( CompiledTree curNode : node.getChildren() )
		{
			getAllReferences( curNode, refs );
		}

	}

	private static void getReferenceLocations( CompiledTree node,
		Map<String, Collection<Integer>> refLocations )
	{
		if( node instanceof ReferenceIdentifier )
		{
			// A name used several times maps to several positions, one per occurrence.
			Utilities.multiValueMapAdd( refLocations,
				node.getText(),
				new Integer( ((ReferenceIdentifier)node).getCharPositionInLine() ) );
		}

		// descend the tree
		for( CompiledTree curNode : node.getChildren() )
		{
			getReferenceLocations( curNode, refLocations );
		}
	}

	/**
	 * Build an AST tree based on the expression passed in.
	 * 
	 * @param exp expression to be parsed.
	 * @return an abstract syntax tree.
	 * @throws SemanticException
	 */
	public static CompiledTree constructParseTree( String exp ) throws SemanticException
	{
		// The same ";" rule as parseExpression applies, so both paths parse identical text.
		if( !exp.endsWith( ";" ) )
			exp = exp + ";";

		// Create an instance of a parser that is able to check
		// token streams for the correct grammar.
		SASDSParser parser = createParser( createTokenStream( exp ) );

		// parseTree field eventually returned
		CompiledTree parseTree = constructParseTree( parser, exp );
		parseTree.setExpression( exp );

		return parseTree;
	}

	/**
	 * Build an AST tree based on the expression passed in.
	 * 
	 * @param parser Parser to be used and tokens associated with expression.
	 * @param exp Expression to be parsed.
	 * @return an abstract syntax tree.
	 * @throws SemanticException
	 */
	private static CompiledTree constructParseTree( SASDSParser parser, String exp )
		throws SemanticException
	{
		CompiledTree tree = null;
		try
		{
			// do the parse
			SASDSParser.statement_list_return ret = parser.statement_list();

			// build the parse tree
			tree = ret.getTree();
		}
		catch( RDMAssertionException ex )
		{
			// The assertion is rethrown with the expression appended so the failing input appears
			// in the message.
			throw new RDMAssertionException(ex.getMessage() + "\nExp=\"" + exp + "\"");
		}
		catch (RecognitionException ex )
		{
			// Recognition errors are converted into the checked semantic exception that callers
			// handle.
			throw new ANTLRSemanticException( ErrorReporter.getRecognitionErrorMsg( parser, ex ) );
		}
		return tree;
	}
}
