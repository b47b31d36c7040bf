/*
 * Generates DS2 package source for one event and its optional flow, appending all text to the
 * StringBuilder passed to the constructor. Either translate overload calls initialize, which
 * builds the parameter, process-variable and node-variable lists. It then writes, in order: the
 * prologue with declarations, two constructors, one method per code node and per activity method
 * call node, onDS2Event, the onMidtierEvent wrapper and the epilogue. The onDS2Event body holds
 * one labelled block per node, linked by goto transitions. The fields set by initialize are shared
 * by every write method, so they must be set before any of them runs. With a null flow a stub
 * package is written, with constructor and onDS2Event headers but empty bodies.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.toDS2.OperatorMapping;
import com.ralnoro.analytics.ph.common.exp.toDS2.SASDS_to_DS2Translator;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeEntryType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ConcurrentWaitNodeType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.analytics.ph.common.jaxb.ReplyNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.activity.ExecutableActivity;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.engine.GlobalVariable;
import com.ralnoro.rtdm.implementation.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps per-translation state in its fields, so each translate call overwrites what the previous
 * call set.
 */
public class DS2FlowEmitter extends DS2Emitter {
	/**
	 * Wraps the working set given to the constructor and answers lookups of flows, events,
	 * activities and activity types by name.
	 */
	protected final MetadataWrapper		    _metadata;
	/**
	 * Used only by translate(FlowDefinition, EventDefinition); the by-name overload emits the
	 * stored metadata unchanged.
	 */
	private MetadataTransformer _transformer;

	protected EventDefinition          _event;
	protected FlowDefinition           _flow;
	protected InputParameterList       _inputParameters;
	protected OutputParameterList      _midtierOutputParameters;
	/**
	 * Must contain a parameter whose original name is "_context", because
	 * getDS2EventFunctionContextVarName dereferences the lookup result without a check.
	 */
	protected OutputParameterList      _ds2OutputParameters;
	protected ProcessVariableList      _processVariables;
	protected NodeVariableList         _nodeVariables;
	/**
	 * Built from _processVariables in initialize and passed to every expression translation, so
	 * process variable names resolve with their types and array flags.
	 */
	protected SymbolTable			   _pvSymbolTable;
	/**
	 * Shares the same output builder, so the general IO node code it writes lands inline inside
	 * the node method header and block end written here.
	 */
	protected final GIOMethodCallNodeEmitter  _gioMethodCallNodeEmitter;
	/**
	 * One translator instance serves every expression and statement this emitter translates.
	 */
	protected final SASDS_to_DS2Translator    _expressionTranslator = new SASDS_to_DS2Translator(SASDS_to_DS2Translator.UseContext.YES);

	/**
	 * Each entry's isConstructedInAllFlows and deleteAndRecreate flags decide how it is declared
	 * in the prologue. They also decide whether the constructors build it or take it as a
	 * parameter, and whether onDS2Event re-creates it on every call.
	 */
	protected static final PackageVariableForFlows[] _packageVariables = { 
		DS2Constants.PKGVAR_LOGGER,
		DS2Constants.PKGVAR_GLOBALS,
		DS2Constants.PKGVAR_SQLSTMT_CACHE,
		DS2Constants.PKGVAR_DATETIME_UTILITIES,
		DS2Constants.PKGVAR_UTILITIES,
		DS2Constants.PKGVAR_PKG_UTILITIES
	};
	
	public DS2FlowEmitter(StringBuilder out, WorkingSet input) {
		super(out);
		_metadata = new MetadataWrapper(input);
		_gioMethodCallNodeEmitter = new GIOMethodCallNodeEmitter(out);
		_transformer = new MetadataTransformer();
	}

	/**
	 * Copies metadata out of a live cache into a new in-memory working set, so an emitter can be
	 * built from it; each cached flow contributes both its flow and its event definition.
	 */
	public static WorkingSet cacheToWorkingSet(Cache cache) {
		WorkingSet retVal = new InMemoryWorkingSet("Cache copy for DS2FlowEmitter");

		for (ExecutableActivity curObj : cache.getActivities()) {
			retVal.addActivity(curObj.getMetadata());
		}
		
		for (FlowExecutionInterface curObj : cache.getFlows()) {
			retVal.addFlow(curObj.getFlowMetadata());
			retVal.addEvent(curObj.getEventMetadata());
		}
	
		for (GlobalVariable curObj : cache.getGlobalVariables()) {
			retVal.addGlobalVariable(curObj.getMetadata());
		}

		for (Resource curObj : cache.getResources()) {
			retVal.addSystemResource(curObj.getMetadata());
		}

		return retVal;
	}

