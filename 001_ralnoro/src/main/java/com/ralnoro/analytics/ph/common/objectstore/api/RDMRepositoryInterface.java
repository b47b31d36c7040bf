package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryConnection;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryProperties;
import com.ralnoro.rtdm.smartobj.impl.RDMRepositoryType;
import com.ralnoro.rtdm.smartobj.serializable.PutStatus;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartTypeRole;

import java.util.List;

/**
 * Interface to the RTDM Repository providing both a connection interface and commonly used Repository APIs.
 * When there is no further need of the Repository {@link #close() close} the Repository connection to release connection resources.
 */
public interface RDMRepositoryInterface {

	/**
	 * Returns the version that the RDM Repository is a client of
	 */
	RDMRepositoryType getType();

	/**
	 * Returns the properties for the current RDM Repository
	 */
	RDMRepositoryProperties getProperties();

	/**
	 * Returns the connection for the current RDM Repository
	 */
	RDMRepositoryConnection getConnection();

	/**
	 * Delete a Repository item
	 * @param type type of the object
	 * @param name name identifying the object
	 */
	public void delete(RDMSmartType type, String name);

	/**
	 * Delete all objects in the repository, use with caution!
	 */
	public void deleteAll();

	/**
	 * Get a SystemResourceDefinitionType object from SAS Repository
	 * @return object
	 * @param name name identifying the object
	 */
	public SystemResourceDefinitionType getResource(String name) ;
	
	/**
	* Get an activity from the repository
	* Does not manipulate the entity state
	*/
	ActivityDefinition getActivity(String name);

	/**
     * Get an event from the repository
     * Does not manipulate the entity state
	 */
	EventDefinition getEvent(String name) ;

	/**
	 * Get a flow from the repository
	 * Does not manipulate the entity state
	* @return flow definition
	*/
	FlowDefinition getFlow(String name) ;

	/**
     * Get a global variable from the repository
     * Does not manipulate the entity state
	 */
	GlobalVariableDefinition getVariable(String name) ;

	/**
	 * Get any Managed Object per type
	 * Does not manipulate the entity state
	 */
	ManagedObjectType get(RDMSmartType type, String name);

	/**
	 * Return all Activities from the repository
	 * Does not manipulate the entity state
	 * @param objects most of the time a collection of things is needed (an empty one)
	 */
	void getActivities(RDMRepositoryItemCollectionInterface objects);

	/**
	 * Return all events from the repository
	 * Does not manipulate the entity state
	 * @param objects most of the time a collection of things is needed (an empty one)
	 */
	void getEvents(RDMRepositoryItemCollectionInterface objects);

	/**
	 * Return summaries of all flows from the repository
	 * Does not manipulate the entity state
	 * @param objects most of the time a collection of things is needed (an empty one)
	 */
	void getFlowSummaries(RDMRepositoryItemCollectionInterface objects);

	/**
	 * Return all flows from the repository
	 * Does not manipulate the entity state
	 * @param objects most of the time a collection of things is needed (an empty one)
	 */
	void getFlows(RDMRepositoryItemCollectionInterface objects);

	/**
	 * Return all global variables from the repository
	 * Does not manipulate the entity state
	 * @param objects most of the time a collection of things is needed (an empty one)
	 */
	void getVariables(RDMRepositoryItemCollectionInterface objects);

	/**
	 * Return all resources from the repository
	 * Does not manipulate the entity state
	 * @param objects most of the time a collection of things is needed (an empty one)
	 */
	void getResources(RDMRepositoryItemCollectionInterface objects);

	/**
	* Perform a select in the Repository
	* Does not manipulate the entity state
	* @param objects most of the time a collection of things is needed (an empty one)
	* @param type the type of repository object
	*/
	void get(RDMRepositoryItemCollectionInterface objects, RDMSmartType type);

	/**
	 * Get RDM objects of the specific type and role
	 * @param collection most of the time a collection of things is needed (an empty one)
	 * @param type object type
	 * @param role role of the object
	 */
	void get(RDMRepositoryItemCollectionInterface collection,
        RDMSmartType type,
        RDMSmartTypeRole role);

	/**
	 * Get RDM Active objects (bucket types)
	 * @param collection most of the time a collection of things is needed (an empty one)
	 */
	public void getActiveItems(RDMRepositoryItemCollectionInterface collection);

	/**
	 * Get the RDM item with specified type and name and the items it references
	 * @param collection most of the time a collection of things is needed (an empty one)
	 * @param type object type
	 * @param name object name
	 */
	public void getItemAndReferencedItems(RDMRepositoryItemCollectionInterface collection, 
			RDMSmartType type, String name);

	/**
	 * Get RDM items and parent items of the item with specified type and name
	 * @param collection most of the time a collection of things is needed (an empty one)
	 * @param type object type
	 * @param name object name
	 */
	public void getItemAndParentItems(RDMRepositoryItemCollectionInterface collection, RDMSmartType type, String name);

	/**
	 * Get library resources and their children
	 * @param collection most of the time a collection of things is needed (an empty one)
	 */
	public void getLibraryResourcesAndChildren(RDMRepositoryItemCollectionInterface collection);

	/**
	 * Put a Managed Object in the repository
	 * @param managedObject
	 * @return info about the put operation
	 */
	PutStatus put(ManagedObjectType managedObject);

	/**
	 * Set whether the flow with the given name is active
	 * @param flowName name
	 * @param makeActive true if activating
	 */
	void setFlowActive(String flowName, boolean makeActive);

	/**
	 * Whether flow is active
	* @param name name
	* @return true if active
	*/
	boolean isFlowActive(String name);

	/**
	 * Whether the item is active
	* @param type type
	* @param name name
	* @return true if active
	*/
	boolean isActive(RDMSmartType type, String name);

	/**
     * Close the connection to the repository
     */
	public void close();

	/**
	 * Get the RDM objects matching the selection criteria
	 */
	public void get(RDMRepositoryItemCollectionInterface objects, RDMRepositorySelectionCriteria rdmRepositorySelectionCriteria) ;

	/**
	 * Get the RDM objects matching each of the selection criteria
	 */
	public void get(RDMRepositoryItemCollectionInterface objects, List<RDMRepositorySelectionCriteria> rdmRepositorySelectionCriteria) ;
}
