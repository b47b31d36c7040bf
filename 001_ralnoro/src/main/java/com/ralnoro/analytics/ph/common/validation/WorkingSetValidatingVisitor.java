/*
 * Validates a working set of process definitions by walking it as a visitor and turning every
 * problem it finds into a ValidationResult. Each visit method builds a checker from the validation
 * util package and passes it anonymous factory methods that choose the result class for a missing
 * name, a missing target, a duplicate or a type mismatch. All checkers append to the same error
 * collection. The current activity, method, flow and node come from inherited fields, so each
 * visit relies on the traversal having set them first. Code-activity methods are turned into
 * compiled function signatures that later statement and rule checks use.
 */
package com.ralnoro.analytics.ph.common.validation;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.MetadataUtils;
import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.exp.FunctionParameter;
import com.ralnoro.analytics.ph.common.exp.FunctionSignature;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodBodyType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeEntryType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ErrorDefinitionToFaultPathMapType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.FaultPathDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.JDBCLibraryResource;
import com.ralnoro.analytics.ph.common.jaxb.MessageType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToActivityMethodVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToEventVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ReplyNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.WSConnectionResource;
import com.ralnoro.analytics.ph.common.util.CollectionBasedObjectHome;
import com.ralnoro.analytics.ph.common.util.Mapping;
import com.ralnoro.analytics.ph.common.util.MappingAdaptor;
import com.ralnoro.analytics.ph.common.util.MappingHome;
import com.ralnoro.analytics.ph.common.util.NamedObjectHome;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.util.UnaryPredicate;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSetVisitor;
import com.ralnoro.analytics.ph.common.validation.results.ActivityDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMapMissingActivityMethodParameterName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMapMissingProcessVariableName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMapTypeMismatch;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodParameterDefinitionInvalidType;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodParameterDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodParameterDefinitionMissingType;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodParameterDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodParameterMappedMultipleTimesInActivityMap;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodParameterReferencedByActivityMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ActivityMethodReferencedByActivityNodeNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ActivityNodeMissingActivityName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityNodeMissingMethodName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityReferencedByActivityNodeNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ActivityResourceMapMissingResourceRequirementName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityResourceMapTypeMismatch;
import com.ralnoro.analytics.ph.common.validation.results.ActivityResourceMappingMissingSystemResourceName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityResourceRequirementMappedMultipleTimesInActivityResourceMap;
import com.ralnoro.analytics.ph.common.validation.results.ActivityResourceRequirementMissingName;
import com.ralnoro.analytics.ph.common.validation.results.ActivityResourceRequirementMissingType;
import com.ralnoro.analytics.ph.common.validation.results.ActivityResourceRequirementNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.AssignmentNodeEntryMissingAssignmentExpression;
import com.ralnoro.analytics.ph.common.validation.results.AssignmentNodeEntryMissingProcessVariableName;
import com.ralnoro.analytics.ph.common.validation.results.CodeActivityInOutParametersSameNameDifferentTypes;
import com.ralnoro.analytics.ph.common.validation.results.CodeActivityMethodMissingExpression;
import com.ralnoro.analytics.ph.common.validation.results.CodeNodeMissingExpression;
import com.ralnoro.analytics.ph.common.validation.results.ConnectionResourceReferencedByLibraryResourceNotFound;
import com.ralnoro.analytics.ph.common.validation.results.CycleDetectedAcrossEventsAndFlows;
import com.ralnoro.analytics.ph.common.validation.results.CycleDetectedWithinFlowNodes;
import com.ralnoro.analytics.ph.common.validation.results.DestinationNodeOfTransitionCannotBeStartNode;
import com.ralnoro.analytics.ph.common.validation.results.DestinationNodeOfTransitionNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ErrorMappedToMultipleFaultPathsInFaultMap;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionAlreadyInUseByAnotherFlow;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionMissingType;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionReferencedByFlowNotFound;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionReferencedBySubFlowNodeNotFound;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterDefinitionInvalidType;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterDefinitionMissingType;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterMappedMultipleTimesInReplyMap;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterMappedMultipleTimesInSubFlowMap;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterReferencedByReplyMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterReferencedByRequestMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.EventParameterReferencedBySubFlowMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.FaultMapMissingErrorName;
import com.ralnoro.analytics.ph.common.validation.results.FaultMapMissingFaultPathName;
import com.ralnoro.analytics.ph.common.validation.results.FaultPathIsNotMappedToAnError;
import com.ralnoro.analytics.ph.common.validation.results.FaultPathMissingName;
import com.ralnoro.analytics.ph.common.validation.results.FaultPathMissingStartNodeName;
import com.ralnoro.analytics.ph.common.validation.results.FaultPathNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.FaultPathReferencedByFaultMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.FlowDefinitionMissingEventName;
import com.ralnoro.analytics.ph.common.validation.results.FlowDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.FlowDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.FlowNodeMissingName;
import com.ralnoro.analytics.ph.common.validation.results.FlowNodeNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.GIOActivityMethodParameterWhereClauseMustBeProperty;
import com.ralnoro.analytics.ph.common.validation.results.GlobalMapMissingGlobalVariableName;
import com.ralnoro.analytics.ph.common.validation.results.GlobalMapMissingProcessVariableName;
import com.ralnoro.analytics.ph.common.validation.results.GlobalMapTypeMismatch;
import com.ralnoro.analytics.ph.common.validation.results.GlobalVariableDefinitionInvalidType;
import com.ralnoro.analytics.ph.common.validation.results.GlobalVariableDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.GlobalVariableDefinitionMissingType;
import com.ralnoro.analytics.ph.common.validation.results.GlobalVariableDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.GlobalVariableReferencedByGlobalMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.InvalidCodeNodeStatement;
import com.ralnoro.analytics.ph.common.validation.results.InvalidUserDefinedFunction;
import com.ralnoro.analytics.ph.common.validation.results.JdbcConnectionResourceInvalidServerURI;
import com.ralnoro.analytics.ph.common.validation.results.JdbcConnectionResourceMissingServerURI;
import com.ralnoro.analytics.ph.common.validation.results.LibraryResourceMissingConnectionResourceName;
import com.ralnoro.analytics.ph.common.validation.results.MultipleDefaultValuesForNonArrayActivityMethodParameterDefinition;
import com.ralnoro.analytics.ph.common.validation.results.MultipleDefaultValuesForNonArrayEventParameterDefinition;
import com.ralnoro.analytics.ph.common.validation.results.MultipleDefaultValuesForNonArrayProcessVariableDefinition;
import com.ralnoro.analytics.ph.common.validation.results.MultipleValuesForNonArrayGlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.validation.results.NoInboundTransitionFoundForNode;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableDefinitionInvalidType;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableDefinitionMissingType;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableMappedMultipleTimesInActivityMap;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableMappedMultipleTimesInGlobalMap;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableMappedMultipleTimesInRequestMap;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableMappedMultipleTimesInSubFlowMap;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableReferencedByActivityMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableReferencedByAssignmentNodeNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableReferencedByGlobalMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableReferencedByReplyMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableReferencedByRequestMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ProcessVariableReferencedBySubFlowMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.ReplyMapMissingEventParameterName;
import com.ralnoro.analytics.ph.common.validation.results.ReplyMapMissingProcessVariableName;
import com.ralnoro.analytics.ph.common.validation.results.ReplyMapTypeMismatch;
import com.ralnoro.analytics.ph.common.validation.results.RequestMapMissingEventParameterName;
import com.ralnoro.analytics.ph.common.validation.results.RequestMapMissingProcessVariableName;
import com.ralnoro.analytics.ph.common.validation.results.RequestMapTypeMismatch;
import com.ralnoro.analytics.ph.common.validation.results.ResourceRequirementReferencedByActivityResourceMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.StartNodeNotFound;
import com.ralnoro.analytics.ph.common.validation.results.SubFlowMapMissingEventParameterName;
import com.ralnoro.analytics.ph.common.validation.results.SubFlowMapMissingProcessVariableName;
import com.ralnoro.analytics.ph.common.validation.results.SubFlowMapTypeMismatch;
import com.ralnoro.analytics.ph.common.validation.results.SubFlowNodeMissingEventName;
import com.ralnoro.analytics.ph.common.validation.results.SystemResourceDefinitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.SystemResourceDefinitionMissingType;
import com.ralnoro.analytics.ph.common.validation.results.SystemResourceDefinitionNotUniqueByName;
import com.ralnoro.analytics.ph.common.validation.results.SystemResourceReferencedByActivityResourceMapNotFound;
import com.ralnoro.analytics.ph.common.validation.results.TransitionMissingDestinationNodeName;
import com.ralnoro.analytics.ph.common.validation.results.TransitionMissingName;
import com.ralnoro.analytics.ph.common.validation.results.TransitionMissingRule;
import com.ralnoro.analytics.ph.common.validation.results.UnmappedEventCalledByFlow;
import com.ralnoro.analytics.ph.common.validation.results.WebserviceConnectionResourceInvalidURI;
import com.ralnoro.analytics.ph.common.validation.results.WebserviceConnectionResourceMissingURI;
import com.ralnoro.analytics.ph.common.validation.util.ActivityParameterChecker;
import com.ralnoro.analytics.ph.common.validation.util.AssignmentStatementChecker;
import com.ralnoro.analytics.ph.common.validation.util.Checker;
import com.ralnoro.analytics.ph.common.validation.util.CodeNodeStatementChecker;
import com.ralnoro.analytics.ph.common.validation.util.ExistenceChecker;
import com.ralnoro.analytics.ph.common.validation.util.GlobalVariableChecker;
import com.ralnoro.analytics.ph.common.validation.util.MappingChecker;
import com.ralnoro.analytics.ph.common.validation.util.NamedObjectChecker;
import com.ralnoro.analytics.ph.common.validation.util.TransitionExpressionChecker;
import com.ralnoro.analytics.ph.common.validation.util.URIValidator;
import com.ralnoro.analytics.ph.common.validation.util.VariableChecker;
import com.ralnoro.analytics.ph.common.validation.util.VariableMappingChecker;
import com.ralnoro.analytics.ph.common.validation.util.VariableValueChecker;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds two result collections, errors and warnings, for the whole life of the visitor. Both are
 * private and no method here clears them, so one instance builds up results across the entire
 * traversal. getValidationResults reports the two collections together.
 */
public class WorkingSetValidatingVisitor extends WorkingSetVisitor
{
    /**
     * Every checker built in this class is handed this same collection, so checker results and the
     * results added directly by visit methods end up in one place.
     */
    private Collection<ValidationResult> _validationErrors = new ArrayList<ValidationResult>();
    /**
     * In the visit methods only unmapped events called by a flow are recorded here; every other
     * result goes to _validationErrors.
     */
    private Collection<ValidationResult> _validationWarnings = new ArrayList<ValidationResult>();

    /**
     * May be null if the constructor received null. updateUserDefinedFunctions creates an empty
     * table in that case. The same table is passed to every statement checker, so code bodies,
     * code nodes, assignments and transition rules can call the user-defined functions registered
     * in it.
     */
    private FunctionTable _userDefinedFunctionTable;
    /**
     * These checkers are rebuilt for each flow in visitFlow from that flow's process variables.
     * They are reused for every assignment entry, code node and transition of the flow, and they
     * are reset to null at the start of each flow visit; node visits skip expression checks while
     * they are null.
     */
    private AssignmentStatementChecker   _assignmentChecker;
    private CodeNodeStatementChecker     _codeNodeChecker;
    private TransitionExpressionChecker  _transitionChecker;