	/**
	 * Must run before any write method. _pvSymbolTable is built last because it is derived from
	 * _processVariables.
	 */
	protected void initialize(EventDefinition event, FlowDefinition flow) {
		_event   = event;
		_flow    = flow;

		_inputParameters          = new InputParameterList(event, flow);
		_midtierOutputParameters  = new OutputParameterList(event, ParameterEncodingType.Midtier_DS2);
		_ds2OutputParameters      = new OutputParameterList(event, ParameterEncodingType.DS2_DS2);
		_processVariables         = new ProcessVariableList(event, flow);
		_nodeVariables            = new NodeVariableList(event, flow, _metadata);
		_pvSymbolTable = processVariablesToSymbolTable(_processVariables);
	}

	/**
	 * Names are undelimited first so the translator sees plain names; the type and array flag come
	 * from each item's RTDM type mapping.
	 */
	private static SymbolTable processVariablesToSymbolTable(ProcessVariableList pvList) {
		SymbolTable retVal = new SymbolTable();
		for (ProcessVariableList.Item curItem : pvList) {
			DataTypeMapping.RTDMType rtdmType = curItem._typeMapping.getRTDMType();
			String varName = DelimitedStringBuilder.unDelimit(curItem._processVarName);
			retVal.put(new Variable(varName, rtdmType._type, rtdmType._isArray));
		}
		return retVal;
	}
	
	/**
	 * The flow is found through the event name and neither definition passes through the metadata
	 * transformer.
	 */
	public void translate(String eventName) {
		FlowDefinition  flow  = _metadata.getFlowByEventName(eventName);
		EventDefinition event = _metadata.getEvent(eventName);
		translateWithoutMetadataTransform(flow, event);
	}

	/**
	 * Only a non-null flow is copied, while the event is always handed to the transformer, so a
	 * null flow still yields a stub package for a transformed event.
	 */
	public void translate(FlowDefinition flow, EventDefinition event) {
		if (null != flow) {
			flow = _transformer.getModifiedCopy(flow);
		}
		event = _transformer.getModifiedCopy(event);
		translateWithoutMetadataTransform(flow, event);
	}	
	
	/**
	 * Concurrency validation runs only when there is a flow; a stub package skips it along with
	 * every node method.
	 */
	protected void translateWithoutMetadataTransform(FlowDefinition flow, EventDefinition event) {
		initialize(event, flow);			

		if (null != _flow) {
			ConcurrencyValidator concurrencyValidator = new ConcurrencyValidator(flow);
			concurrencyValidator.validate();
		}

		writePackagePrologue();
		writeCtors();

		if (flow != null) {
			for (CodeNodeType curNode : flow.getCodeNodes()) {
				writeNewline();
				writeCodeNodeMethod(curNode);
			}

			for (ActivityMethodCallNodeType curNode : flow.getActivityMethodCallNodes()) {
				writeNewline();
				writeActivityMethodCallNodeMethod(curNode);
			}
		}

		writeDS2EventMethod();
		writeMidtierEventMethod();
		writePackageEpilogue();
	}


