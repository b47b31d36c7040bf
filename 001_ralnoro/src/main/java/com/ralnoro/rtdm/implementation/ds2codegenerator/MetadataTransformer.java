/*
 * Makes deep copies of event, activity, flow and global-variable metadata, then rewrites names and
 * name references in each copy with DelimitedStringBuilder.delimit, leaving the inputs unchanged.
 * Each getModifiedCopy first round-trips the object through JAXB marshalling and unmarshalling,
 * using the single shared marshaller and unmarshaller. It then walks the copy's nested nodes,
 * mappings and parameters with the private modify and delimitName overloads. Node names and
 * transition destinations pass through the same delimit call, so references between nodes still
 * match after the rewrite. JAXB failures surface as RDMAssertionException.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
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
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.MessageType;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectMapType;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToActivityMethodVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToEventVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ReplyNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MetadataTransformer {
	/**
	 * This package is scanned by JAXBContext.newInstance, and every type passed to copy must
	 * belong to it or marshalling fails.
	 */
	private static final String _CONTEXT_PATH = "com.ralnoro.analytics.ph.common.jaxb";


	private final JAXBContext _jc;
	/**
	 * The marshaller and unmarshaller are created once and reused by every copy call. JAXB does
	 * not make them thread-safe, so concurrent calls on one transformer share them.
	 */
	private final Marshaller _marshaller;
	private final Unmarshaller _unmarshaller;

	public MetadataTransformer() {
		try {
			// A context failure becomes the unchecked RDMAssertionException, so construction
			// either yields a working transformer or throws.
			_jc = JAXBContext.newInstance(_CONTEXT_PATH);
			_unmarshaller = _jc.createUnmarshaller();
			_marshaller = _jc.createMarshaller();
		} catch (JAXBException ex) {
			throw new RDMAssertionException(ex);
		}
	}


	public EventDefinition getModifiedCopy(EventDefinition obj) {
		// The copy comes first, so every rename below changes only the copy and the caller's
		// object keeps its plain names.
		obj = (EventDefinition)copy(obj);
		delimitName(obj);
		// Both reply and request variables are renamed, so they match the delimited caller and
		// callee names in flow mappings.
		MessageType msg = obj.getReplyMessage();
		for (ParameterDefinitionType curObj : msg.getVariables())
			delimitName(curObj);
		msg = obj.getRequestMessage();
		for (ParameterDefinitionType curObj : msg.getVariables())
			delimitName(curObj);
		return obj;
	}

	public ActivityDefinition getModifiedCopy(ActivityDefinition obj) {
		ActivityFactory.Type.getType(obj);
		obj = (ActivityDefinition)copy(obj);
		delimitName(obj);
		for (ActivityMethodDefinitionType curObj : obj.getMethods()) 
			modify(curObj);
		return obj;
	}

	public FlowDefinition getModifiedCopy(FlowDefinition obj) {
		obj = (FlowDefinition)copy(obj);
		delimitName(obj);
		// The event reference is a separate field from the flow's own name and needs its own
		// delimit call to match the delimited event copy.
		obj.setEventName(DelimitedStringBuilder.delimit(obj.getEventName()));
		// Only the start node is null-checked; the node lists below are iterated directly.
		if (obj.getStartNode() != null)
			modify(obj.getStartNode());
		for (ActivityMethodCallNodeType curObj : obj.getActivityMethodCallNodes())
			modify(curObj);
		for (SubFlowCallNodeType curObj : obj.getSubFlowCallNodes())
			modify(curObj);
		for (AssignmentNodeType curObj : obj.getAssignmentNodes())
			modify(curObj);
		for (CodeNodeType curObj : obj.getCodeNodes())
			modify(curObj);
		for (ConcurrentWaitNodeType curObj : obj.getConcurrentWaitNodes())
			modify(curObj);		
		for (ReplyNodeType curObj : obj.getReplyNodes()) 
			modify(curObj);
		for (VariableDefinitionType curObj : obj.getProcessVariables()) 
			delimitName(curObj);
		for (GlobalVariableToProcessVariableMapType curObj : obj.getGlobalVariableToProcessVariableMappings())
			modify(curObj);
		for (EventVariableToProcessVariableMapType curObj : obj.getRequestMappings()) 
			modify(curObj);
		return obj;
	}
	
	public GlobalVariableDefinition getModifiedCopy(GlobalVariableDefinition obj) {
		obj = (GlobalVariableDefinition)copy(obj);
		delimitName(obj);
		obj.getValues();
		return obj;
	}


	/**
	 * Every NamedObjectType passes through here, so nodes, parameters, variables and definitions
	 * all share one naming rule.
	 */
	private void delimitName(NamedObjectType obj) {
		obj.setName(DelimitedStringBuilder.delimit(obj.getName()));
	}

	/**
	 * Both ends of the mapping are delimited, so each side matches the delimited names of the
	 * variables it connects.
	 */
	private void modify(NamedObjectMapType obj) {
		obj.setCallee(DelimitedStringBuilder.delimit(obj.getCallee()));
		obj.setCaller(DelimitedStringBuilder.delimit(obj.getCaller()));
	}

	private void modify(ActivityMethodCallNodeType obj) {
		// The cast selects the ForwardingNodeType overload, which renames the node and its
		// transition targets. Without the cast, the call would resolve back to this same overload
		// and recurse.
		modify((ForwardingNodeType)obj);
		obj.setActivityMethodName(DelimitedStringBuilder.delimit(obj.getActivityMethodName()));
		obj.setActivityName(DelimitedStringBuilder.delimit(obj.getActivityName()));
		for (ProcessVariableToActivityMethodVariableMapType curMapping : obj.getInputParameterMappings())
			modify(curMapping);
		for (ProcessVariableToActivityMethodVariableMapType curMapping : obj.getOutputParameterMappings())
			modify(curMapping);
	}

	private void modify(SubFlowCallNodeType obj) {
		modify((ForwardingNodeType)obj);
		obj.setEventName(DelimitedStringBuilder.delimit(obj.getEventName()));
		for (ProcessVariableToEventVariableMapType curMapping : obj.getReplyMappings())
			modify(curMapping);
		for (ProcessVariableToEventVariableMapType curMapping : obj.getRequestMappings())
			modify(curMapping);
	}
	
	/**
	 * Applies the same caller and callee rename as the NamedObjectMapType overload, for this
	 * mapping type.
	 */
	private void modify(ProcessVariableToEventVariableMapType obj) {
		obj.setCallee(DelimitedStringBuilder.delimit(obj.getCallee()));
		obj.setCaller(DelimitedStringBuilder.delimit(obj.getCaller()));
	}

	private void modify(AssignmentNodeType obj) {
		modify((ForwardingNodeType)obj);
		// Only the target process variable name of each assignment entry is delimited.
		for (AssignmentNodeEntryType curAssignment : obj.getAssignments()) 
			curAssignment.setProcessVariableName(DelimitedStringBuilder.delimit(curAssignment.getProcessVariableName()));
	}

	/**
	 * Code and concurrent-wait nodes get only the forwarding-node rename of their name and
	 * transitions.
	 */
	private void modify(CodeNodeType obj) {
		modify((ForwardingNodeType)obj);
	}
	
	private void modify(ConcurrentWaitNodeType obj) {
		modify((ForwardingNodeType)obj);
	}


	private void modify(ForwardingNodeType obj) {
		delimitName(obj);
		// Destinations go through the same delimit as node names; otherwise transitions would name
		// nodes that no longer exist under those names.
		for (TransitionType curTr : obj.getTransitions())
			curTr.setDestinationNodeName(DelimitedStringBuilder.delimit(curTr.getDestinationNodeName()));
	}

	/**
	 * Parameters in both directions are delimited, so the delimited activity-call mappings still
	 * refer to them by matching names.
	 */
	private void modify(ActivityMethodDefinitionType obj) {
		delimitName(obj);
		for (ParameterDefinitionType curParam : obj.getInputParameters())
			delimitName(curParam);
		for (ParameterDefinitionType curParam : obj.getOutputParameters())
			delimitName(curParam);
	}

	/**
	 * Unlike getModifiedCopy, this public method renames the given reply node in place without
	 * copying it.
	 */
	public void modify(ReplyNodeType obj) {
		delimitName(obj);
		for (EventVariableToProcessVariableMapType curObj : obj.getReplyMappings())
			modify(curObj);
	}

	/**
	 * Deep-copies the object by marshalling it to an in-memory byte array and unmarshalling it
	 * back into a fresh object graph. The cast assumes the root is a ManagedObjectType, and any
	 * JAXB failure becomes RDMAssertionException.
	 */
	private ManagedObjectType copy(ManagedObjectType obj) {
		try {
			ByteArrayOutputStream ostrm = new ByteArrayOutputStream();
			_marshaller.marshal(obj, ostrm);
			ByteArrayInputStream istrm = new ByteArrayInputStream(ostrm.toByteArray());
			return (ManagedObjectType)_unmarshaller.unmarshal(istrm);
		} catch (JAXBException ex) {
			throw new RDMAssertionException(ex);
		}			
	}
}