    /**
     * The table is stored as the reference passed in and is not copied. Signatures added later by
     * updateUserDefinedFunctions therefore go into the caller's table when one was given.
     */
    public WorkingSetValidatingVisitor(FunctionTable initialFunctionTable)
    {
        _userDefinedFunctionTable = initialFunctionTable;
    }

    /**
     * Returns the live internal collection rather than a copy, so results added by later visits
     * also show up in a reference obtained earlier.
     */
    public Collection<ValidationResult> getValidationErrors()
    {
        return _validationErrors;
    }
    /**
     * Builds a new holder on every call around the current error and warning collections.
     */
    public ValidationResultsHolder getValidationResults()
    {
        return new ValidationResultsHolder(_validationErrors, _validationWarnings);
    }
    /**
     * Returns the same table that updateUserDefinedFunctions fills. It is null only if the
     * constructor got null and updateUserDefinedFunctions has not run since.
     */
    public FunctionTable getUserDefinedFunctions()
    {
        return _userDefinedFunctionTable;
    }
    /**
     * Works in two passes over the given activities. First every method of each Code activity is
     * converted to a signature and added to the table; then each signature is compiled against the
     * table, so a method body can call another method of the batch regardless of order. Compile
     * failures become InvalidUserDefinedFunction errors and the loop goes on. An
     * RDMAssertionException thrown while building a signature is not caught here and ends the
     * call. Returns true whenever it completes.
     */
    @Override
    public boolean updateUserDefinedFunctions(Collection<ActivityDefinition> activities)
    {
        // Creating the table lazily lets the visitor be constructed with a null table and still
        // accept user-defined functions.
        if (null == _userDefinedFunctionTable)
            _userDefinedFunctionTable = new FunctionTable();
        // The removal loop runs for every activity in the batch, whatever its type, before any
        // signature is added, so none of these removals can drop a signature added by this same
        // call.
        for (ActivityDefinition curAct : activities)
            _userDefinedFunctionTable.removeAllForActivity(curAct.getName());
        List<FunctionSignature> fnSigs = new ArrayList<FunctionSignature>();
        for (ActivityDefinition curAct : activities)
        {
            // Only Code activities contribute signatures; methods of other activity types are not
            // turned into functions here.
            if (ActivityFactory.Type.getType(curAct) ==
                ActivityFactory.Type.Code)
            {
                List<ActivityMethodDefinitionType> actMethods =
                    curAct.getMethods();
                for (ActivityMethodDefinitionType curMethod : actMethods)
                {
                    // readCodeActivityMethod both builds and registers the signature. After this
                    // loop the table therefore holds every method of the batch before any body is
                    // compiled.
                    FunctionSignature fnSig = readCodeActivityMethod(_userDefinedFunctionTable,
                                                                     curAct.getName(),
                                                                     curMethod);
                    fnSigs.add(fnSig);
                }
            }
        }
        for (FunctionSignature curFnSig : fnSigs)
        {
            try
            {
                // Compilation needs the full table, which is why it runs only after the first loop
                // has registered every signature of the batch.
                curFnSig.compile(_userDefinedFunctionTable);
            }
            catch (SemanticException ex)
            {
                // Extract the Activity name and method name
                String fullMethodName = curFnSig.getFnName();
                // The name was built as activity + "." + method in
                // ActivityMethodToFunctionSignature, so splitting at the last dot recovers both
                // parts even when the activity name contains dots: "a.b.m" gives activity "a.b"
                // and method "m". A dot inside a Code activity's method name is reported
                // separately by visitActivityMethod.
                int lastDotIndex = fullMethodName.lastIndexOf(".");
                String actName = fullMethodName.substring(0, lastDotIndex);
                String methodName = fullMethodName.substring(lastDotIndex + 1);
                _validationErrors.add(new InvalidUserDefinedFunction(actName,
                                                                     methodName,
                                                                     curFnSig.getFnBody(),
                                                                     ex));
            }
        }
        return true;
    }
    /**
     * Turns one Code-activity method into a FunctionSignature named activity.method, whose body is
     * the method expression wrapped as a block. Inputs become parameters in their listed order.
     * Outputs absent from the inputs are appended as non-const parameters. An output named
     * _RETURN_VALUE, in any letter case, sets the return type. Throws RDMAssertionException if
     * _RETURN_VALUE is an input, if there is more than one return output, or if an input and an
     * output share a name but differ in type or array flag.
     */
    public static FunctionSignature ActivityMethodToFunctionSignature(String actName,
        ActivityMethodDefinitionType curMethod)
    {
        String methodName = curMethod.getName();
        List<ParameterDefinitionType> methodInputs = curMethod.getInputParameters();
        List<ParameterDefinitionType> methodOutputs = curMethod.getOutputParameters();
        // Get the method body, and wrap it with DO/END to make it
        // into a block
        String methodBody = curMethod.getBody().getExpression();
        // Example: an expression "x = 1;" becomes "DO; x = 1; END;". The wrapped text is what the
        // signature carries as its body, and it is what later compilation and the
        // InvalidUserDefinedFunction result see.
        methodBody = "DO; " + methodBody + " END;";
        // For parameters, the convention is:  if an argument also appears
        // in the list of outputs, treat is as non-const, otherwise const.
        // For the return parameter if present, treat it as a return parameter
        List<FunctionParameter> sigParams = new ArrayList<FunctionParameter>();
        for (ParameterDefinitionType curParam : methodInputs)
        {
            String paramName = curParam.getName();

            // We don't allow the reserved name _RETURN_VALUE in inputs
            if (curParam.getName().equalsIgnoreCase("_RETURN_VALUE"))
            {
                throw new RDMAssertionException(constructExceptionMsg(actName, methodName,
                                                                      "'_RETURN_VALUE' may not appear as input parameter."));
            }

            DataTypes paramType = curParam.getType();
            boolean paramIsArray = curParam.isArray();
            // Example: inputs x and y of type T, outputs y of type T. Then x is const and y is
            // non-const, because the output list holds y with the same name, type and array flag.
            // If y were an array on only one side, y would stay const here and the outputs loop
            // would throw for it.
            boolean paramIsConst =
                !parameterListContains(methodOutputs, paramName, paramType, paramIsArray);
            sigParams.add(new FunctionParameter(ParseTreeType.valueOf(paramType, paramIsArray),
                                                paramName,
                                                paramIsConst
                                                ? FunctionParameter.IsConst.True
                                                : FunctionParameter.IsConst.False));
        }
        // Now consider outputs:  find the return parameter, if any
        // At the same time, pick up the output-only parameters.
        ParseTreeType methodRetType = ParseTreeType.VOID;
        for (ParameterDefinitionType curParam : methodOutputs)
        {
            if (curParam.getName().equalsIgnoreCase("_RETURN_VALUE"))
            {
                if (methodRetType != ParseTreeType.VOID)
                {
                    throw new RDMAssertionException(
                        constructExceptionMsg(actName, methodName,
                                              "Outputs contain more than one (return) parameter."));
                }
                else
                {
                    methodRetType = ParseTreeType.valueOf(curParam.getType(),
                                                          curParam.isArray());
                }                
            }
            else
            {
                // An output that matches an input by name, type and array flag was already added
                // as a non-const input parameter, so it is skipped here instead of being added a
                // second time.
                if (!parameterListContains(methodInputs, curParam.getName(),
                                           curParam.getType(),
                                           curParam.isArray()))
                {
                    // Either this param does not appear in the inputs
                    // at all, or it appears there, but with a different
                    // type.
                    if (null == parameterListFind(methodInputs,
                                                  curParam.getName()))
                    {
                        // Then add it as a (non-const) output parameter
                        sigParams.add(new FunctionParameter(ParseTreeType.valueOf(curParam.getType(),
                                                                                  curParam.isArray()),
                                                            curParam.getName(),
                                                            FunctionParameter.IsConst.False));
                    }
                    else
                    {
                        throw new RDMAssertionException(
                            constructExceptionMsg(actName, methodName,
                                                  "Parameter '" + curParam.getName() + 
                                                  "' is both input and output, but types don't match."));
                    }
                }
            }
        }
        // Determine the const-ness of the method
        boolean methodIsConst =
            methodRetType == ParseTreeType.VOID ? methodOutputs.size() == 0 : methodOutputs.size() == 1;
        // Create and return a signature for the method
        String fnName = actName + "." + methodName;
        // The method counts as const when it writes nothing but its return value. Examples: no
        // outputs gives VOID and size 0, so const; only _RETURN_VALUE gives size 1, so const;
        // _RETURN_VALUE plus one other output gives size 2, so not const; one ordinary output and
        // no return gives VOID with size 1, so not const.
        FunctionSignature value =
            new FunctionSignature(fnName, methodRetType,
                                  sigParams.toArray(new FunctionParameter[0]), null,
                                  FunctionSignature.ImplicitConversion.On,
                                  methodIsConst
                                  ? FunctionSignature.IsConst.True
                                  : FunctionSignature.IsConst.False,
                                  methodBody);
        return value;
    }
    /**
     * Builds the signature and adds it to the given table, then returns that same object so the
     * caller can compile it later. If ActivityMethodToFunctionSignature throws, the exception
     * propagates and nothing is added, because the add comes after the build.
     */
    public static FunctionSignature readCodeActivityMethod(FunctionTable fnTable,
                                                           String actName,
                                                           ActivityMethodDefinitionType curMethod)
    {
        FunctionSignature value = ActivityMethodToFunctionSignature(actName,
                                                                    curMethod);
        fnTable.addFunctionSignature(value);
        return value;
    }
    /**
     * Puts the activity and method name in front of the detail. Example: activity A, method m,
     * detail D gives "Error reading Activity, name = 'A', method 'm': D".
     */
    private static String constructExceptionMsg(String actName,
                                                String methodName,
                                                String detailMsg)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Error reading Activity, name = '" + actName + "'");
        buf.append(", method '" + methodName + "'");
        buf.append(": " + detailMsg);
        return buf.toString();        
    }
    /**
     * Returns true only when one entry matches on all three counts: the name ignoring case, the
     * type by equals, and the array flag. An empty list gives false.
     */
    private static boolean parameterListContains(List<ParameterDefinitionType> params,
                                                 String name, DataTypes type,
                                                 boolean isArray)
    {
        for (ParameterDefinitionType curParam : params)
        {
            if (curParam.getName().equalsIgnoreCase(name) &&
                curParam.getType().equals(type) &&
                curParam.isArray() == isArray)
                return true;
        }
        return false;
    }
    /**
     * Looks up by name only, ignoring case, and returns the first match or null. Callers use it to
     * tell a parameter that is absent from the other list from one that is present there with a
     * different type or array flag.
     */
    private static ParameterDefinitionType parameterListFind(List<ParameterDefinitionType> params,
                                                             String name)
    {
        for (ParameterDefinitionType curParam : params)
        {
            if (curParam.getName().equalsIgnoreCase(name))
                return curParam;
        }
        return null;        
    }

    /**
     * Nothing is checked or recorded for the working set as a whole; the checks happen in the
     * visits for its contents.
     */
    @Override
    protected boolean visitWorkingSet(WorkingSet ws)
    {
        return true;
    }

    /**
     * Each event name from findUnmappedEvents becomes a warning rather than an error, with null
     * passed as the second argument of the result.
     */
    @Override
    protected boolean visitFlowEventEdges()
    {
        for (String eventName : findUnmappedEvents())
            _validationWarnings.add(new UnmappedEventCalledByFlow(eventName, null));
        return true;
    }

    /**
     * Checks the resource name for presence and uniqueness in the working set, then the type, then
     * fields that depend on the type. For web-service connections that is the WSDL URI; for JDBC
     * connections, the server URL; for library resources, the referenced connection resource.
     * Returns false only for an empty name. Every other problem is recorded and the method returns
     * true.
     */
    @Override
    protected boolean visitSystemResource(SystemResourceDefinitionType sr)
    {
        if (sr == null)
            throw new RDMAssertionException("sr == null");
        final String resourceName = sr.getName();
        ObjectHome<SystemResourceDefinitionType> namedObjectHome = null;
        // With no working set the home stays null, so the checker gets no lookup for finding other
        // resources of the same name.
        if (_ws != null)
        {
            namedObjectHome = new ObjectHome<SystemResourceDefinitionType>()
                {
                    @Override
                    public Collection<SystemResourceDefinitionType> find()
                    {
                        // The lookup is deferred until the checker calls find. It uses the name
                        // captured when this visit began.
                        return _ws.findSystemResourceByName(resourceName);
                    }
                };
        }
        NamedObjectChecker<SystemResourceDefinitionType, SystemResourceDefinitionType> checker =
            new NamedObjectChecker<SystemResourceDefinitionType, SystemResourceDefinitionType>(_validationErrors, null, 
                                                                                               namedObjectHome,
                                                                                               resourceName)
        {
            // The not-found factory returns null because the name looked up is the one of the
            // resource being visited; only duplicates and a missing name produce results.
            protected ValidationResult getObjectNotUnique(String name) { return new SystemResourceDefinitionNotUniqueByName(name); }
            protected ValidationResult getNameMissing(String name) { return new SystemResourceDefinitionMissingName(name); }
            protected ValidationResult getObjectNotFound(String name) { return null; }
        };
        checker.check();
        // This test comes after check() so that the missing-name result is recorded before the
        // early return.
        if (Utilities.isEmpty(resourceName))
        {
            return false;
        }
        // Perform resource-type-specific validation

        // Resource type
        // XXX:  Should this be checked in the schema?
        if (sr.getType() == null)
        {
            // A missing type is recorded but does not end the visit. A null type equals none of
            // the constants tested below, so no type-specific check runs for it.
            _validationErrors.add(new SystemResourceDefinitionMissingType(resourceName));
        }

        // For a webservice connection resource. we check the WSDL URI
        if (sr.getType() == SystemResourceTypes.WEBSERVICE_CONNECTION_RESOURCE)
        {
            // Check the URI
            WSConnectionResource res = (WSConnectionResource)sr;
            // A resource with no WS connection element is validated with a null URI. The validator
            // then has the missing-URI factory defined just below available to it.
            String uri = null;
            if (res.getWSConnection() != null)
                uri = res.getWSConnection().getWsdlURI();
            URIValidator v =
                new URIValidator(_validationErrors, resourceName, "WsdlURI", uri, null) {
                protected ValidationResult getInvalidURI(String objectName, String fieldName, String uri, int errorPosition) { return new WebserviceConnectionResourceInvalidURI(objectName, uri, errorPosition); }
                protected ValidationResult getMissingURI(String objectName, String fieldName) { return new WebserviceConnectionResourceMissingURI(objectName); }
            };
            v.check();
        }
        else if (sr.getType() == SystemResourceTypes.JDBC_CONNECTION_RESOURCE)
        {
            // Check the URL for the server
            JDBCConnectionResource res = (JDBCConnectionResource)sr;
            // Both null details and a null URL inside the details give null here, and both end up
            // in the whole-string check below.
            String serverUrl = (res.getDetails() != null ? res.getDetails().getServerURL() : null);

            // serverUrl may optionally contain multiple tokens.
            // At the present time, we take the view that if these are
            // present, each one must be a valid URI.
            if (serverUrl != null)
            {
                // StringTokenizer's default delimiters are whitespace. "jdbc:a jdbc:b" yields two
                // tokens, each validated separately with "jdbc" as the last validator argument. A
                // blank string yields no tokens at all.
                StringTokenizer stk = new StringTokenizer(serverUrl);
                boolean hasTokens = false;
                while (stk.hasMoreTokens())
                {
                    String uriPart = stk.nextToken();
                    hasTokens = true;
                    URIValidator v = new URIValidator(_validationErrors, resourceName, "ServerURL", uriPart, "jdbc") {
                        // The invalid-URI result carries the whole serverUrl string, not just the
                        // token being checked. Java allows the anonymous class to capture
                        // serverUrl because the variable is never reassigned.
                        protected ValidationResult getInvalidURI(String objectName, String fieldName, String uri, int errorPosition) { return new JdbcConnectionResourceInvalidServerURI(objectName, serverUrl, errorPosition); }
                        protected ValidationResult getMissingURI(String objectName, String fieldName) { return new JdbcConnectionResourceMissingServerURI(objectName); }
                    };
                    v.check();
                }
                if (hasTokens)
                {
                    // If we had any tokens, everything has been validated.
                    return true;
                }
            }

            // Otherwise the server URL is missing or blank; validate it as a whole.
            URIValidator v = new URIValidator(_validationErrors, resourceName, "ServerURL", serverUrl, "jdbc") {
                protected ValidationResult getInvalidURI(String objectName, String fieldName, String uri, int errorPosition) { return new JdbcConnectionResourceInvalidServerURI(objectName, uri, errorPosition); }
                protected ValidationResult getMissingURI(String objectName, String fieldName) { return new JdbcConnectionResourceMissingServerURI(objectName); }
            };
            // Only a null URL or one made entirely of whitespace reaches this validator, since any
            // URL with at least one token returned true above.
            v.check();
        }
        else if (sr.getType() == SystemResourceTypes.LIBRARY_RESOURCE)
        {
            // Retrieve the name of the JDBC connection resource we're using
            JDBCLibraryResource res = (JDBCLibraryResource) (Object) sr;
            // The referenced connection is looked up by name among all system resources in the
            // working set; its type is not compared here.
            final String connectionResourceName = res.getJDBCConnectionResourceName();
            res.getLibraryName();
            ObjectHome<SystemResourceDefinitionType> resourceHome = null;
            if (_ws != null)
            {
                resourceHome = new ObjectHome<SystemResourceDefinitionType>()
                    {
                        @Override
                        public Collection<SystemResourceDefinitionType> find()
                        {
                            return _ws.findSystemResourceByName(connectionResourceName);
                        }
                    };
            }
            Checker<SystemResourceDefinitionType> resourceChecker = 
                new ExistenceChecker<SystemResourceDefinitionType>(_validationErrors,
                                                                   resourceHome, 
                                                                   connectionResourceName)
                {
                    // Both factories report under the library resource's own name, and the
                    // not-found result also carries the connection name that could not be found.
                    @Override
                    protected ValidationResult getNameMissing(String objectName)
                        { return new LibraryResourceMissingConnectionResourceName(resourceName); }
                    @Override
                    protected ValidationResult getObjectNotFound(String objectName)
                        { return new ConnectionResourceReferencedByLibraryResourceNotFound(resourceName, objectName); }
                };
            resourceChecker.check();
        }
        return true;
    }

    /**
     * Only the activity's name is checked here, for presence and for uniqueness among activities
     * in the working set. Resource requirements, methods and parameters have their own visits.
     * Returns false for an empty name, after the checker has run.
     */
    @Override
    protected boolean visitActivityDefinition(ActivityDefinition activity)
    {
        if (activity == null)
            throw new RDMAssertionException("activity == null");

        String name = activity.getName();
        ObjectHome<ActivityDefinition> namedObjectHome = null;
        if (_ws != null)
        {
            namedObjectHome = new ObjectHome<ActivityDefinition>()
                {
                    @Override
                    public Collection<ActivityDefinition> find()
                    {
                        return _ws.findActivityByName(name);
                    }
                };
        }
        NamedObjectChecker<ActivityDefinition, ActivityDefinition> checker = 
             new NamedObjectChecker<ActivityDefinition, ActivityDefinition>(_validationErrors, null, 
                                                                            namedObjectHome,
                                                                            name)
        {
            protected ValidationResult getObjectNotUnique(String name) { return new ActivityDefinitionNotUniqueByName(name); }
            protected ValidationResult getNameMissing(String name) { return new ActivityDefinitionMissingName(name); }
            protected ValidationResult getObjectNotFound(String name) { return null; }
        };
        checker.check();
        if (Utilities.isEmpty(name))
        {
            return false;
        }
        return true;
    }

    /**
     * Requirement names are checked for uniqueness within the current activity only, using an
     * object home built over that activity's requirement list. The type check runs only when a
     * name is present, and a missing type does not change the return value.
     */
    @Override
    protected boolean visitActivityResourceRequirement(ActivityResourceRequirementType arq)
    {
        if (_activity == null)
            throw new RDMAssertionException("_activity == null");
        if (arq == null)
            throw new RDMAssertionException("arq == null");

        String name = arq.getName();
        NamedObjectChecker<ActivityResourceRequirementType, ActivityResourceRequirementType> checker
            = new NamedObjectChecker<ActivityResourceRequirementType, ActivityResourceRequirementType>(_validationErrors, null,
                                                                                                       Checker.makeObjectHome(_activity.getActivityResourceRequirements(), name),
                                                                                                       name)
        {
            protected ValidationResult getObjectNotUnique(String name)
                { return new ActivityResourceRequirementNotUniqueByName(_activity.getName(), name); }
            protected ValidationResult getNameMissing(String name)
                { return new ActivityResourceRequirementMissingName(_activity.getName(), name); }
            protected ValidationResult getObjectNotFound(String name) { return null; }
        };
        checker.check();
        if (Utilities.isEmpty(name))
        {
            return false;
        }
        if (arq.getType() == null)
            _validationErrors.add(new ActivityResourceRequirementMissingType(_activity.getName(), name));
        return true;
    }

    /**
     * Checks the method name for presence and for uniqueness within the current activity's
     * methods. For Code activities it also rejects dots in the name. Returns false only when the
     * name is empty.
     */
    @Override
    protected boolean visitActivityMethod(ActivityMethodDefinitionType method)
    {
        if (_activity == null)
            throw new RDMAssertionException("_activity == null");
        if (method == null)
            throw new RDMAssertionException("method == null");

        String name = method.getName();
        NamedObjectChecker<ActivityMethodDefinitionType, ActivityMethodDefinitionType> checker
             = new NamedObjectChecker<ActivityMethodDefinitionType, ActivityMethodDefinitionType>(_validationErrors, null,
                                                                                                  Checker.makeObjectHome(_activity.getMethods(), name),
                                                                                                  name)
        {
            protected ValidationResult getObjectNotUnique(String name)
                { return new ActivityMethodDefinitionNotUniqueByName(_activity.getName(), name); }
            protected ValidationResult getNameMissing(String name)
                { return new ActivityMethodDefinitionMissingName(_activity.getName(), name); }
            protected ValidationResult getObjectNotFound(String name) { return null; }
        };
        // Example of why the dot rule in Code activities matters: activity A with method b.c gives
        // the signature name A.b.c, and splitting at the last dot reads that as activity A.b with
        // method c. The result passes the name as its expression argument and a null exception,
        // since nothing was compiled.
        checker.check();
        // Methods within our own code activities must not contain
        // the "." character; since we are going to be using these
        // for constructing the function signatures, we disallow the dot
        // to keep the grammar simpler.
        if ((ActivityFactory.Type.getType(_activity) ==
             ActivityFactory.Type.Code) && name != null && name.contains("."))
            _validationErrors.add(new InvalidUserDefinedFunction(_activity.getName(),
                                                                 name,
                                                                 name, null));
        if (Utilities.isEmpty(name))
        {
            return false;
        }
        return true;
    }

    /**
     * Only Code-activity bodies are checked statically. For those, a missing or empty expression
     * is recorded and stops the visit with false. Otherwise the body is checked as statements over
     * the method's parameters with the user-defined function table available, and failures are
     * reported as InvalidUserDefinedFunction under the activity name. The inherited _activity and
     * _method must already be set.
     */
    @Override
    protected boolean visitActivityMethodBody(ActivityMethodBodyType body)
    {
        // XXX:  for now, do static validation only for Code Activities
        if ((ActivityFactory.Type.getType(_activity) ==
            ActivityFactory.Type.Code))
        {
            // No body element, a null expression and a zero-length expression all give the same
            // result. Whitespace-only text passes this test and goes on to the statement checker.
            if (null == body ||
                null == body.getExpression() ||
                0 == body.getExpression().length())
            {
                _validationErrors.add(
                    new CodeActivityMethodMissingExpression(_activity.getName(),
                                                            _method.getName()));
                return false;
            }
            // Construct a CodeNodeStatementChecker over the method's
            // parameters and check the body
            List<ParameterDefinitionType> allParameters = new ArrayList<ParameterDefinitionType>();
            // A parameter that is both an input and an output is added twice, once from each list,
            // before the list is handed to the checker.
            allParameters.addAll(_method.getInputParameters());
            allParameters.addAll(_method.getOutputParameters());
            CodeNodeStatementChecker codeChecker =
                new CodeNodeStatementChecker(_validationErrors,
                                             _activity.getName(),
                                             allParameters,
                                             _userDefinedFunctionTable)
            {
                protected ValidationResult getInvalidCodeError(String parentName,
                                                               String childName,
                                                               String expression,
                                                               SemanticException e)
                {
                    return new InvalidUserDefinedFunction(parentName,
                                                          childName,
                                                          expression,
                                                          e); 
                }
            };
            // The name given here has the same activity + "." + method form as the signature name
            // built for the same method.
            codeChecker.check(_activity.getName() + "." + _method.getName(),
                          _method.getBody().getExpression());
        }
        return true;
    }
    
    /**
     * Checks one parameter against the method's list for its own direction: name, uniqueness, type
     * and default values. Then it applies rules that depend on the activity type. For Code
     * activities, an input whose name matches an output with a different type or array flag is
     * recorded; that is the same condition under which ActivityMethodToFunctionSignature throws.
     * For General IO activities, an input may not be named G_IO_Where_Clause.
     */
    @Override
    protected boolean visitActivityMethodParameter(boolean inbound, ParameterDefinitionType parameter)
    {
        if (_activity == null)
            throw new RDMAssertionException("_activity == null");
        if (_method == null)
            throw new RDMAssertionException("_method == null");
        if (parameter == null)
            throw new RDMAssertionException("parameter == null");

        ActivityParameterChecker parameterChecker = 
             new ActivityParameterChecker(_validationErrors,
                                          (inbound ? _method.getInputParameters() : _method.getOutputParameters()),
                                          parameter,
                                          inbound)
            {
               protected ValidationResult getObjectNotUnique(String name)
                   { return new ActivityMethodParameterDefinitionNotUniqueByName(_activity.getName(), _method.getName(), name); }
               protected ValidationResult getMissingType(String name)
                   { return new ActivityMethodParameterDefinitionMissingType(_activity.getName(), _method.getName(), name); }
               protected ValidationResult getInvalidType(String objectName, String typeName)
                   { return new ActivityMethodParameterDefinitionInvalidType(_activity.getName(), _method.getName(), objectName, typeName); }
               protected ValidationResult getMultipleDefaultValuesForNonArray(String name)
                   { return new MultipleDefaultValuesForNonArrayActivityMethodParameterDefinition(_activity.getName(), _method.getName(), name); }
               protected ValidationResult getNameMissing(String name)
                   { return new ActivityMethodParameterDefinitionMissingName(_activity.getName(), _method.getName(), name); }
               protected ValidationResult getObjectNotFound(String name) { return null; }
            };
        parameterChecker.check();
        if (Utilities.isEmpty(parameter.getName()))
        {
            return false;
        }            

        // XXX:  Branch on Activity type; do this if this is a Code Activity,
        // otherwise try to make sure that a parameter of a GIO Activity does
        // not have the reserved name "G_IO_Where_Clause" for an inbound
        // parameter.
        ActivityFactory.Type type = ActivityFactory.Type.getType(_activity);
        if (type == ActivityFactory.Type.Code)
        {
            // If this is an inbound parameter, check to see that there is
            // no outbound parameter with the same name and a different
            // type.
            if (inbound)
            {
                // Only inbound parameters run this comparison, so each mismatched in/out pair is
                // reported once, when its input side is visited. The output lookup ignores case,
                // just as signature building does.
                ParameterDefinitionType duplicateParam =
                    parameterListFind(_method.getOutputParameters(),
                                      parameter.getName());
                if (null != duplicateParam)
                {
                    if (!duplicateParam.getType().equals(parameter.getType()) ||
                        duplicateParam.isArray() != parameter.isArray())
                    {
                        _validationErrors.add(
                            new
                            CodeActivityInOutParametersSameNameDifferentTypes(_activity.getName(),
                                                                              _method.getName(),
                                                                              parameter.getName()));
                        return false;
                    }
                }
            }
        }
        else if (type == ActivityFactory.Type.GeneralIO)
        {
            // The comparison is exact and case-sensitive. This method records nothing for other
            // spellings, or for an outbound parameter with that name.
            if (inbound &&
                parameter.getName().equals("G_IO_Where_Clause"))
            {
                _validationErrors.add(
                    new GIOActivityMethodParameterWhereClauseMustBeProperty(
                        _activity.getName(), _method.getName(), parameter.getName()));
                return false;
            }
        }
        return true;
    }
    
    /**
     * Validates one requirement-to-resource mapping of the current activity. The requirement on
     * the left must exist among the activity's requirements and be mapped only once. The system
     * resource on the right must exist in the working set, and both sides must have the same type.
     * Repeated right sides get no result, so several requirements may name the same resource.
     */
    @Override
    protected boolean visitActivityResourceRequirementToSystemResourceMap(ActivityResourceRequirementToSystemResourceMapType map)
    {
        if (_activity == null)
            throw new RDMAssertionException("_activity == null");
        if (map == null)
            throw new RDMAssertionException("map == null");

        MappingAdaptor<ActivityResourceRequirementToSystemResourceMapType> adaptor = 
             new MappingAdaptor<ActivityResourceRequirementToSystemResourceMapType>() {
                 // The adaptor gives the checker a uniform left/right view of names: here left is
                 // the requirement and right is the system resource.
                 public Mapping makeMapping(final ActivityResourceRequirementToSystemResourceMapType map) {
                     return new Mapping() {
                         public String getLHSName() { return map.getActivityResourceRequirementName(); }
                         public String getRHSName() { return map.getSystemResourceName(); }
                     };
                 }
             };
        // construct an ObjectHome on the fly for the referenced system resource
        ObjectHome<SystemResourceDefinitionType> systemResourceHome;
        if (_ws != null)
        {
            // The name is captured before the home is built so that the deferred find uses this
            // mapping's resource name.
            final String rhsName = map.getSystemResourceName();
            systemResourceHome =
                new ObjectHome<SystemResourceDefinitionType>()
                {
                    @Override
                    public Collection<SystemResourceDefinitionType> find()
                    {
                        return _ws.findSystemResourceByName(rhsName);
                    }
                };
        }
        else
        {
            systemResourceHome = null;
        }
        MappingChecker<ActivityResourceRequirementToSystemResourceMapType, ActivityResourceRequirementType, SystemResourceDefinitionType>
            checker = new MappingChecker<ActivityResourceRequirementToSystemResourceMapType,
                                         ActivityResourceRequirementType,
                                         SystemResourceDefinitionType>(_validationErrors,
                                                                       adaptor.makeMapping(map),
                                                                       _activity.getActivityResourceRequirementToSystemResourceMappings(),
                                                                       null,
                                                                       adaptor,
                                                                       _activity.getActivityResourceRequirements(),
                                                                       systemResourceHome)
        {
            protected ValidationResult getLHSNameMissing(String name)
                { return new ActivityResourceMapMissingResourceRequirementName(_activity.getName(), name); }
            protected ValidationResult getLHSObjectNotFound(String name)
                { return new ResourceRequirementReferencedByActivityResourceMapNotFound(_activity.getName(), name); }
            protected ValidationResult getLHSObjectNotUnique(String name)
                { return new ActivityResourceRequirementMappedMultipleTimesInActivityResourceMap(_activity.getName(), name); }
            protected ValidationResult getRHSNameMissing(String name)
                { return new ActivityResourceMappingMissingSystemResourceName(_activity.getName(), name); }
            protected ValidationResult getRHSObjectNotFound(String name)
                { return new SystemResourceReferencedByActivityResourceMapNotFound(_activity.getName(), name); }
            protected ValidationResult getRHSObjectNotUnique(String name) { return null; }
            // Runs the inherited checks first, then compares types using _lhs and _rhs. The
            // comparison is skipped when either side is null, so a side that could not be resolved
            // is not also reported as a type mismatch.
            public void check()
            {
                super.check();
                // The requirement and the resource must be of the same type
                ActivityResourceRequirementType arq = _lhs;
                SystemResourceDefinitionType sr = _rhs;
                if (arq != null && sr != null &&
                    arq.getType() != sr.getType())
                {
                    _validationResults.add(
                        new ActivityResourceMapTypeMismatch(_activity.getName(),
                                                            arq.getName(),
                                                            sr.getName(),
                                                            arq.getType(),
                                                            sr.getType()));
                }
            }
        };
        checker.check();
        return true;
    }
    
    /**
     * Checks the event's name for presence and for uniqueness among events in the working set,
     * then records a missing event type. Returns false only for an empty name.
     */
    @Override
    protected boolean visitEventDefinition(EventDefinition event)
    {
        if (event == null)
            throw new RDMAssertionException("event == null");

        String name = event.getName();
        ObjectHome<EventDefinition> namedObjectHome = null;
        if (_ws != null)
        {
            namedObjectHome = new ObjectHome<EventDefinition>()
                {
                    @Override
                    public Collection<EventDefinition> find()
                    {
                        return _ws.findEventByName(name);
                    }
                };
        }
        NamedObjectChecker<EventDefinition, EventDefinition> checker =
            new NamedObjectChecker<EventDefinition, EventDefinition>(_validationErrors, null, 
                                                                     namedObjectHome,
                                                                     name)
        {
            protected ValidationResult getObjectNotUnique(String name) { return new EventDefinitionNotUniqueByName(name); }
            protected ValidationResult getNameMissing(String name) { return new EventDefinitionMissingName(name); }
            protected ValidationResult getObjectNotFound(String name) { return null; }
        };
        checker.check();
        if (Utilities.isEmpty(name))
        {
            return false;
        }

        // Specific to Event
        if (event.getType() == null)
            _validationErrors.add(new EventDefinitionMissingType(name));
        return true;
    }

    /**
     * A message has no checks of its own; its parameters are checked one at a time in
     * visitMessageParameter.
     */
    @Override
    protected boolean visitMessage(MessageType message)
    {
        return true;
    }

    /**
     * Checks one parameter of the current event's current message against that message's variable
     * list: name, uniqueness, type and default values. Every result names the event and not the
     * message. Returns false for an empty name.
     */
    @Override
    protected boolean visitMessageParameter(ParameterDefinitionType parameter)
    {
        if (_event == null)
            throw new RDMAssertionException("_event == null");
        if (_message == null)
            throw new RDMAssertionException("_message == null");
        if (parameter == null)
            throw new RDMAssertionException("parameter == null");

        String name = parameter.getName();
        VariableChecker variableChecker = 
             new VariableChecker(_validationErrors, _message.getVariables(), parameter) {
                 protected ValidationResult getMissingType(String name)
                     { return new EventParameterDefinitionMissingType(_event.getName(), name); }
                 protected ValidationResult getInvalidType(String objectName, String typeName)
                     { return new EventParameterDefinitionInvalidType(_event.getName(), objectName, typeName); }
                 protected ValidationResult getMultipleDefaultValuesForNonArray(String name)
                     { return new MultipleDefaultValuesForNonArrayEventParameterDefinition(_event.getName(), name); }
                 protected ValidationResult getObjectNotUnique(String name) { return new EventParameterDefinitionNotUniqueByName(_event.getName(), name); }
                 protected ValidationResult getNameMissing(String name) { return new EventParameterDefinitionMissingName(_event.getName(), name); }
                 protected ValidationResult getObjectNotFound(String name) { return null; }
             };
        variableChecker.check();
        if (Utilities.isEmpty(name))
        {
            return false;
        }
        return true;
    }

    /**
     * Checks the global's name and its uniqueness in the working set, its type and its value
     * count. Then it checks each value against the declared type, using one VariableValueChecker
     * for all values. Returns false only for an empty name.
     */
    @Override
    protected boolean visitGlobalVariable(GlobalVariableDefinition globalVariable)
    {
        if (globalVariable == null)
            throw new RDMAssertionException("globalVariable == null");

        String name = globalVariable.getName();
        ObjectHome<GlobalVariableDefinition> namedObjectHome = null;
        if (_ws != null)
        {
            namedObjectHome = new ObjectHome<GlobalVariableDefinition>()
                {
                    @Override
                    public Collection<GlobalVariableDefinition> find()
                    {
                        return _ws.findGlobalVariableByName(name);
                    }
                };
        }
        GlobalVariableChecker variableChecker =
             new GlobalVariableChecker(_validationErrors, 
                                       namedObjectHome,
                                       globalVariable)
             {
                 protected ValidationResult getMissingType(String name)
                     { return new GlobalVariableDefinitionMissingType(name); }
                 protected ValidationResult getInvalidType(String objectName, String typeName)
                     { return new GlobalVariableDefinitionInvalidType(objectName, typeName); }
                 protected ValidationResult getMultipleDefaultValuesForNonArray(String name)
                     { return new MultipleValuesForNonArrayGlobalVariableDefinition(name); }
                 protected ValidationResult getObjectNotUnique(String name) { return new GlobalVariableDefinitionNotUniqueByName(name); }
                 protected ValidationResult getNameMissing(String name) { return new GlobalVariableDefinitionMissingName(name); }
                 protected ValidationResult getObjectNotFound(String name) { return null; }
             };
        variableChecker.check();
        if (Utilities.isEmpty(name))
        {
            return false;
        }

        // XXX:  validate the variable's values against its type
        VariableValueChecker checker = new VariableValueChecker(_validationErrors, name, globalVariable.getType());
        // This runs only after the name test, so values of an unnamed global are never checked. An
        // empty value list checks nothing.
        for (String curVal : globalVariable.getValues())
        {
            checker.check(curVal);
        }

        return true;
    }

    /**
     * Checks the flow's name, then its event. The event must exist in the working set and is
     * judged for uniqueness over the flows found by findFlowByCallingEventName. Next the visit
     * records an event-to-flow edge and reruns cycle detection. Finally it builds the three
     * per-flow statement checkers over this flow's process variables.
     */
    @Override
    protected boolean visitFlow(FlowDefinition flow)
    {
        if (flow == null)
            throw new RDMAssertionException("flow == null");

        // Reset performance-enhancing items
        _assignmentChecker = null;
        _codeNodeChecker = null;
        _transitionChecker = null;

        final String flowName = flow.getName();
        final String eventName = flow.getEventName();
        ObjectHome<FlowDefinition> namedObjectHome = null;
        ObjectHome<EventDefinition> eventExistenceHome = null;
        ObjectHome<FlowDefinition> eventFlowUsageHome = null;
        if (_ws != null)
        {
            namedObjectHome = new ObjectHome<FlowDefinition>() {
                    @Override
                    public Collection<FlowDefinition> find()
                    {
                        return _ws.findFlowByName(flowName);
                    }
                };
            eventExistenceHome = new ObjectHome<EventDefinition>() {
                    @Override
                    public Collection<EventDefinition> find()
                    {
                        return _ws.findEventByName(eventName);
                    }
                };
            eventFlowUsageHome = new ObjectHome<FlowDefinition>() {
                    @Override
                    public Collection<FlowDefinition> find()
                    {
                        return _ws.findFlowByCallingEventName(eventName);
                        }
                };
        }
        NamedObjectChecker<FlowDefinition, FlowDefinition> checker =
            new NamedObjectChecker<FlowDefinition, FlowDefinition>(_validationErrors, null, 
                                                                  namedObjectHome,
                                                                  flowName)
        {
            protected ValidationResult getObjectNotUnique(String name)
                { return new FlowDefinitionNotUniqueByName(name); }
            protected ValidationResult getNameMissing(String name)
                { return new FlowDefinitionMissingName(name); }
            protected ValidationResult getObjectNotFound(String name) { return null; }
        };
        checker.check();
        if (Utilities.isEmpty(flowName))
            return false;
        // The two homes here differ. Existence is looked up among events by name, while uniqueness
        // is judged over the flows found for the same event name. A second flow bound to the same
        // event is reported with EventDefinitionAlreadyInUseByAnotherFlow.
        NamedObjectChecker<EventDefinition, FlowDefinition> eventChecker =
            new NamedObjectChecker<EventDefinition, FlowDefinition>(_validationErrors,
                                                                    eventExistenceHome, 
                                                                    eventFlowUsageHome, 
                                                                    eventName)
        {
            protected ValidationResult getNameMissing(String name) { return new FlowDefinitionMissingEventName(flowName, name); }
            protected ValidationResult getObjectNotFound(String name) { return new EventDefinitionReferencedByFlowNotFound(flowName, name); }
            protected ValidationResult getObjectNotUnique(String name) { return new EventDefinitionAlreadyInUseByAnotherFlow(flowName, name); }
        };
        eventChecker.check();

        // The edge takes the event name first and the flow name second, the reverse order of the
        // edge visitSubFlowCallNode adds. Detection reruns after every addition, and any non-null
        // list it returns is recorded.
        if (!Utilities.isEmpty(eventName))
        {
            addEventToFlowEdge(eventName, flowName);
            List<String> result = detectFlowEventCycles();
            if (result != null)
                _validationErrors.add(new CycleDetectedAcrossEventsAndFlows(result));
        }

        // Create the checkers shared by the nodes and transitions of this flow
        _assignmentChecker =
            new AssignmentStatementChecker(_validationErrors,
                                           flowName,
                                           flow.getProcessVariables(),
                                           _userDefinedFunctionTable);
        // Code nodes and Code-activity bodies share CodeNodeStatementChecker but report through
        // different result classes; here failures become InvalidCodeNodeStatement.
        _codeNodeChecker =
            new CodeNodeStatementChecker(_validationErrors,
                                         flowName,
                                         flow.getProcessVariables(),
                                         _userDefinedFunctionTable)
            {
                protected ValidationResult getInvalidCodeError(String parentName,
                                                               String childName,
                                                               String expression,
                                                               SemanticException e)
                {
                    return new InvalidCodeNodeStatement(parentName, childName, expression, e); 
                }
            };
        // Transition rules are checked against the same process variables and function table as
        // the flow's statements.
        _transitionChecker = 
            new TransitionExpressionChecker(_validationErrors,
                                            flowName,
                                            flow.getProcessVariables(),
                                            _userDefinedFunctionTable);
        return true;
    }

    /**
     * Checks one process variable against the current flow's variable list: name, uniqueness, type
     * and default values. Then it checks each default value against the declared type. Returns
     * false for an empty name, in which case the values are not checked.
     */
    @Override
    protected boolean visitProcessVariable(VariableDefinitionType variable)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (variable == null)
            throw new RDMAssertionException("variable == null");

        VariableChecker variableChecker =
             new VariableChecker(_validationErrors, _flow.getProcessVariables(), variable) {
                 protected ValidationResult getMissingType(String name)
                     { return new ProcessVariableDefinitionMissingType(_flow.getName(), name); }
                 protected ValidationResult getInvalidType(String objectName, String typeName)
                     { return new ProcessVariableDefinitionInvalidType(_flow.getName(), objectName, typeName); }
                 protected ValidationResult getMultipleDefaultValuesForNonArray(String name)
                     { return new MultipleDefaultValuesForNonArrayProcessVariableDefinition(_flow.getName(), name); }
                 protected ValidationResult getObjectNotUnique(String name) { return new ProcessVariableDefinitionNotUniqueByName(_flow.getName(), name); }
                 protected ValidationResult getNameMissing(String name) { return new ProcessVariableDefinitionMissingName(_flow.getName(), name); }
                 protected ValidationResult getObjectNotFound(String name) { return null; }
             };
        variableChecker.check();
        if (Utilities.isEmpty(variable.getName()))
        {
            return false;
        }


        // XXX:  validate the variable's values against its type
        VariableValueChecker checker = new VariableValueChecker(_validationErrors, variable.getName(), variable.getType());
        // Unlike global values, each default value is checked with the flow name passed as well.
        // An empty default list checks nothing.
        for (String value : variable.getDefaultValues())
        {
            checker.check(value, _flow.getName());
        }

        return true;
    }

    /**
     * Left is the callee, a process variable; right is the caller, a parameter of the flow's event
     * request message, as the result factories show. The right-side list is null when no request
     * message was resolved for the flow. A repeated process variable is reported; a repeated event
     * parameter is not.
     */
    @Override
    protected boolean visitRequestMap(EventVariableToProcessVariableMapType requestMap)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (requestMap == null)
            throw new RDMAssertionException("requestMap == null");

        MappingAdaptor<EventVariableToProcessVariableMapType> adaptor = 
             new MappingAdaptor<EventVariableToProcessVariableMapType>() {
                 public Mapping makeMapping(final EventVariableToProcessVariableMapType map) {
                     return new Mapping() {
                         public String getLHSName() { return map.getCallee(); }
                         public String getRHSName() { return map.getCaller(); }
                     };
                 }
             };
        VariableMappingChecker<EventVariableToProcessVariableMapType, VariableDefinitionType, ParameterDefinitionType>
                 checker = new VariableMappingChecker<EventVariableToProcessVariableMapType, VariableDefinitionType, ParameterDefinitionType>
                                                     (_validationErrors, adaptor.makeMapping(requestMap),
                                                      _flow.getRequestMappings(), null, adaptor, 
                                                      _flow.getProcessVariables(), 
                                                      (_flowEventRequestMessage == null ? null : _flowEventRequestMessage.getVariables()))
        {
            // The argument order is swapped for the result, putting the event side first. Example:
            // process variable x of type A mapped from parameter p of type B gives
            // RequestMapTypeMismatch(flow, event, p, x, B, A, isRhsArray, isLhsArray).
            protected ValidationResult getTypeMismatch(String lhsName, String rhsName, DataTypes lhsType, DataTypes rhsType, boolean isLhsArray, boolean isRhsArray)
                { return new RequestMapTypeMismatch(_flow.getName(), _flow.getEventName(), rhsName, lhsName, rhsType, lhsType, isRhsArray, isLhsArray); }
            protected ValidationResult getLHSNameMissing(String name) { return new RequestMapMissingProcessVariableName(_flow.getName(), name); }
            protected ValidationResult getLHSObjectNotFound(String name) { return new ProcessVariableReferencedByRequestMapNotFound(_flow.getName(), name); }
            protected ValidationResult getLHSObjectNotUnique(String name) { return new ProcessVariableMappedMultipleTimesInRequestMap(_flow.getName(), name); }
            protected ValidationResult getRHSNameMissing(String name) { return new RequestMapMissingEventParameterName(_flow.getName(), name); }
            protected ValidationResult getRHSObjectNotFound(String name) { return new EventParameterReferencedByRequestMapNotFound(_flow.getName(), _flow.getEventName(), name); }
            protected ValidationResult getRHSObjectNotUnique(String name) { return null; }
        };
        checker.check();
        return true;
    }

    /**
     * Left is the callee, a process variable of the current flow; right is the caller, a global
     * variable looked up by name in the working set. A process variable mapped twice is reported,
     * a global used twice is not, and the types and array flags of the two sides are compared.
     */
    @Override
    protected boolean visitGlobalVariableToProcessVariableMap(GlobalVariableToProcessVariableMapType map)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (map == null)
            throw new RDMAssertionException("map == null");

        MappingAdaptor<GlobalVariableToProcessVariableMapType> adaptor = 
             new MappingAdaptor<GlobalVariableToProcessVariableMapType>() {
                 public Mapping makeMapping(final GlobalVariableToProcessVariableMapType map) {
                     return new Mapping() {
                         public String getLHSName() { return map.getCallee(); }
                         public String getRHSName() { return map.getCaller(); }
                     };
                 }
             };
        // construct an ObjectHome on the fly for the referenced global variable
        ObjectHome<GlobalVariableDefinition> globalVariableHome;
        if (_ws != null)
        {
            // The caller name is captured once so that the deferred find looks up this mapping's
            // global variable.
            final String globalVariableName = map.getCaller();
            globalVariableHome =
                new ObjectHome<GlobalVariableDefinition>()
                {
                    @Override
                    public Collection<GlobalVariableDefinition> find()
                    {
                        return _ws.findGlobalVariableByName(globalVariableName);
                    }
                };
        }
        else
        {
            globalVariableHome = null;
        }
        VariableMappingChecker<GlobalVariableToProcessVariableMapType, VariableDefinitionType, GlobalVariableDefinition>
                 checker = new VariableMappingChecker<GlobalVariableToProcessVariableMapType, VariableDefinitionType, GlobalVariableDefinition>
                                                     (_validationErrors, adaptor.makeMapping(map),
                                                      _flow.getGlobalVariableToProcessVariableMappings(), null, adaptor, 
                                                      _flow.getProcessVariables(), 
                                                      globalVariableHome)
        {
            // The result again puts the right side first: the global's name and type, then the
            // process variable's.
            protected ValidationResult getTypeMismatch(String lhsName, String rhsName, DataTypes lhsType, DataTypes rhsType, boolean isLhsArray, boolean isRhsArray)
                { return new GlobalMapTypeMismatch(_flow.getName(), rhsName, lhsName, rhsType, lhsType, isRhsArray, isLhsArray); }
            protected ValidationResult getLHSNameMissing(String name) { return new GlobalMapMissingProcessVariableName(_flow.getName(), name); }
            protected ValidationResult getLHSObjectNotFound(String name) { return new ProcessVariableReferencedByGlobalMapNotFound(_flow.getName(), name); }
            protected ValidationResult getLHSObjectNotUnique(String name) { return new ProcessVariableMappedMultipleTimesInGlobalMap(_flow.getName(), name); }
            protected ValidationResult getRHSNameMissing(String name) { return new GlobalMapMissingGlobalVariableName(_flow.getName(), name); }
            protected ValidationResult getRHSObjectNotFound(String name) { return new GlobalVariableReferencedByGlobalMapNotFound(_flow.getName(), name); }
            protected ValidationResult getRHSObjectNotUnique(String name) { return null; }
            // The right side here is a GlobalVariableDefinition rather than a parameter
            // definition, so its type and array flag are read directly from _rhs.
            protected DataTypes getRHSType()
            {
                GlobalVariableDefinition globalVariable = _rhs;
                return globalVariable.getType();
            }
            protected boolean getRHSIsArray()
            {
                GlobalVariableDefinition globalVariable = _rhs;
                return globalVariable.isArray();
            }
        };
        checker.check();
        return true;
    }

    /**
     * Checks the node's name for presence and for uniqueness among the inherited _allNodes. Then
     * it requires that every node other than the start node is the destination of at least one
     * transition in _allLocalTransitions. Returns false only for an empty name.
     */
    @Override
    protected boolean visitFlowNode(FlowNodeType node)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (node == null)
            throw new RDMAssertionException("node == null");

        String name = node.getName();
        // When the inherited node list is null, the checker gets no home and uniqueness is not
        // judged.
        ObjectHome<FlowNodeType> home = _allNodes != null ? new NamedObjectHome<FlowNodeType>(_allNodes, name) : null;
        NamedObjectChecker<FlowNodeType, FlowNodeType> checker = 
             new NamedObjectChecker<FlowNodeType, FlowNodeType>(_validationErrors, null, home, name) {
                 protected ValidationResult getObjectNotUnique(String name) { return new FlowNodeNotUniqueByName(_flow.getName(), name); }
                 protected ValidationResult getNameMissing(String name) { return new FlowNodeMissingName(_flow.getName(), name); }
                 protected ValidationResult getObjectNotFound(String name) { return null; }
             };
        checker.check();
        if (Utilities.isEmpty(name))
        {
            return false;
        }

        // Every node other than the start node must be the destination
        // of at least one transition.
        if (!Utilities.nameEquals(name, _startNodeName) &&
            _allLocalTransitions != null)
        {
            // construct an ObjectHome on the fly over the transitions leading to this node
            ObjectHome<TransitionType> transitionsHome =
                new CollectionBasedObjectHome<TransitionType>(_allLocalTransitions, new UnaryPredicate<TransitionType>() {
                        // Keeps only the transitions whose destination matches this node under
                        // Utilities.nameEquals, so the home holds this node's inbound transitions
                        // from any source node of the flow.
                        public boolean test(TransitionType obj) { return Utilities.nameEquals(name, obj.getDestinationNodeName()); }
                    });
            ExistenceChecker<TransitionType> inboundTransitionsChecker =
                new ExistenceChecker<TransitionType>(_validationErrors,
                                                     transitionsHome,
                                                     name)
            {
                // Name presence is already handled by the node checker above, so only the
                // not-found result matters for this checker.
                protected ValidationResult getNameMissing(String name) { return null; /* not used to check for name missing */ }
                protected ValidationResult getObjectNotFound(String name) { return new NoInboundTransitionFoundForNode(_flow.getName(), name); }
            };
            inboundTransitionsChecker.check();
        }
        return true;
    }

    /**
     * A forwarding node has no checks of its own; its transitions and fault paths are checked in
     * their own visits, which need _forwardingNode set.
     */
    @Override
    protected boolean visitForwardingNode(ForwardingNodeType node)
    {
        return true;
    }

    /**
     * Checks that the transition has a name and a rule, and checks the rule with the flow's
     * transition checker. The destination must exist among _allDestinationNodes and must not be
     * the start node. Finally a node edge is added and node cycle detection reruns. Returns false
     * only for an empty transition name.
     */
    @Override
    protected boolean visitTransition(TransitionType transition)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (_forwardingNode == null)
            throw new RDMAssertionException("_forwardingNode == null");
        if (transition == null)
            throw new RDMAssertionException("transition == null");

        final String flowName = _flow.getName();
        final String nodeName = _forwardingNode.getName();
        final String transitionName = transition.getName();
        // The home is built over no collection because only the missing-name result is wanted; the
        // not-found factory returns null.
        ExistenceChecker<TransitionType> checker = 
             new ExistenceChecker<TransitionType>(_validationErrors, 
                                                  Checker.<TransitionType>makeObjectHome((Collection<TransitionType>)null, transitionName), 
                                                  transitionName) {
                 protected ValidationResult getNameMissing(String name)
                     { return new TransitionMissingName(flowName, nodeName, transitionName); }
                 protected ValidationResult getObjectNotFound(String name)
                     { return null; /* not used to check for existence of Transitions */ }
             };
        checker.check();
        if (Utilities.isEmpty(transitionName))
        {
            return false;
        }
        String rule = transition.getRule();
        // A missing rule is reported together with its empty value. Otherwise the rule is checked
        // only if visitFlow built a checker for this flow, which it does only when the flow name
        // is present.
        if (Utilities.isEmpty(rule))
            _validationErrors.add(new TransitionMissingRule(flowName, nodeName, transitionName, rule));
        else if (_transitionChecker != null)
            _transitionChecker.check(nodeName, transitionName, rule);

        ExistenceChecker<FlowNodeType> destinationNodeChecker =
             new ExistenceChecker<FlowNodeType>(_validationErrors, 
                                                Checker.<FlowNodeType>makeObjectHome(_allDestinationNodes, transition.getDestinationNodeName()),
                                                transition.getDestinationNodeName()) {
                 protected ValidationResult getNameMissing(String name)
                     { return new TransitionMissingDestinationNodeName(flowName, nodeName, transitionName, name); }
                 protected ValidationResult getObjectNotFound(String name)
                     { return new DestinationNodeOfTransitionNotFound(flowName, nodeName, transitionName, name); }
             };
        destinationNodeChecker.check();

        // This test is independent of the existence check above, so a destination equal to the
        // start node name is reported even if it also failed to resolve. Names are compared with
        // Utilities.nameEquals.
        if (_startNodeName != null &&
            Utilities.nameEquals(_startNodeName, transition.getDestinationNodeName()))
        {
            _validationErrors.add(new DestinationNodeOfTransitionCannotBeStartNode(flowName, nodeName, 
                                                                                   transitionName,
                                                                                   transition.getDestinationNodeName()));
        }

        // Add an edge to the graph to help detect cycles related to
        // connections between flow nodes.
        // A missing destination name is reported above, not here.
        if (!Utilities.isEmpty(transition.getDestinationNodeName()))
        {
            // Add an edge from the forwarding node to the destination node
            // named in the transition
            addNodeToNodeEdge(_forwardingNode.getName(),
                              transition.getDestinationNodeName());

            // Now track down any cycles among the flow's nodes
            List<String> result = detectNodeCycles();
            if (result != null)
                _validationErrors.add(new CycleDetectedWithinFlowNodes(_flow.getName(), result));
        }
        return true;
    }

    /**
     * Checks the fault path's name for presence and for uniqueness among the current forwarding
     * node's fault paths. Its start node must exist among the nodes
     * MetadataUtils.getDestinationNodes returns for it. At least one error-to-fault-path mapping
     * of the node must name the fault path. Returns false only for an empty name.
     */
    @Override
    protected boolean visitFaultPath(FaultPathDefinitionType faultPath)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (_forwardingNode == null)
            throw new RDMAssertionException("_forwardingNode == null");
        if (faultPath == null)
            throw new RDMAssertionException("faultPath == null");

        final String nodeName = _forwardingNode.getName();
        final String flowName = _flow.getName();
        final String faultPathName = faultPath.getName();
        NamedObjectChecker<FaultPathDefinitionType, FaultPathDefinitionType> checker =
             new NamedObjectChecker<FaultPathDefinitionType, FaultPathDefinitionType>(_validationErrors, null, 
                                                                                      Checker.makeObjectHome(_forwardingNode.getFaultPaths(), faultPathName),
                                                                                      faultPathName)
        {
            protected ValidationResult getObjectNotUnique(String name)
                { return new FaultPathNotUniqueByName(flowName, nodeName, name); }
            protected ValidationResult getNameMissing(String name)
                { return new FaultPathMissingName(flowName, nodeName, name); }
            protected ValidationResult getObjectNotFound(String name) { return null; }
        };
        checker.check();
        if (Utilities.isEmpty(faultPathName))
        {
            return false;
        }
        String startNodeName = faultPath.getStartNodeName();

        // Unlike the working-set lookups, this home is built unconditionally, because it draws on
        // the fault path's own data.
        ObjectHome<FlowNodeType> startNodeHome = new NamedObjectHome<FlowNodeType>(MetadataUtils.getDestinationNodes(faultPath), startNodeName);
        ExistenceChecker<FlowNodeType> startNodeChecker =
            new ExistenceChecker<FlowNodeType>(_validationErrors,
                                               startNodeHome, 
                                               startNodeName) {
                 protected ValidationResult getNameMissing(String name)
                     { return new FaultPathMissingStartNodeName(flowName, nodeName, faultPathName, name); }
                 protected ValidationResult getObjectNotFound(String name)
                     { return new StartNodeNotFound(flowName, nodeName, faultPathName, name); }
             };
        startNodeChecker.check();

        // Make sure that this Fault Path has an entry in the
        // ErrorDefinition-to-FaultPath map
        ObjectHome<ErrorDefinitionToFaultPathMapType> mappingHome = new MappingHome<ErrorDefinitionToFaultPathMapType>(false,
                                                                                                                       _forwardingNode.getErrorToFaultPathMappings(),
                                                                                                                       faultPathName,
                                                                                                                       new MappingAdaptor<ErrorDefinitionToFaultPathMapType>() {
                                                                                                                           public Mapping makeMapping(final ErrorDefinitionToFaultPathMapType map) {
                                                                                                                               return new Mapping() {
                                                                                                                                   public String getLHSName() { return map.getErrorName(); }
                                                                                                                                   public String getRHSName() { return map.getFaultPathName(); }
                                                                                                                                   };
                                                                                                                           }
                                                                                                                       });
        // The mapping home is keyed on the fault path name and sees each entry through the
        // error/fault-path adaptor. No match gives FaultPathIsNotMappedToAnError; the name-missing
        // factory returns null since the name was checked above.
        ExistenceChecker<ErrorDefinitionToFaultPathMapType> faultPathMappingChecker =
            new ExistenceChecker<ErrorDefinitionToFaultPathMapType>(_validationErrors,
                                                                    mappingHome,
                                                                    faultPathName)
        {
            protected ValidationResult getNameMissing(String name) { return null; }
            protected ValidationResult getObjectNotFound(String name) { return new FaultPathIsNotMappedToAnError(flowName, nodeName, name); }
        };
        faultPathMappingChecker.check();
        return true;
    }

    /**
     * Checks one error-to-fault-path entry of the current forwarding node. The error side gets no
     * home and a null not-found result, so it is checked only for a name and for being mapped
     * once. The fault-path side must name one of the node's fault paths, and several errors may
     * point to the same fault path.
     */
    @Override
    protected boolean visitErrorDefinitionToFaultPathMap(ErrorDefinitionToFaultPathMapType map)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (_forwardingNode == null)
            throw new RDMAssertionException("_forwardingNode == null");
        if (map == null)
            throw new RDMAssertionException("map == null");

        MappingAdaptor<ErrorDefinitionToFaultPathMapType> adaptor =
             new MappingAdaptor<ErrorDefinitionToFaultPathMapType>() {
                 public Mapping makeMapping(final ErrorDefinitionToFaultPathMapType  map) {
                     return new Mapping() {
                         public String getLHSName() { return map.getErrorName(); }
                         public String getRHSName() { return map.getFaultPathName(); }
                     };
                 }
             };
        MappingChecker<ErrorDefinitionToFaultPathMapType, FaultPathDefinitionType, FaultPathDefinitionType>
            checker = new MappingChecker<ErrorDefinitionToFaultPathMapType, FaultPathDefinitionType, FaultPathDefinitionType>
                               (_validationErrors,
                                adaptor.makeMapping(map),
                                _forwardingNode.getErrorToFaultPathMappings(),
                                null, adaptor, (ObjectHome)null, 
                                _forwardingNode.getFaultPaths())
        {
            protected ValidationResult getLHSNameMissing(String name) { return new FaultMapMissingErrorName(_flow.getName(), _forwardingNode.getName(), name); }
            protected ValidationResult getLHSObjectNotFound(String name) { return null; }
            protected ValidationResult getLHSObjectNotUnique(String name) { return new ErrorMappedToMultipleFaultPathsInFaultMap(_flow.getName(), _forwardingNode.getName(), name); }
            protected ValidationResult getRHSNameMissing(String name) { return new FaultMapMissingFaultPathName(_flow.getName(), _forwardingNode.getName(), name); }
            protected ValidationResult getRHSObjectNotFound(String name) { return new FaultPathReferencedByFaultMapNotFound(_flow.getName(), _forwardingNode.getName(), name); }
            protected ValidationResult getRHSObjectNotUnique(String name) { return null; }
        };
        checker.check();
        return true;
    }

    /**
     * Resolves the node's activity by name in the working set, then checks the node's method name
     * against that activity's methods. A null node name is an exception rather than a recorded
     * result, because every result here needs it.
     */
    @Override
    protected boolean visitActivityMethodCallNode(ActivityMethodCallNodeType node)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (node == null)
            throw new RDMAssertionException("node == null");

        final String nodeName = node.getName();
        if (nodeName == null)
            throw new RDMAssertionException("nodeName == null");

        // if _ws is null, checking whether the node refers to an existing Activity is skipped;
        // else we need to define an ObjectHome object on the fly
        ObjectHome<ActivityDefinition> activityHome;
        if (_ws != null)
        {
            final String activityName = node.getActivityName();
            activityHome =
                new ObjectHome<ActivityDefinition>()
                {
                    @Override
                    public Collection<ActivityDefinition> find()
                    {
                        return _ws.findActivityByName(activityName);
                    }
                };
        }
        else
        {
            activityHome = null;
        }
        Checker<ActivityDefinition> activityChecker = 
             new ExistenceChecker<ActivityDefinition>(_validationErrors, activityHome, node.getActivityName()) {
                 protected ValidationResult getNameMissing(String name)
                     { return new ActivityNodeMissingActivityName(_flow.getName(), nodeName, name); }
                 protected ValidationResult getObjectNotFound(String name)
                     { return new ActivityReferencedByActivityNodeNotFound(_flow.getName(), nodeName, name); }
             };
        // The activity returned by check feeds the method lookup below, which treats null as an
        // activity that was not resolved.
        ActivityDefinition activity = activityChecker.check();

        // check that the Activity definition assigned to this method call node has the referenced method
        // we'll do this even if activity above is null; however, we'll skip this check if the Activity is known to have dynamic metadata, because we can't be sure of which method names it will have until runtime.
        ObjectHome<ActivityMethodDefinitionType> home =
            Checker.makeObjectHome((activity == null ? null :
                            // If the activity has no dynamic metadata, use
                            // its methods; else pass in null.
                            (activity.getDynamicMetadata() == null ? activity.getMethods() : null)),
                           node.getActivityMethodName());
        // The method list is null when the activity is unresolved, or when it has dynamic metadata
        // and so no fixed method names. The method name is still passed so the checker can report
        // it missing.
        Checker<ActivityMethodDefinitionType> methodChecker = 
             new ExistenceChecker<ActivityMethodDefinitionType>(_validationErrors, home, node.getActivityMethodName()) {
                 protected ValidationResult getNameMissing(String name)
                         { return new ActivityNodeMissingMethodName(_flow.getName(), nodeName, name); }
                 protected ValidationResult getObjectNotFound(String name)
                     { return new ActivityMethodReferencedByActivityNodeNotFound(_flow.getName(), nodeName, activity.getName(), name); }
             };
        methodChecker.check();
        return true;
     }

    /**
     * Validates one mapping between a process variable (left, caller) and a parameter of the
     * called method (right, callee). Inbound maps are matched against the method's input
     * parameters and outbound maps against its outputs. If the called method was not resolved,
     * null is passed instead of a list. A repeat on either side is reported.
     */
    @Override
    protected boolean visitProcessVariableToActivityMethodVariableMap(boolean inbound,
                                                                      ProcessVariableToActivityMethodVariableMapType map)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (_activityMethodCallNode == null)
            throw new RDMAssertionException("_activityMethodCallNode == null");
        if (map == null)
            throw new RDMAssertionException("map == null");

        MappingAdaptor<ProcessVariableToActivityMethodVariableMapType> adaptor = 
             new MappingAdaptor<ProcessVariableToActivityMethodVariableMapType>() {
                 public Mapping makeMapping(final ProcessVariableToActivityMethodVariableMapType map) {
                     return new Mapping() {
                         public String getLHSName() { return map.getCaller(); }
                         public String getRHSName() { return map.getCallee(); }
                     };
                 }
             };
        // For inbound maps the node's output mappings fill the first of the two mapping-list slots
        // and the second is null. For outbound maps the input mappings fill the second slot and
        // the first is null. visitSubFlowCallMap uses the same slot pattern with reply and request
        // mappings.
        VariableMappingChecker<ProcessVariableToActivityMethodVariableMapType, VariableDefinitionType, ParameterDefinitionType>
                 checker = 
            new VariableMappingChecker<ProcessVariableToActivityMethodVariableMapType,
                                       VariableDefinitionType,
                                       ParameterDefinitionType>
                (_validationErrors, 
                 adaptor.makeMapping(map), 
                 (!inbound ? null : _activityMethodCallNode.getOutputParameterMappings()),
                 (inbound ? null : _activityMethodCallNode.getInputParameterMappings()),
                 adaptor, _flow.getProcessVariables(),
                 ((_activityMethodCallMethod == null)
                 ? null
                 : (inbound
                    ? _activityMethodCallMethod.getInputParameters()
                    : _activityMethodCallMethod.getOutputParameters())))
        {
            protected ValidationResult getTypeMismatch(String lhsName, String rhsName,
                                                       DataTypes lhsType,
                                                       DataTypes rhsType,
                                                       boolean isLhsArray, boolean isRhsArray)
                { return new ActivityMapTypeMismatch(_flow.getName(), _activityMethodCallNode.getName(),
                                                     _activityMethodCallNode.getActivityName(),
                                                     _activityMethodCallNode.getActivityMethodName(), lhsName, rhsName, lhsType,
                                                     rhsType, isLhsArray, isRhsArray); }
            protected ValidationResult getLHSNameMissing(String name)
                { return new ActivityMapMissingProcessVariableName(_flow.getName(), _activityMethodCallNode.getName(), name); }
            protected ValidationResult getLHSObjectNotFound(String name)
                { return new ProcessVariableReferencedByActivityMapNotFound(_flow.getName(), _activityMethodCallNode.getName(), name); }
            protected ValidationResult getLHSObjectNotUnique(String name)
                { return new ProcessVariableMappedMultipleTimesInActivityMap(_flow.getName(), _activityMethodCallNode.getName(), name); }
            protected ValidationResult getRHSNameMissing(String name)
                { return new ActivityMapMissingActivityMethodParameterName(_flow.getName(), _activityMethodCallNode.getName(), name); }
            protected ValidationResult getRHSObjectNotFound(String name)
                { return new ActivityMethodParameterReferencedByActivityMapNotFound(_flow.getName(), _activityMethodCallNode.getName(), _activityMethodCallNode.getActivityName(), _activityMethodCallNode.getActivityMethodName(), name); }
            protected ValidationResult getRHSObjectNotUnique(String name)
                { return new ActivityMethodParameterMappedMultipleTimesInActivityMap(_flow.getName(), _activityMethodCallNode.getName(), name); }
        };
        checker.check();
        return true;
    }

    /**
     * Checks that the node names an event that exists in the working set. For a non-empty event
     * name it adds a flow-to-event edge and reruns the flow/event cycle detection. A null node
     * name is an exception rather than a recorded result.
     */
    @Override
    protected boolean visitSubFlowCallNode(SubFlowCallNodeType node)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (node == null)
            throw new RDMAssertionException("node == null");

        final String nodeName = node.getName();
        if (nodeName == null)
            throw new RDMAssertionException("nodeName == null");

        // if _ws is null, checking whether the node refers to an existing Event is skipped;
        // else we need to define an ObjectHome object on the fly
        final String eventName = node.getEventName();
        ObjectHome<EventDefinition> eventExistenceHome = null;
        if (_ws != null)
        {
            eventExistenceHome = new ObjectHome<EventDefinition>()
                {
                    @Override
                    public Collection<EventDefinition> find()
                    {
                        return _ws.findEventByName(eventName);
                    }
                };
        }
        // With no working set the home is null; the event name is still passed so that a missing
        // name can be reported.
        Checker<EventDefinition> checker = new ExistenceChecker<EventDefinition>(_validationErrors, eventExistenceHome, eventName) {
                 protected ValidationResult getNameMissing(String name)
                     { return new SubFlowNodeMissingEventName(_flow.getName(), nodeName, name); }
                 protected ValidationResult getObjectNotFound(String name)
                     { return new EventDefinitionReferencedBySubFlowNodeNotFound(_flow.getName(), nodeName, name); }
             };
        checker.check();

        // Add an edge to the graph for static validation, this time in the direction of
        // the event that will be called by us.
        // A missing event name is reported above, not here.
        if (!Utilities.isEmpty(eventName))
        {
            // Add an edge from this flow to the called event
            addFlowToEventEdge(_flow.getName(), eventName);

            // Now track down any flow-event-flow cycles
            List<String> result = detectFlowEventCycles();
            if (result != null)
                _validationErrors.add(new CycleDetectedAcrossEventsAndFlows(result));
        }
        return true;
    }

    /**
     * Validates one mapping between a process variable (left, caller) and a parameter of the
     * called event's message (right, callee). Inbound maps are matched against the event's request
     * message and outbound maps against its reply message. If no event was resolved, message stays
     * null and the parameter list passed is null.
     */
    @Override
    protected boolean visitSubFlowCallMap(final boolean inbound, ProcessVariableToEventVariableMapType map)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (_subFlowCallNode == null)
            throw new RDMAssertionException("_subFlowCallNode == null");
        if (map == null)
            throw new RDMAssertionException("map == null");

        MappingAdaptor<ProcessVariableToEventVariableMapType> adaptor = 
             new MappingAdaptor<ProcessVariableToEventVariableMapType>() {
                 public Mapping makeMapping(final ProcessVariableToEventVariableMapType map) {
                     return new Mapping() {
                         public String getLHSName() { return map.getCaller(); }
                         public String getRHSName() { return map.getCallee(); }
                     };
                 }
             };
        MessageType message = null;
        if (_subFlowCallEvent != null)
            message = (inbound ? _subFlowCallEvent.getRequestMessage() : _subFlowCallEvent.getReplyMessage());
        VariableMappingChecker<ProcessVariableToEventVariableMapType, VariableDefinitionType, ParameterDefinitionType>
                 checker = new VariableMappingChecker<ProcessVariableToEventVariableMapType, VariableDefinitionType, ParameterDefinitionType>
                                                     (_validationErrors, adaptor.makeMapping(map),
                                                      (!inbound ? null : _subFlowCallNode.getReplyMappings()),
                                                      (inbound ? null : _subFlowCallNode.getRequestMappings()), adaptor, 
                                                      _flow.getProcessVariables(), 
                                                      (message == null ? null : message.getVariables()))
        {
            // Unlike the request and reply maps, this result keeps the left side first: the
            // process variable, then the event parameter.
            protected ValidationResult getTypeMismatch(String lhsName, String rhsName, DataTypes lhsType, DataTypes rhsType, boolean isLhsArray, boolean isRhsArray)
                { return new SubFlowMapTypeMismatch(_flow.getName(), _subFlowCallNode.getName(), _subFlowCallEvent.getName(), lhsName, rhsName, lhsType, rhsType, isLhsArray, isRhsArray); }
            protected ValidationResult getLHSNameMissing(String name) { return new SubFlowMapMissingProcessVariableName(_flow.getName(), _subFlowCallNode.getName(), name); }
            protected ValidationResult getLHSObjectNotFound(String name) { return new ProcessVariableReferencedBySubFlowMapNotFound(_flow.getName(), _subFlowCallNode.getName(), name); }
            protected ValidationResult getLHSObjectNotUnique(String name) { return new ProcessVariableMappedMultipleTimesInSubFlowMap(_flow.getName(), _subFlowCallNode.getName(), name); }
            protected ValidationResult getRHSNameMissing(String name) { return new SubFlowMapMissingEventParameterName(_flow.getName(), _subFlowCallNode.getName(), name); }
            protected ValidationResult getRHSObjectNotFound(String name) { return new EventParameterReferencedBySubFlowMapNotFound(_flow.getName(), _subFlowCallNode.getName(), _subFlowCallEvent.getName(), name); }
            protected ValidationResult getRHSObjectNotUnique(String name) { return new EventParameterMappedMultipleTimesInSubFlowMap(_flow.getName(), _subFlowCallNode.getName(), name); }
        };
        checker.check();
        return true;
    }

    /**
     * A reply node has no checks of its own; its mappings are checked in visitReplyMap, which
     * needs _replyNode set.
     */
    @Override
    protected boolean visitReplyNode(ReplyNodeType node)
    {
        return true;
    }
    
    /**
     * Left is the callee, a process variable; right is the caller, a parameter of the flow's event
     * reply message. There is no result for a repeated process variable, while a repeated event
     * parameter gets EventParameterMappedMultipleTimesInReplyMap. The parameter list is null when
     * no reply message was resolved for the flow.
     */
    @Override
    protected boolean visitReplyMap(EventVariableToProcessVariableMapType replyMap)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (_replyNode == null)
            throw new RDMAssertionException("_replyNode == null");
        if (replyMap == null)
            throw new RDMAssertionException("replyMap == null");

        MappingAdaptor<EventVariableToProcessVariableMapType> adaptor = 
             new MappingAdaptor<EventVariableToProcessVariableMapType>() {
                 public Mapping makeMapping(final EventVariableToProcessVariableMapType map) {
                     return new Mapping() {
                         public String getLHSName() { return map.getCallee(); }
                         public String getRHSName() { return map.getCaller(); }
                     };
                 }
             };
        VariableMappingChecker<EventVariableToProcessVariableMapType, VariableDefinitionType, ParameterDefinitionType>
                 checker = new VariableMappingChecker<EventVariableToProcessVariableMapType, VariableDefinitionType, ParameterDefinitionType>
                                                     (_validationErrors, adaptor.makeMapping(replyMap), 
                                                      null, _replyNode.getReplyMappings(), adaptor, 
                                                      _flow.getProcessVariables(), 
                                                      ((_flowEventReplyMessage == null ? null : _flowEventReplyMessage.getVariables())))
        {
            // As with the request map, the result lists the event side first and the
            // process-variable side second.
            protected ValidationResult getTypeMismatch(String lhsName, String rhsName, DataTypes lhsType, DataTypes rhsType, boolean isLhsArray, boolean isRhsArray)
                { return new ReplyMapTypeMismatch(_flow.getName(), _replyNode.getName(), _flow.getEventName(), rhsName, lhsName, rhsType, lhsType, isRhsArray, isLhsArray); }
            protected ValidationResult getLHSNameMissing(String name) { return new ReplyMapMissingProcessVariableName(_flow.getName(), _replyNode.getName(), name); }
            protected ValidationResult getLHSObjectNotFound(String name) { return new ProcessVariableReferencedByReplyMapNotFound(_flow.getName(), _replyNode.getName(), name); }
            protected ValidationResult getLHSObjectNotUnique(String name) { return null; }
            protected ValidationResult getRHSNameMissing(String name) { return new ReplyMapMissingEventParameterName(_flow.getName(), _replyNode.getName(), name); }
            protected ValidationResult getRHSObjectNotFound(String name) { return new EventParameterReferencedByReplyMapNotFound(_flow.getName(), _replyNode.getName(), _flow.getEventName(), name); }
            protected ValidationResult getRHSObjectNotUnique(String name) { return new EventParameterMappedMultipleTimesInReplyMap(_flow.getName(), _replyNode.getName(), name); }
        };
        checker.check();
        return true;
    }

    /**
     * Only the context fields are asserted; nothing about the node itself is recorded here.
     */
    @Override
    protected boolean visitAssignmentNode(AssignmentNodeType node)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (node == null)
            throw new RDMAssertionException("node == null");

        // The node's entries are validated in visitAssignmentNodeEntry.
        return true;
    }

    /**
     * Records a missing expression. Otherwise it checks the expression with the flow's code
     * checker, which exists only if visitFlow created one for this flow. Results name the flow and
     * the node. Always returns true.
     */
    @Override
    protected boolean visitCodeNode(CodeNodeType node)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (node == null)
            throw new RDMAssertionException("node == null");

        final String flowName = _flow.getName();
        final String nodeName = node.getName();

        if (Utilities.isEmpty(node.getExpression()))
            _validationErrors.add(new CodeNodeMissingExpression(flowName, nodeName, node.getExpression()));
        else if (_codeNodeChecker != null)
            _codeNodeChecker.check(nodeName, node.getExpression());
        return true;
    }
    
    /**
     * Checks that the target process variable exists in the current flow and that an expression is
     * present. Then it checks the expression against the target with the flow's assignment
     * checker. An entry without a target name gets only the name error, with no expression check,
     * so no second error follows from the missing target.
     */
    @Override
    protected boolean visitAssignmentNodeEntry(AssignmentNodeEntryType entry)
    {
        if (_flow == null)
            throw new RDMAssertionException("_flow == null");
        if (_assignmentNode == null)
            throw new RDMAssertionException("_assignmentNode == null");
        if (entry == null)
            throw new RDMAssertionException("entry == null");

        final String flowName = _flow.getName();
        final String nodeName = _assignmentNode.getName();

        // Check that the assigned process variable exists in the flow
        Checker<VariableDefinitionType> checker =
            new ExistenceChecker<VariableDefinitionType>(_validationErrors,
                                                         Checker.<VariableDefinitionType>makeObjectHome(_flow.getProcessVariables(), entry.getProcessVariableName()),
                                                         entry.getProcessVariableName()) {
                 protected ValidationResult getNameMissing(String name)
                     { return new AssignmentNodeEntryMissingProcessVariableName(flowName, nodeName, name); }
                 protected ValidationResult getObjectNotFound(String name)
                     { return new ProcessVariableReferencedByAssignmentNodeNotFound(flowName, nodeName, name); }
             };
        checker.check();

        // Only an empty expression is reported here; a present one is passed on to the checker
        // together with the node name and the target variable name.
        if (Utilities.isEmpty(entry.getExpr()))
            _validationErrors.add(new AssignmentNodeEntryMissingAssignmentExpression(flowName, nodeName, entry.getExpr()));
        else if (!Utilities.isEmpty(entry.getProcessVariableName()) &&
                 _assignmentChecker != null)
            _assignmentChecker.check(nodeName,
                                     entry.getProcessVariableName(),
                                     entry.getExpr());
        return true;
    }
}