	/**
	 * The default constructor constructs each package variable that is not shared by all flows,
	 * while the reference constructor receives it as a parameter. Both pass those variable names
	 * on to the node variable constructors. Example: with one such entry, the reference
	 * constructor declares one parameter and both constructors pass a one-name list to the node
	 * variables.
	 */
	private void writeCtors() {
		//Default ctor
		writeNewline();
		writeMethodHeader(_event.getName());
		if (null != _flow) {
			List<String> ctorCallArgs = new ArrayList<String>();
			for (PackageVariableForFlows curPkgVar : _packageVariables) {
				if (!curPkgVar.isConstructedInAllFlows()) {
					writeLine(curPkgVar.getInitializationViaCtor(Collections.<String>emptyList(),true));
					writeNewline();
					ctorCallArgs.add(curPkgVar.getVarName());
				}
			}

			writeLines(_nodeVariables.getInitializationViaCtor(ctorCallArgs));
		}

		writeBlockEnd();

		//Reference ctor
		writeNewline();
		// Computed whether or not a flow exists, so a stub package's reference constructor has the
		// same parameter list as a flow package's.
		List<String> ctorParamDeclarations = new ArrayList<String>();
		for (PackageVariableForFlows curPkgVar : _packageVariables) {
			if (!curPkgVar.isConstructedInAllFlows()) {
				ctorParamDeclarations.add(curPkgVar.getParameterDeclaration());
			}
		}
		writeMethodHeader(_event.getName(), ctorParamDeclarations);
		if (null != _flow) {
			List<String> ctorCallArgs = new ArrayList<String>();
			for (PackageVariableForFlows curPkgVar : _packageVariables) {
				if (!curPkgVar.isConstructedInAllFlows()) {
					writeLine(curPkgVar.getInitializationViaReference());
					writeNewline();
					ctorCallArgs.add(curPkgVar.getVarName());
				}
			}

			writeLines(_nodeVariables.getInitializationViaCtor(ctorCallArgs));
		}

		writeBlockEnd();	
	}

	private void writeDS2EventMethod() {
		writeNewline();
		if (null != _flow) {
			writeNamedObjectComment(_flow, "Flow", "DS2 Event function");
		}

		List<String> declarations = new ArrayList<String>();
		// Inputs come before outputs here; writeDS2EventMethodCall and
		// writeDS2EventMethodCall(SubFlowCallNodeType, EventDefinition) both build their argument
		// lists in this same order.
		declarations.addAll(_inputParameters.getDeclarations(ParameterEncodingType.DS2_DS2));
		declarations.addAll(_ds2OutputParameters.getDeclarations(ParameterEncodingType.DS2_DS2));
		writeNewline();
		writeMethodHeader("onDS2Event", declarations);

		if (null != _flow) {
			writeDS2EventMethodBody(declarations);
		}

		writeBlockEnd();
	}

