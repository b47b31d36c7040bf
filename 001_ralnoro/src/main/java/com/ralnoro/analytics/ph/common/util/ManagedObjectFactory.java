/*
 * Creates and converts metadata objects. Factory methods build new JAXB definitions through one
 * shared ObjectFactory and stamp them with a name and timestamps. Static helpers deep-copy any
 * serializable object and map a string or a managed object to an enum constant.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventTypes;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ManagedObjectFactory 
{

	protected static final ObjectFactory m_jaxbObjFactory  = new ObjectFactory();
	
	/**
	 * The whole object graph is held as a byte array while it is copied; the result is a new graph
	 * of the same classes, returned as Object, so the caller must cast it.
	 */
	public static Object  copyJaxbObject(Object inObj) throws IOException, ClassNotFoundException {
		// Deep copy by serializing and deserializing; the object must be
		// serializable, otherwise java.io.NotSerializableException is thrown
		
		Object outObj = null;

		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
  		ObjectOutputStream  objectOS = new ObjectOutputStream(byteOS );
  		objectOS.writeObject(inObj);
  		
  		ByteArrayInputStream byteIS =  new ByteArrayInputStream(byteOS.toByteArray()); 
  		ObjectInputStream objectIS = new ObjectInputStream(byteIS);
  		outObj = objectIS.readObject();
  		
  		return outObj;
	}
	
	/**
	 * Compares case-insensitively against each constant's value(), not its enum name; returns null
	 * when nothing matches, and a null input throws NullPointerException at equalsIgnoreCase.
	 */
	public static DataTypes stringToDataTypes(String input)
	{
		for (DataTypes curType : DataTypes.values()) {
			if (input.equalsIgnoreCase(curType.value())) {
				return curType;
			}
		}
		
		return null; 
	}
	
	/**
	 * A null argument throws NullPointerException; a ManagedObjectType that is none of the five
	 * checked classes throws IllegalArgumentException.
	 */
	public static RDMSmartType managedObjectToSmartType(ManagedObjectType obj)
	{
		if (null == obj) {
			throw new NullPointerException();
		}
		
		if (obj instanceof ActivityDefinition) {
			return RDMSmartType.ACTIVITY;
		} else if (obj instanceof EventDefinition) {
			return RDMSmartType.EVENT;
		} else if (obj instanceof FlowDefinition) {
			return RDMSmartType.FLOW; 
		} else if (obj instanceof SystemResourceDefinitionType) {
			return RDMSmartType.RESOURCE;
		} else if (obj instanceof GlobalVariableDefinition) {
			return RDMSmartType.VARIABLE;
		} 
			
		throw new IllegalArgumentException();
	}


	public static ActivityDefinition createActivity( String name)
	{
		ActivityDefinition activity = m_jaxbObjFactory.createActivityDefinition();

		initObject(activity, name);

		return activity;
	}
	
	public static EventDefinition createEvent(String name, EventTypes eventType)
	{
		EventDefinition event = m_jaxbObjFactory.createEventDefinition();
		
		initObject(event, name);
		
		event.setType(eventType);
		event.setRequestMessage(m_jaxbObjFactory.createMessageType());
		
		// Every event gets a request message, but only REQUESTREPLY events also get a reply
		// message; for other types it stays unset.
		if (eventType == EventTypes.REQUESTREPLY) {
			event.setReplyMessage(m_jaxbObjFactory.createMessageType());
		}

		return event;
	}

	public static FlowDefinition createFlow(String name, String eventName)
	{ 
		FlowDefinition flow = m_jaxbObjFactory.createFlowDefinition();

		initObject(flow, name);
        
		// Make a minimal flow definition with no nodes (apart from a start node) and no variables. 
		flow.setEventName(eventName);
		flow.setStartNode(m_jaxbObjFactory.createForwardingNodeType());
		// The start node's name is this fixed text, not derived from the flow name.
		flow.getStartNode().setName("LRObjectFactory.defaultStartNodeName.fmt.txt");
		FlowDefinition.UIData uiData = m_jaxbObjFactory.createFlowDefinitionUIData();
		uiData.setUiDataVersion(-1L);
		flow.setUIData(uiData);
        
		return flow;
	}


	public static GlobalVariableDefinition createGlobalVariable(String name, DataTypes dtype)
	{
		GlobalVariableDefinition gv = m_jaxbObjFactory.createGlobalVariableDefinition();
		
		initObject(gv, name);
		
		gv.setType(dtype);
		
		return gv;
	}
	
	/**
	 * The given name serves as both name and display name; created and modified come from two
	 * separate getCurrentTime calls, so they may differ slightly.
	 */
	private static void initObject( ManagedObjectType obj, String name)
	{
  		obj.setName(name);
		obj.setDisplayName(name);
  		obj.setCreated(TimeUtilities.CalendarToXMLGregorianCalendar(TimeUtilities.getCurrentTime()));
  		obj.setModified(TimeUtilities.CalendarToXMLGregorianCalendar(TimeUtilities.getCurrentTime()));
	}
}
