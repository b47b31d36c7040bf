package com.ralnoro.analytics.ph.common.validation;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.ParserErrorType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.VariableBaseType;
import com.ralnoro.analytics.ph.common.util.CompositeWorkingSet;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.results.InvalidCodeNodeStatement;
import com.ralnoro.analytics.ph.common.validation.util.AssignmentStatementChecker;
import com.ralnoro.analytics.ph.common.validation.util.CodeNodeStatementChecker;
import com.ralnoro.analytics.ph.common.validation.util.TransitionExpressionChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class PHValidator {
	
	private final static ObjectFactory _objectFactory = new ObjectFactory();
	
	/**
	 * Validate the entire working set.
	 * 
	 * @param ws
	 * the working set
	 */
	public static ValidationResultsHolder validate( WorkingSet ws )
	{
		if( ws == null )
		{
			throw new RDMAssertionException( "ws == null" );
		}
		// A null argument to the visitor constructor is passed for every validation entry point in
		// this class.
		WorkingSetValidatingVisitor validator = new WorkingSetValidatingVisitor( null );
		validator.visit( ws );
		return validator.getValidationResults();
	}
	
	/**
	 * Validate the activity
	 * 
	 * @param activity
	 * the activity definition
	 * 
	 * @return
	 * the validation errors
	 */
	public static Collection<ValidationResult> validate( ActivityDefinition activity )
	{
		if( activity == null )
		{
			throw new RDMAssertionException( "activity == null" );
		}
		WorkingSetValidatingVisitor validator = new WorkingSetValidatingVisitor( null );
		// A lone definition is visited with a null working set, so only checks that need no
		// surrounding working set can apply; only the error subset of the results is returned.
		validator.visit( null, activity );
		return validator.getValidationErrors();
	}
	

	/**
	 * Validate the event
	 * 
	 * @param event
	 * the event definition
	 * 
	 * @return
	 * the validation errors
	 */
	public static Collection<ValidationResult> validate( EventDefinition event )
	{
		if( event == null )
		{
			throw new RDMAssertionException( "event == null" );
		}
		WorkingSetValidatingVisitor validator = new WorkingSetValidatingVisitor( null );
		validator.visit( null, event );
		return validator.getValidationErrors();
	}
	

	/**
	 * Validate the flow
	 * 
	 * @param flow
	 * the flow definition
	 * 
	 * @return
	 * the validation errors
	 */
	public static Collection<ValidationResult> validate( FlowDefinition flow )
	{
		if( flow == null )
		{
			throw new RDMAssertionException( "flow == null" );
		}
		WorkingSetValidatingVisitor validator = new WorkingSetValidatingVisitor( null );
		validator.visit( null, flow );
		return validator.getValidationErrors();
	}
	

	/**
	 * Validate the global variable
	 * 
	 * @param globalVariable
	 * the global variable definition
	 * 
	 * @return
	 * the validation errors
	 */
	public static Collection<ValidationResult> validate( GlobalVariableDefinition globalVariable )
	{
		if( globalVariable == null )
		{
			throw new RDMAssertionException( "globalVariable == null" );
		}
		WorkingSetValidatingVisitor validator = new WorkingSetValidatingVisitor( null );
		validator.visit( null, globalVariable );
		return validator.getValidationErrors();
	}

	/**
	 * Validate the system resource
	 * 
	 * @param systemResource
	 * the system resource definition
	 * 
	 * @return
	 * the validation errors
	 */
	public static Collection<ValidationResult> validate( SystemResourceDefinitionType systemResource )
	{
		if( systemResource == null )
		{
			throw new RDMAssertionException( "systemResource == null" );
		}
		WorkingSetValidatingVisitor validator = new WorkingSetValidatingVisitor( null );
		validator.visit( null, systemResource );
		return validator.getValidationErrors();
	}

	/**
	 * Validate an addition and removal to an existing working set.
	 * 
	 * @param base
	 * the base working set
	 * 
	 * @param add
	 * the add working set (may be <code>null</code>)
	 * 
	 * @param remove
	 * the remove working set (may be <code>null</code>)
	 * 
	 */
	public static ValidationResultsHolder validate( WorkingSet base, WorkingSet add, WorkingSet remove )
	{
		if( base == null )
		{
			throw new RDMAssertionException( "base == null" );
		}
		// The null check above makes the base substitution unreachable; add and remove default to
		// empty in-memory sets so that CompositeWorkingSet always receives three non-null parts.
		WorkingSet ws = new CompositeWorkingSet( "Composite", base == null ? new InMemoryWorkingSet( "Empty" ) : base, add == null ? new InMemoryWorkingSet( "Empty" ) : add, remove == null ? new InMemoryWorkingSet( "Empty" ) : remove );
		WorkingSetValidatingVisitor validator = new WorkingSetValidatingVisitor( null );
		validator.visit( ws );
		return validator.getValidationResults();
	}
	
	
	/**
	 * Validate the addition or removal of a activity from a working set.
	 * 
	 * @param base
	 * the base working set
	 * 
	 * @param add
	 * the activity to add (can be <code>null</code>)
	 * 
	 * @param remove
	 * the activity to remove (can be <code>null</code>)
	 * 
	 * @return
	 * the validation results
	 */
	public static ValidationResultsHolder validate( WorkingSet base, ActivityDefinition add, ActivityDefinition remove )
	{
		// A null add or remove leaves its working set null, which the three-working-set overload
		// turns into an empty set.
		WorkingSet addWS = null;
		
		if( add != null )
		{
			addWS = new InMemoryWorkingSet( "Add" );
			// Each single definition is wrapped in its own one-element working set so it can be
			// validated through the composite path.
			addWS.addActivity( add );
		}
		WorkingSet removeWS = null;
		if( remove != null )
		{
			removeWS = new InMemoryWorkingSet( "Remove" );
			removeWS.addActivity( remove );
		}

		return validate( base, addWS, removeWS );
	}
	

	/**
	 * Validate the addition or removal of an event from a working set.
	 * 
	 * @param base
	 * the base working set
	 * 
	 * @param add
	 * the event to add (can be <code>null</code>)
	 * 
	 * @param remove
	 * the event to remove (can be <code>null</code>)
	 * 
	 * @return
	 * the validation results
	 */
	public static ValidationResultsHolder validate( WorkingSet base, EventDefinition add, EventDefinition remove )
	{
		WorkingSet addWS = null;
		
		if( add != null )
		{
			addWS = new InMemoryWorkingSet( "Add" );
			addWS.addEvent( add );
		}
		WorkingSet removeWS = null;
		if( remove != null )
		{
			removeWS = new InMemoryWorkingSet( "Remove" );
			removeWS.addEvent( remove );
		}

		return validate( base, addWS, removeWS );
	}
	

	/**
	 * Validate the addition or removal of a flow from a working set.
	 * 
	 * @param base
	 * the base working set
	 * 
	 * @param add
	 * the flow to add (can be <code>null</code>)
	 * 
	 * @param remove
	 * the flow to remove (can be <code>null</code>)
	 * 
	 * @return
	 * the validation results
	 */
	public static ValidationResultsHolder validate( WorkingSet base, FlowDefinition add, FlowDefinition remove )
	{
		WorkingSet addWS = null;
		
		if( add != null )
		{
			addWS = new InMemoryWorkingSet( "Add" );
			addWS.addFlow( add );
		}
		WorkingSet removeWS = null;
		if( remove != null )
		{
			removeWS = new InMemoryWorkingSet( "Remove" );
			removeWS.addFlow( remove );
		}

		return validate( base, addWS, removeWS );
	}
	

	/**
	 * Validate the addition or removal of a global variable from a working set.
	 * 
	 * @param base
	 * the base working set
	 * 
	 * @param add
	 * the global variable to add (can be <code>null</code>)
	 * 
	 * @param remove
	 * the global variable to remove (can be <code>null</code>)
	 * 
	 * @return
	 * the validation results
	 */
	public static ValidationResultsHolder validate( WorkingSet base, GlobalVariableDefinition add, GlobalVariableDefinition remove )
	{
		WorkingSet addWS = null;
		
		if( add != null )
		{
			addWS = new InMemoryWorkingSet( "Add" );
			addWS.addGlobalVariable( add );
		}
		WorkingSet removeWS = null;
		if( remove != null )
		{
			removeWS = new InMemoryWorkingSet( "Remove" );
			removeWS.addGlobalVariable( remove );
		}

		return validate( base, addWS, removeWS );
	}
	

	/**
	 * Validate the addition or removal of a system resource from a working set.
	 * 
	 * @param base
	 * the base working set
	 * 
	 * @param add
	 * the system resource to add (can be <code>null</code>)
	 * 
	 * @param remove
	 * the system resource to remove (can be <code>null</code>)
	 * 
	 * @return
	 * the validation results
	 */
	public static ValidationResultsHolder validate( WorkingSet base, SystemResourceDefinitionType add, SystemResourceDefinitionType remove )
	{
		WorkingSet addWS = null;
		
		if( add != null )
		{
			addWS = new InMemoryWorkingSet( "Add" );
			addWS.addSystemResource( add );
		}
		WorkingSet removeWS = null;
		if( remove != null )
		{
			removeWS = new InMemoryWorkingSet( "Remove" );
			removeWS.addSystemResource( remove );
		}

		return validate( base, addWS, removeWS );
	}
	
	/**
	 * The message is rendered in the caller's locale, and the line and column come from the
	 * exception so editors can point at the error position.
	 */
	private static ParserErrorType fromSemanticException(Locale lcl, SemanticException e) {
		ParserErrorType retVal = _objectFactory.createParserErrorType();
		retVal.setDefaultMessage(e.getMessage(lcl));
		retVal.setColumn(e.getColumn());
		retVal.setLine(e.getLine());
		return retVal;
	}
	
	public static List<ParserErrorType> validateTransitionExpression(Locale lcl, String transitionExpression, List<? extends VariableBaseType> processVariables, FunctionTable userDefinedFunctionTable) {
		List<ValidationResult> validationErrors = new ArrayList<ValidationResult>();
        TransitionExpressionChecker checker = new TransitionExpressionChecker( validationErrors, null, processVariables, 
                userDefinedFunctionTable); 
		// Only the returned exception becomes a parser error; anything the checker records in
		// validationErrors is discarded, so at most one error is reported.
		SemanticException e = checker.check( null, null, transitionExpression );
		List<ParserErrorType> parserErrors = new ArrayList<ParserErrorType>();
		if(e != null)
			parserErrors.add(fromSemanticException(lcl, e));
		return parserErrors;
	}
	
	public static List<ParserErrorType> validateAssignmentStatement(Locale lcl, String processVariableName, String assignmentExpression, List<? extends VariableBaseType> processVariables, FunctionTable userDefinedFunctionTable) {
		List<ValidationResult> validationErrors = new ArrayList<ValidationResult>();
		AssignmentStatementChecker checker = new AssignmentStatementChecker(validationErrors, null, processVariables, userDefinedFunctionTable);
		SemanticException e = checker.check(null, processVariableName, assignmentExpression);
		List<ParserErrorType> parserErrors = new ArrayList<ParserErrorType>();
		if(e != null)
			parserErrors.add(fromSemanticException(lcl, e));
		return parserErrors;
	}

    public static List<ParserErrorType> validateCodeNodeStatement(Locale lcl, String codeNodeStatement,
            List<? extends VariableBaseType> processVariables, FunctionTable userDefinedFunctionTable)
    {
        List<ValidationResult> validationErrors = new ArrayList<ValidationResult>();
        CodeNodeStatementChecker checker = new CodeNodeStatementChecker(validationErrors, null,
                        processVariables, userDefinedFunctionTable)
        {
            // Overriding this method makes code-node failures report as InvalidCodeNodeStatement
            // results.
            @Override
            protected ValidationResult getInvalidCodeError(String parentName, String childName,
                    String expression, SemanticException e)
            {
                return new InvalidCodeNodeStatement(parentName, childName, expression, e);
            }
        };
        // As with the other checks, the result list holds zero or one entry, and the collected
        // validationErrors are not returned.
        SemanticException e = checker.check(null, codeNodeStatement);
        List<ParserErrorType> parserErrors = new ArrayList<ParserErrorType>();
        if (e != null)
            parserErrors.add(fromSemanticException(lcl, e));
        return parserErrors;
    }

}