	/**
	 * The generated body resets the logger held in _GBC and re-creates per-call package variables.
	 * It copies request and global values into process variables, jumps to the start node and
	 * emits every node block. The shared exit section ends it.
	 */
	private void writeDS2EventMethodBody(List<String> declarations) {
		writeNewline();
		writeLog(LogLevel.Trace, "Executing " + _event.getName() + "." + "onDS2Event" + " with request values: ", _inputParameters, ParameterEncodingType.DS2_DS2);

		//Garbage collector		
		writeNewline();
		writeComment("Delete Garbage Collector variable if not null");
		writeNewline();
		writeIfBegin(OperatorMapping.getMapping(43) + getMethodCall(null, "null", new String[]{"_GBC"}));
		writeStatement("_GBC.delete()");
		writeNewline();
		writeComment("Instantiate Garbage Collector variable");
		writeAssignment("_GBC", "_NEW_ [this] logger()");
	
		writeNewline();
		writeNewline();
		writeComment("Delete Garbage Collector variable if not null");
		writeNewline();
		writeIfBegin(OperatorMapping.getMapping(43) + getMethodCall(null, "null", new String[]{"_GBC"}));
		writeStatement("_GBC.delete()");
		writeNewline();
		writeComment("Instantiate Garbage Collector variable");
		writeAssignment("_GBC", "_NEW_ [this] logger()");

		writeNewline();
		writeComment("Re-create utility package variables");
		// Only entries flagged deleteAndRecreate are rebuilt here; the prologue declared exactly
		// these without a constructor.
		for (PackageVariableForFlows curPkgVar : _packageVariables) {
			if (curPkgVar.deleteAndRecreate()) {
				writeLine(curPkgVar.getInitializationViaCtor(Collections.<String>emptyList()));
			}
		}
		
		//Copy request parameters and other initialization
		writeNewline();
		// Request values are copied first, then unmapped process variables get initial values, and
		// global variables are assigned after both.
		writeLines(_inputParameters.getAssignmentsToNativeVariables(), "Assign event request variables to process variables");
		writeLines(_processVariables.getInitializationsForUnmappedItems(), "Set initial values for process variables not mapped to an event request variable");

		//Assign global variables to process variables
		List<String> outputLines = new ArrayList<String>();
		// In each mapping the callee names a process variable, which getItem must find, and the
		// caller names the global variable whose value is copied with package scope.
		for (GlobalVariableToProcessVariableMapType curMapping : _flow.getGlobalVariableToProcessVariableMappings()) {
			ProcessVariableList.Item pvItem = _processVariables.getItem(curMapping.getCallee());
			outputLines.add(pvItem._typeMapping.getCopyAssignment(pvItem._processVarName, getGlobalVariableValue(curMapping.getCaller()), DataTypeMapping.Scope.PACKAGE));
		}

		writeLines(outputLines, "Assign global variables to process variables");

		writeNewline();
		
		//Start node
		writeComment("Call Start Node function");

		// The goto jumps to the start node's labelled block. The remaining blocks follow grouped
		// by node kind, and movement between them comes from the transitions written by
		// writeNodeBlockCode.
		writeGotoNodeBlock(_flow.getStartNode().getName());
		writeStartNodeBlock(_flow.getStartNode());

		//Node blocks
		for (ActivityMethodCallNodeType curNode : _flow.getActivityMethodCallNodes()) {
			writeActivityMethodCallNodeBlock(curNode);
		}

		for (SubFlowCallNodeType curNode : _flow.getSubFlowCallNodes()) {
			writeSubFlowCallNodeBlock(curNode);
		}

		for (AssignmentNodeType curNode : _flow.getAssignmentNodes()) {
			writeAssignmentNodeBlock(curNode);
		}

		for (CodeNodeType curNode : _flow.getCodeNodes()) {
			writeCodeNodeBlock(curNode);
		}

		for (ConcurrentWaitNodeType curNode : _flow.getConcurrentWaitNodes()) {
			writeConcurrentWaitNodeBlock(curNode);
		}

		for (ReplyNodeType curNode : _flow.getReplyNodes()) {
			writeReplyNodeBlock(curNode);
		}

		writeNewline();
		// Label for the exit section, which logs reply values and deletes and clears the logger.
		writeLine("functionExit:");

		writeNewline();
		writeLog(LogLevel.Trace, "Finished Executing " + _event.getName() + "." + "onDS2Event" + " with reply values: ", _ds2OutputParameters, ParameterEncodingType.DS2_DS2);

		//Garbage collector
		writeNewline();
		writeComment("Delete Garbage Collector variable");
		writeStatement("_GBC.delete()");
		writeAssignment("_GBC", "NULL");
		writeNewline();
	}

	/**
	 * Decodes the mid-tier parameters into native variables and builds the composite context. It
	 * then calls onDS2Event in this same package and encodes the reply values back.
	 */
	protected void writeMidtierEventMethod() {
		//Nothing to emit for a stub package without a flow.
		if (null == _flow) {
			return;
		}

		writeNewline();
		writeNamedObjectComment(_flow, "Flow", "Mid-tier Event function");

		writeNewline();
		// The mid-tier header lists inputs first and outputs second, appended to the list returned
		// for the inputs.
		List<String> parameterDeclarations = _inputParameters.getDeclarations(ParameterEncodingType.Midtier_DS2);
		parameterDeclarations.addAll(_midtierOutputParameters.getDeclarations(ParameterEncodingType.Midtier_DS2));

		writeMethodHeader("onMidtierEvent", parameterDeclarations);

		//Declare all reply variables that need encoding
		writeLines(_midtierOutputParameters.getNativeVariableDeclarations(ParameterEncodingType.Midtier_DS2), "Declarations for reply variables requiring encoding");

		// The local context variable takes the native name of the "_context" parameter, so
		// writeDS2EventMethodCall passes it to onDS2Event by that name.
		String compositeCxtVarName = getDS2EventFunctionContextVarName();
		writeNewline();
		writeDeclaration(DataTypeMapping.TAP_CONTEXT, compositeCxtVarName);

		writeNewline(2);
		writeLog(LogLevel.Trace, "Executing " + _event.getName() + "." + "onMidtierEvent" + " with request values: ", _inputParameters, ParameterEncodingType.Midtier_DS2);

		List outputLines = _inputParameters.getDecodeStatements(ParameterEncodingType.Midtier_DS2);
		outputLines.addAll(_midtierOutputParameters.getDecodeStatements(ParameterEncodingType.Midtier_DS2));
		writeLines(outputLines, "Decode event request variables and true in/out parameters.");

		// Both lookups must succeed; a missing "inContext" or "outContext" fails when their native
		// references are read below.
		AbstractParameter  inCxtParam  = _midtierOutputParameters.findByOriginalName("inContext");
		AbstractParameter  outCxtParam = _midtierOutputParameters.findByOriginalName("outContext");

		writeNewline();
		// outContext is initialized from inContext before the composite context is constructed
		// from the two of them.
		writeMethodCall(outCxtParam.getNativeVariableReference(), "initialize", new String[] { inCxtParam.getNativeVariableReference() });

		writeNewline();
		java.util.List<String> args = new java.util.ArrayList<String>();
		args.add(inCxtParam.getNativeVariableReference());
		args.add(outCxtParam.getNativeVariableReference());
		writeStatement(compositeCxtVarName + " = " + DataTypeMapping.getCtorCall("tap_context", DataTypeMapping.Scope.LOCAL, args));

		writeNewline(2);
		// The call follows decoding, and encoding follows the call, so the reply values the call
		// sets are the ones encoded.
		writeDS2EventMethodCall();
	
		writeLines(_midtierOutputParameters.getEncodeStatements(ParameterEncodingType.Midtier_DS2), "Encode event reply variables");

		//Log
		writeNewline();
		writeLog(LogLevel.Trace, "Finished Executing " + _event.getName() + "." + "onMidtierEvent" + " with reply values: ", _midtierOutputParameters, ParameterEncodingType.Midtier_DS2);

		//Function footer
		writeBlockEnd();
	}

	/**
	 * For a flow, writes the header comment, then the package variable, process variable and node
	 * variable declarations. A stub gets only its header comment, the package definition and the
	 * logger declaration.
	 */
	protected void writePackagePrologue() {
		StringBuffer buf = new StringBuffer();
		if (null != _flow) {
			buf.append("SAS Decision Services Flow to "  + getLanguage() + " code generator");
			emitCreationTime(buf);
			buf.append("\nFlow:  " + _flow.getName());
			buf.append("\nEvent: " + _event.getName());

		} else {
			buf.append("\nStub package for Event: " + _event.getName());
		}

		writeComment(buf.toString());


		writePackageDefinitionBegin(_event.getName(), PackageLocation.EVENT);

		indent();

		if (null != _flow) {
			for (PackageVariableForFlows curPkgVar : _packageVariables) {
				writeNewline();
				// CTOR is used only when the variable is shared by all flows and not re-created
				// per call. For example, an entry with isConstructedInAllFlows true and
				// deleteAndRecreate true gets NO_CTOR and is built in onDS2Event instead.
				DataTypeMapping.DeclarationSyntax useCtor = (curPkgVar.isConstructedInAllFlows() && (!curPkgVar.deleteAndRecreate())) ?
				                                             DataTypeMapping.DeclarationSyntax.CTOR : DataTypeMapping.DeclarationSyntax.NO_CTOR;
				writeComment(curPkgVar.getComment());
				writeLine(curPkgVar.getDeclaration(useCtor));
			}

			writeLines(_processVariables.getDeclarations(), "Process variables");
			writeLines(_nodeVariables.getDeclarations(), "Sub-flow and Activity method call node variables");
		}

		//Garbage collector
		writeNewline();
		writeComment("Declare Garbage Collector package variable");
		// Declared for stub packages too, since it sits outside the flow check.
		writeStatement("DCL PACKAGE logger _GBC");
		writeNewline();
	}

	/**
	 * The start node has no call of its own; it logs, then updates its hit counter and emits its
	 * transitions.
	 */
	protected void writeStartNodeBlock(ForwardingNodeType node) {
		writeNodeBlockBegin(node, "Start node");
		writeNewline();
		writeLog(LogLevel.Trace, "Executing Start Node.");
		writeNodeBlockCode(node);
		writeNodeBlockEnd();
	}

	/**
	 * Calls the node's own method, passing the composite context variable, then updates the hit
	 * counter and follows transitions.
	 */
	protected void writeActivityMethodCallNodeBlock(ActivityMethodCallNodeType node) {
		writeNodeBlockBegin(node, "Activity Method Call node");
		writeMethodCall(null, DS2Constants.getNodeFunctionName(node.getName()), new String[] { getDS2EventFunctionContextVarName() } );
		writeNodeBlockCode(node);
		writeNodeBlockEnd();

	}

	/**
	 * Each node method takes a tap_context as _context. Activities of type GeneralIO are written
	 * by the general IO emitter; all other types use the standard path.
	 */
	protected void writeActivityMethodCallNodeMethod(ActivityMethodCallNodeType node) {
		writeNewline();
		writeNamedObjectComment(node, "Activity Method Call node", "Method");

		writeMethodHeader(DS2Constants.getNodeFunctionName(node.getName()), new String[] { "PACKAGE " + getPackageName("tap_context", PackageLocation.DEFAULT) + " " + "_context" });

		String actName = node.getActivityName();
		ActivityDefinition activity = _metadata.getActivity(actName);
		ActivityFactory.Type  actType = _metadata.getActivityType(node.getActivityName());
		if (actType == ActivityFactory.Type.GeneralIO) {
			writeGIOMethodCallNodeMethodCode(node, activity);
		}
		else {
			writeStandardMethodCallNodeMethodCode(node, activity);
		}
			
		writeBlockEnd();
	}

	private void writeGIOMethodCallNodeMethodCode(ActivityMethodCallNodeType node, ActivityDefinition actDef) {
		_gioMethodCallNodeEmitter.writeMethod(node, actDef, _pvSymbolTable);
	}

	/**
	 * Sets each node property on _context, then calls the activity method on the node's package
	 * variable. Arguments list input mappings first, then output mappings, each followed by an
	 * inline comment naming its event variable. Example: inputs a and b with output c give
	 * arguments in the order a, b, c.
	 */
	private void writeStandardMethodCallNodeMethodCode(ActivityMethodCallNodeType node, ActivityDefinition actDef) {
		String actName = node.getActivityName();
		String methodName = node.getActivityMethodName();
		ActivityMethodDefinitionType method = getMethod(actDef, methodName);
		String packageVarName = _nodeVariables.getPackageVariableName(node.getName());
		java.util.List<String> methodArgs = new java.util.ArrayList<String>();

		ProcessVariableList pvInputs  = new ProcessVariableList(method.getInputParameters(),  node.getInputParameterMappings());
		ProcessVariableList pvOutputs = new ProcessVariableList(method.getOutputParameters(), node.getOutputParameterMappings());

		if (!node.getProperties().isEmpty()) {
			writeNewline();
			writeComment("Context - properties");
			for (PropertyType curProp : node.getProperties()) {
				String curName = curProp.getName();
				String curVal  = curProp.getValue();
				writeMethodCall("_context", "propertySet", new String[] { squote(curName), squote(curVal) });
			}
		}

		for (ProcessVariableList.Item curItem : pvInputs) {
			methodArgs.add(curItem.getNativeVariableReference() + getInlineComment("=> " + curItem._eventVarName));
		}

		for (ProcessVariableList.Item curItem : pvOutputs) {
			methodArgs.add(curItem.getNativeVariableReference() + getInlineComment("=> " + curItem._eventVarName));
		}

		writeNewline();
		writeLog(LogLevel.Trace, "Executing Activity: " + actName + "." + methodName + " with input values: ",  pvInputs);

		writeNewline();
		writeMethodCall(packageVarName, methodName, methodArgs);

		writeNewline();
		writeLog(LogLevel.Trace, "Returned from Activity: " + actName + "." + methodName + " with output values: ",  pvOutputs);
	}

	/**
	 * Calls the sub-flow's onDS2Event through the node's package variable, then updates the hit
	 * counter and follows transitions.
	 */
	protected void writeSubFlowCallNodeBlock(SubFlowCallNodeType node) {
		writeNodeBlockBegin(node, "Sub-Flow Call node");

		String eventName   =  node.getEventName();
		EventDefinition event =  _metadata.getEvent(eventName);

		writeComment("Event = \"" + eventName + "\"");
		writeDS2EventMethodCall(node, event);
		writeNodeBlockCode(node);

		writeNodeBlockEnd();
	}

	/**
	 * Argument order follows the called event's request variables, then its reply variables, then
	 * the context, matching the header writeDS2EventMethod emits for that event. Example: request
	 * x and reply y give the caller names mapped to x and y, followed by the context variable.
	 */
	protected void writeDS2EventMethodCall(SubFlowCallNodeType node, EventDefinition event) {
		String packageVarName = _nodeVariables.getPackageVariableName(node.getName());
		List<String> paramNames = new ArrayList<String>();
		for (ParameterDefinitionType curParam : event.getRequestMessage().getVariables()) {
			String curName = DS2Emitter.findCallerForCallee(node.getRequestMappings(), curParam.getName());
			paramNames.add(curName);
		}

		for (ParameterDefinitionType curParam : event.getReplyMessage().getVariables()) {
			String curName = DS2Emitter.findCallerForCallee(node.getReplyMappings(), curParam.getName());
			paramNames.add(curName);
		}

		paramNames.add(getDS2EventFunctionContextVarName());

		writeNewline();
		writeMethodCall(packageVarName, "onDS2Event", paramNames);
	}

	/**
	 * Parameters that need encoding are passed as their decoded native variables; all others are
	 * passed straight through under their mid-tier parameter names.
	 */
	protected void writeDS2EventMethodCall() {
		List<AbstractParameter> allParameters = new java.util.ArrayList<AbstractParameter>();
		allParameters.addAll(_inputParameters._contents);
		allParameters.addAll(_ds2OutputParameters._contents);

		List<String> finalParams = new java.util.ArrayList<String>();
		for (AbstractParameter curParam : allParameters) {
			if (curParam._typeMapping.requiresEncoding()) {
				finalParams.add(curParam.getNativeVariableReference());
			}
			else {
				finalParams.add(curParam.getParameterName(ParameterEncodingType.Midtier_DS2));
			}
		}

		writeMethodCall(null,  "onDS2Event", finalParams);
	}

	/**
	 * Each entry is rewritten as a statement of the form "name = expr;" and translated with the
	 * process variable symbol table before transitions are added.
	 */
	protected void writeAssignmentNodeBlock(AssignmentNodeType node) {
		writeNodeBlockBegin(node, "Assignment node");
		for (AssignmentNodeEntryType curAssignment : node.getAssignments()) {
			String varName = DelimitedStringBuilder.unDelimit(curAssignment.getProcessVariableName());
			String sasdsCode = varName + " = " + curAssignment.getExpr() + ";";
			writeLine(translateSASDSCode(null, sasdsCode, true, false, _pvSymbolTable));
		}
		writeNodeBlockCode(node);
		writeNodeBlockEnd();
	}
	
	/**
	 * Passes the literal "_context" to the node method, whereas activity method call blocks pass
	 * the composite context variable's name.
	 */
	protected void writeCodeNodeBlock(CodeNodeType node) {
		writeNodeBlockBegin(node, "Code node");
		writeMethodCall(null, DS2Constants.getNodeFunctionName(node.getName()),  new String[] { "_context" } );
		writeNodeBlockCode(node);
		writeNodeBlockEnd();
	}

	/**
	 * The node's expression is translated as a statement with the code node flag set.
	 */
	protected void writeCodeNodeMethod(CodeNodeType node) {
		writeNewline();
		writeNamedObjectComment(node, "Code node", "Method");

		writeMethodHeader(DS2Constants.getNodeFunctionName(node.getName()), new String[] { "PACKAGE " + getPackageName("tap_context", PackageLocation.DEFAULT) + " " + "_context" });

		String sasDSCode = translateSASDSCode(null, node.getExpression(), true, true, _pvSymbolTable);
		writeLine(sasDSCode);

		writeBlockEnd();
	}

	protected void writeConcurrentWaitNodeBlock(ConcurrentWaitNodeType node) {
		writeNodeBlockBegin(node, "Concurrent Wait node");
		writeNodeBlockCode(node);
		writeNodeBlockEnd();
	}

	/**
	 * Each reply mapping's caller names an event reply variable whose native variable receives the
	 * callee value; an unknown name stops generation with a NullPointerException.
	 */
	protected void writeReplyNodeBlock(ReplyNodeType node) {
		writeNodeBlockBegin(node, "Reply node");
		writeNodeHitCountUpdate(node.getName());
		writeNewline();
		writeLog(LogLevel.Trace, "Executing Reply Node.");

		java.util.List<String> parms = new java.util.ArrayList<String>();
 
		for (EventVariableToProcessVariableMapType curMapping : node.getReplyMappings()) {
			String eventReplyVarName = curMapping.getCaller();
			AbstractParameter param = _ds2OutputParameters.findByOriginalName(eventReplyVarName);
			if (null == param) {
				throw new NullPointerException("Output parameter for event variable \"" + eventReplyVarName + "\" not found");
			}
			writeAssignment(param._nativeVarName, curMapping.getCallee());

	
			parms.add(param._nativeVarName);
		}

		writeNodeBlockEnd();
	}

	/**
	 * Each rule is translated as a boolean expression without its trailing semicolon, and the
	 * rules after the first are chained with ELSE, so the first true rule wins. Example: rules r1
	 * and r2 give IF r1, goto A, ELSE IF r2, goto B. A node without transitions gets only its hit
	 * counter update.
	 */
	protected void writeNodeBlockCode(ForwardingNodeType node) {

		writeNodeHitCountUpdate(node.getName());
		writeNewline();
		writeComment("Transitions");

		if (node.isSetTransitions() && !node.getTransitions().isEmpty()) {
			int curCount = 1;
			writeNewline();
			for (TransitionType curTransition : node.getTransitions()) {
				if (curCount != 1) {
					write("ELSE ");
				}
				writeIfBegin(translateSASDSCode(ParseTreeType.BOOL, curTransition.getRule(), false, false, _pvSymbolTable));
				writeBlockBegin();
				writeGotoNodeBlock(curTransition.getDestinationNodeName());
				writeBlockEnd();
				curCount++;
			}
		}
	}

	/**
	 * Throws NullPointerException if the DS2 output parameters lack "_context".
	 */
	protected String getDS2EventFunctionContextVarName() {
		AbstractParameter compositeCxtParam = _ds2OutputParameters.findByOriginalName("_context");
		return compositeCxtParam.getNativeVariableReference();
	}

	/**
	 * Counters are keyed by flow name and node name, so this needs a non-null _flow.
	 */
	private void writeNodeHitCountUpdate(String nodeName) {
		writeNewline();
		writeComment("Hit Counters");
		writeMethodCall(getDS2EventFunctionContextVarName(), "hitCountersAdd", new String[] { squote(_flow.getName()), squote(nodeName) } );
	}

	private String translateSASDSCode(ParseTreeType expectedType, String sasdsCode, boolean isStatement, boolean isCodeNode, SymbolTable pvSymbolTable) {
		return translateSASDSCode(expectedType, sasdsCode, isStatement, isCodeNode, pvSymbolTable, _expressionTranslator);
	}

	//Appends a missing semicolon before translating and strips it again for expressions
	public static String translateSASDSCode(ParseTreeType expectedType, String sasdsCode, boolean isStatement, boolean isCodeNode, SymbolTable pvSymbolTable, SASDS_to_DS2Translator translator) {
		boolean semiAdded = false;
		if (!sasdsCode.endsWith(";")) {
			sasdsCode += ";";
			semiAdded = true;
		}

		// Example: the expression x > 1 is translated as x > 1; and, when isStatement is false,
		// cut back at its last semicolon. Input that already ends with a semicolon is never
		// trimmed.
		String retVal = translator.translate(expectedType, sasdsCode, isCodeNode, pvSymbolTable);
		if ((!isStatement) && semiAdded) {
			retVal = retVal.substring(0, retVal.lastIndexOf(";"));
		}
		return retVal;		
	}
}
