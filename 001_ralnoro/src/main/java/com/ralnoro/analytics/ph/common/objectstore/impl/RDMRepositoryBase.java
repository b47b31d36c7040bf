package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.analytics.ph.common.CaseInsensitiveSet;
import com.ralnoro.analytics.ph.common.MetadataUtils;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeEntryType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositorySelectionCriteria;
import com.ralnoro.analytics.ph.common.util.ManagedObjectFactory;
import com.ralnoro.analytics.ph.rt.GenericWorkingSet;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.smartobj.serializable.PutStatus;
import com.ralnoro.rtdm.smartobj.serializable.RDMRepositoryItem.ItemID;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartTypeRole;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for repositories: the public entry points are final and funnel into the abstract _get,
 * _delete and _put hooks, so every failure leaves as an RTDMException carrying the operation and
 * its arguments as context.
 */
public  abstract class RDMRepositoryBase implements RDMRepositoryInterface {
	
    protected static final Logger _logger = LogManager.getLogger( RDMRepositoryBase.class );
    
	protected enum Operation{
		READ,
		WRITE,
		ADMINISTER
	}
		
	/**
	 * Every read path calls this before doing work; here it accepts all operations, so a subclass
	 * that overrides it can refuse an operation by throwing.
	 */
	protected void validateOperationAllowed(Operation op){
		
	}
	
	/**
	 * Rejects a null type, a null name and an empty name alike with the same ObjectStoreException.
	 */
	protected void validateTypeAndName(RDMSmartType type, String name){
    	if (null == type || null == name || 0 == name.length()){
    		throw new ObjectStoreException(ResourceKey.ObjectStoreItemTypeOrNameError);
    	}
	}
	
	
	@Override
	public final void get(RDMRepositoryItemCollectionInterface returnData,
			RDMRepositorySelectionCriteria selectionCriteria) {
		try {
			_get( returnData, selectionCriteria );
		} catch(Throwable t) {
			RTDMException ex = null;
			if( t instanceof RTDMException )
				ex = (RTDMException)t;
			else
				ex = new RTDMException( t );
			ex.addContext( "SAS Decision Services Repository get()" );
			// If selectionCriteria is null, this call itself throws NullPointerException and that
			// replaces the original failure.
			ex.addContext( selectionCriteria.toString() );

			throw ex;
		}
	}	protected abstract void _get(RDMRepositoryItemCollectionInterface returnData,
			RDMRepositorySelectionCriteria selectionCriteria);

	@Override
	public final void delete(RDMSmartType type, String name) 
			{
		try {
			_delete( type, name );
		} catch(Throwable t) {
			RTDMException ex = null;
			if( t instanceof RTDMException )
				ex = (RTDMException)t;
			else
				ex = new RTDMException( t );
			ex.addContext( "SAS Decision Services Repository delete()" );
			ex.addContext( "Type = " + type + ", name = '" + name + "'" );
			throw ex;
		}
	}	protected abstract void _delete(RDMSmartType type, String name);

	@Override
	public final PutStatus put(ManagedObjectType obj) 
	{
		try {
			return _put(obj);
		} catch(Throwable t) {
			RTDMException ex = null;
			if( t instanceof RTDMException )
				ex = (RTDMException)t;
			else
				ex = new RTDMException( t );
			// Called after _put has failed, so if obj is null or of an unknown kind, the exception
			// thrown here hides the original one.
			RDMSmartType type = ManagedObjectFactory.managedObjectToSmartType( obj );
			ex.addContext( "SAS Decision Services Repository put()" );
			ex.addContext( "Type = " + type + ", name = '" + obj.getName() + "'" );
			throw ex;
		}
	}	protected abstract PutStatus _put(ManagedObjectType obj);

	@Override
	public final void get(RDMRepositoryItemCollectionInterface returnData,
			List<RDMRepositorySelectionCriteria> selectionCriteria)
			
	{
		validateOperationAllowed(Operation.READ);
		// Checks the operation first, so a refused READ reports that failure before this one.
		throw new RDMAssertionException("get(RDMRepositoryItemCollectionInterface, List<RDMRepositorySelectionCriteria>) is not implemented");
	}

	@Override
	public final ManagedObjectType get( RDMSmartType type, String name )
			
	{
		validateOperationAllowed(Operation.READ);
		RDMRepositorySelectionCriteria criteria = new RDMRepositorySelectionCriteria( type,
			                                                                          name, RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_ONLY );
		RDMRepositoryItemList returnData = new RDMRepositoryItemList();
		get( returnData, criteria );

		// A lookup by type and name must match at most one item; more than one means the store is
		// inconsistent, so it throws instead of choosing one.
		if (1 < returnData.size())
			throw new RDMAssertionException("get() single object returned more than 1 object.");

		// Returns null when nothing matches, and the typed getters below pass that null through
		// their casts.
		return 0 == returnData.size() ? null : returnData.get(0);
	}

	
	@Override
	public final ActivityDefinition getActivity(String name)
	{
		return (ActivityDefinition) get( RDMSmartType.ACTIVITY, name );
	}

	@Override
	public final EventDefinition getEvent(String name)
	{
		return (EventDefinition) get( RDMSmartType.EVENT, name );
	}

	@Override
	public final FlowDefinition getFlow(String name)
	{
		return (FlowDefinition) get( RDMSmartType.FLOW, name );
	}

	@Override
	public final SystemResourceDefinitionType getResource(String name)
	{
		return (SystemResourceDefinitionType) get( RDMSmartType.RESOURCE, name );
	}

	@Override
	public final GlobalVariableDefinition getVariable(String name)
	{
		return (GlobalVariableDefinition) get( RDMSmartType.VARIABLE, name );
	}
	
	

	@Override
	public final void get(RDMRepositoryItemCollectionInterface returnData, 
			RDMSmartType type){
		
		validateOperationAllowed(Operation.READ);

		// Unlike the name lookups, listing by type asks for ALL_ITEMS, inactive ones included.
		RDMRepositorySelectionCriteria criteria = new RDMRepositorySelectionCriteria( type, RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_ONLY,
				                                                                      RDMRepositorySelectionCriteria.ActiveObjects.ALL_ITEMS );
		get( returnData, criteria );
		
	}
		
	@Override
	public final void getActivities(RDMRepositoryItemCollectionInterface returnData)

	{
		get(returnData, RDMSmartType.ACTIVITY);
	}

	@Override
	public final void getEvents(RDMRepositoryItemCollectionInterface returnData)

	{
		get(returnData, RDMSmartType.EVENT);
	}

	@Override
	public final void getFlows(RDMRepositoryItemCollectionInterface returnData)

	{
		get(returnData, RDMSmartType.FLOW);
	}

	@Override
	public final void getFlowSummaries(RDMRepositoryItemCollectionInterface returnData)

	{
		// Summaries are currently the full flow objects, the same data as getFlows.
		getFlows(returnData);
	}

	@Override
	public final void getVariables(RDMRepositoryItemCollectionInterface returnData)

	{
		get(returnData, RDMSmartType.VARIABLE);
	}

	@Override
	public final void getResources(RDMRepositoryItemCollectionInterface returnData)

	{
		get(returnData, RDMSmartType.RESOURCE);
	}

	@Override
	public final void getActiveItems(RDMRepositoryItemCollectionInterface returnData)
	{
		validateOperationAllowed(Operation.READ);

		// Active items are the active flows with their children, plus every library resource with
		// its children, whether or not a flow uses it.
		RDMRepositorySelectionCriteria criteria = new RDMRepositorySelectionCriteria(RDMSmartType.FLOW, RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_AND_CHILDREN,
				                                                                     RDMRepositorySelectionCriteria.ActiveObjects.ACTIVE_ITEMS);
		get(returnData, criteria);
		
		// retrieve the library resources and their children
		getLibraryResourcesAndChildren(returnData);
	}

	protected abstract void _getCandidateLibraryResourcesAndChildren(GenericWorkingSet resourcesAndChildren);
	
	/**
	 * Return all library resources that this repository contains along with their
	 * child objects. Place the returned objects into <code>returnData</code>.
	 *
	 * @param returnData The received data is returned in this parameter.
	 *
	 */
	@Override
	public void getLibraryResourcesAndChildren(RDMRepositoryItemCollectionInterface returnData){
		
		GenericWorkingSet resourcesAndChildren =  new GenericWorkingSet("All Resources") ;
		_getCandidateLibraryResourcesAndChildren(resourcesAndChildren);
	
		// Only LIBRARY_RESOURCE entries are processed; the other candidates in the set serve only
		// as the pool the children are looked up in.
		for (ManagedObjectType curObj : resourcesAndChildren) {
			if (curObj instanceof SystemResourceDefinitionType) {
				SystemResourceDefinitionType curRes = (SystemResourceDefinitionType) curObj;
				if (curRes.getType() == SystemResourceTypes.LIBRARY_RESOURCE) {
					// Add required child objects for this library resource
					Set<ItemID> childItemIDs = new HashSet<ItemID>();
					getAllChildItemIDs(resourcesAndChildren, childItemIDs, curRes);
					for (ItemID curItemID : childItemIDs) {
						// Items already present in returnData are skipped, so repeated calls and
						// shared children add nothing twice.
						if (!returnData.contains(curItemID.getType(), curItemID.getName())) {
							ManagedObjectType childObj = resourcesAndChildren.get(curItemID.getType(), curItemID.getName());
	
							// A child ID that is not in the candidate set is logged at debug level
							// and skipped; it is not an error.
							if (null == childObj) {
								_logger.debug("Child object (name \"" + curItemID.getName() + "\", type " + curItemID.getType()	+ ") for Library Resource \""
										+ curObj.getName() + "\" does not exist");
							} else {
								returnData.add(childObj);
							}
						}
					}
	
					// Add required library resource object
					if (!returnData.contains(RDMSmartType.RESOURCE, curRes.getName())) {
						returnData.add(curRes);
					}
				}
			}
		}		
	}
	
	protected final RDMSmartTypeRole getRole(ManagedObjectType mo){
		
		if (mo instanceof SystemResourceDefinitionType) {
			SystemResourceDefinitionType resource = (SystemResourceDefinitionType) mo;
			// Only these four resource kinds have a role; any other resource kind, and any object
			// that is not a resource, yields None.
			switch (resource.getType()) {

			case WEBSERVICE_CONNECTION_RESOURCE:
				return  RDMSmartTypeRole.Resource_WebserviceConnection;

			case LIBRARY_RESOURCE:
				return  RDMSmartTypeRole.Resource_JDBCLibrary;

			case JDBC_CONNECTION_RESOURCE:
				return  RDMSmartTypeRole.Resource_JDBCConnection;

			case HTTP_CONNECTION_RESOURCE:
				return  RDMSmartTypeRole.Resource_HTTPConnection;
			default:
				break;
			}
		}
		return  RDMSmartTypeRole.None;
	}

	@Override
	public boolean isActive(RDMSmartType type, String name)  {

		// Flows are answered by isFlowActive; any other type builds the whole active set and
		// checks membership, which costs as much as getActiveItems.
		if (type == RDMSmartType.FLOW){
			return isFlowActive(name);
		}
		
		GenericWorkingSet activeItems = new GenericWorkingSet("Active Items");
		getActiveItems(activeItems);
		return activeItems.contains(type, name);
	}
	
	
	@Override
	public final void getItemAndReferencedItems(RDMRepositoryItemCollectionInterface returnData,
			RDMSmartType type, String name)  {
		
		validateOperationAllowed(Operation.READ);

		RDMRepositorySelectionCriteria criteria = new RDMRepositorySelectionCriteria(type, name,
				RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_AND_CHILDREN);
		get(returnData, criteria);
	}
	
	@Override
	public final void getItemAndParentItems(RDMRepositoryItemCollectionInterface returnData, RDMSmartType type,
			String name)
			
	{
		validateOperationAllowed(Operation.READ);

		RDMRepositorySelectionCriteria criteria = new RDMRepositorySelectionCriteria(type, name,
				RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_AND_PARENTS);
		get(returnData, criteria);
	}
	
	/**
	 * 		Recursively collects the IDs of all children of this object, looking the
	 * 		children up in the given working set.
	 * 
	 * @param repositoryWS The working set the child objects are looked up in.
	 * @param returnData The child item IDs will be returned in this parameter.
	 * @param item The object to find the children of.
	 * 
	 */
	public static void getAllChildItemIDs(GenericWorkingSet repositoryWS, Set<ItemID> returnData, ManagedObjectType item)  {
		
		// Same walk as the repository overload below, but it looks children up in a working set
		// held in memory.
		Set<ItemID> directIDs = new HashSet<ItemID>();
		
		getDirectChildItemIDs(directIDs, item);
		
		for(ItemID curID : directIDs){
			
			// Checking returnData before recursing stops cycles and shared children: each ID is
			// expanded at most once, so for example mutually referencing activities end the walk.
			if (!returnData.contains(curID)){

				returnData.add(curID);
				// A child that cannot be found is still recorded as an ID, but nothing below it is
				// walked.
				ManagedObjectType curMO = repositoryWS.get(curID.getType(),curID.getName() );
				
				// If we don't find this object we are dangling and we got to be ok with that.
				if (null != curMO){
					getAllChildItemIDs(repositoryWS, returnData, curMO);
				}
			}
		}
	}	
	
	/**
	 * 		Note that this can be memory-intensive, since to recurse through the children of this object, 
	 * we have to recurse through all items in the repository. Use getDirectChildItemIDs() if you
	 * need just the first level of child objects.
	 * 
	 * @param repository The repository the child objects are looked up in.
	 * @param returnData The child item IDs will be returned in this parameter.
	 * @param item The object to find the children of.
	 * 
	 */
	public static void getAllChildItemIDs(RDMRepositoryInterface repository, Set<ItemID> returnData, ManagedObjectType item)  {
	
		Set<ItemID> directIDs = new HashSet<ItemID>();
		
		getDirectChildItemIDs(directIDs, item);
		
		for(ItemID curID : directIDs){
			
			if (!returnData.contains(curID)){

				returnData.add(curID);
				// Performs one repository get per newly found ID, and every such lookup passes
				// through the READ check.
				ManagedObjectType curMO = repository.get(curID.getType(),curID.getName() );
				
				// If we don't find this object in the repository we are dangling and we got to be ok with that.
				if (null != curMO){
					getAllChildItemIDs(repository, returnData, curMO);
				}
			}
		}
	}
	

	/**
	 * @param returnData The child item IDs will be returned in this parameter.
	 * @param item The object to find the children of.
	 * 
	 */
	public static final void getDirectChildItemIDs(Set<ItemID> returnData, ManagedObjectType item)  {
		if (item instanceof ActivityDefinition) {
			getDirectChildItemIDs(returnData, (ActivityDefinition) item);
		}else if (item instanceof EventDefinition) {
			getDirectChildItemIDs(returnData, (EventDefinition) item);
		} else if (item instanceof FlowDefinition) {
			getDirectChildItemIDs(returnData, (FlowDefinition) item);
		} else if (item instanceof GlobalVariableDefinition) {
			getDirectChildItemIDs(returnData, (GlobalVariableDefinition) item);
		} else if (item instanceof SystemResourceDefinitionType) {
			getDirectChildItemIDs(returnData, (SystemResourceDefinitionType) item);
		} else {
			// Any other ManagedObjectType kind is rejected, so adding a new kind needs a branch
			// here.
			throw new IllegalArgumentException();
		}
	}
	
	
	/**
	 * @param returnData The child item IDs will be returned in this parameter.
	 * @param flow The flow to find the children of.
	 * 
	 */
	protected static final void getDirectChildItemIDs(Set<ItemID> returnData,	FlowDefinition flow)  {
		
		for (String name : MetadataUtils.getAllActivityNames(flow)) {
			returnData.add(new ItemID(name, RDMSmartType.ACTIVITY));
		}
		for (String name : MetadataUtils.getAllEventNames(flow)) {
			returnData.add(new ItemID(name, RDMSmartType.EVENT));
		}
		for (String name : MetadataUtils.getAllGlobalVariableNames(flow)) {
			returnData.add(new ItemID(name, RDMSmartType.VARIABLE));
		}
		
		// The calls found in expressions are collected case-insensitively, so "A.f" and "a.F"
		// count as one call before they are mapped to activities.
		CaseInsensitiveSet callSet = new CaseInsensitiveSet();
		// Get the set of activity call expressions that this item references
		ScanForUserDefinedFunctionReferences(callSet, flow);
		ExpressionsToActivityReferences(returnData, callSet);
	}
	
	/**
	 * @param returnData The child item IDs will be returned in this parameter.
	 * @param activity The activity to find the children of.
	 * 
	 */
	protected static final void getDirectChildItemIDs(Set<ItemID> returnData, ActivityDefinition activity) {
		
		// The resources an activity names become RESOURCE children; its calls into other
		// activities are added from its code below.
		for (String name : MetadataUtils.getAllSystemResourceNames(activity)) {
			returnData.add(new ItemID(name, RDMSmartType.RESOURCE));
		}
		
		CaseInsensitiveSet callSet = new CaseInsensitiveSet();
		// Get the set of activity call expressions that this item references
		ScanForUserDefinedFunctionReferences(callSet, activity);
		ExpressionsToActivityReferences(returnData, callSet);

	}

	/**
	 * @param returnData The child item IDs will be returned in this parameter.
	 * @param obj The event to find the children of.
	 * 
	 */
	protected static final void getDirectChildItemIDs( Set<ItemID> returnData, EventDefinition obj ) 
	{ 
		// No children to return.
	}
	
	/**
	 * @param returnData The child item IDs will be returned in this parameter.
	 * @param obj The variable to find the children of.
	 * 
	 */
	protected static final void getDirectChildItemIDs( Set<ItemID> returnData, GlobalVariableDefinition obj ) 
	{ 
		// No children to return.
	}
	
	/**
	 * @param returnData The child item IDs will be returned in this parameter.
	 * @param obj The resource to find the children of.
	 * 
	 */
	protected static final void getDirectChildItemIDs( Set<ItemID> returnData, SystemResourceDefinitionType obj) {
		
		for (String name : MetadataUtils.getAllSystemResourceNames(obj)) {
			returnData.add(new ItemID(name, RDMSmartType.RESOURCE));
		}
		
	}
			

	// Derives activity names from the collected call expressions by taking the part before the last dot.
	public static void ExpressionsToActivityReferences(Set<ItemID> returnData, CaseInsensitiveSet callSet) {
		// Filter the found UDFCalls to discover which Activities they call.
		CaseInsensitiveSet ActivityNames = new CaseInsensitiveSet();
		for(String curExp : callSet){
			// For example, "Score.Model.run" gives activity "Score.Model", while "sum" has no dot,
			// so it is treated as a built-in and dropped.
			int lastDotNdx = curExp.lastIndexOf(".");

			// only include if it's not a built-in
			if (-1 != lastDotNdx)
				ActivityNames.add(curExp.substring(0,lastDotNdx));
		}
		
		// ActivityNames is case-insensitive, so names that differ only in case give a single
		// ItemID.
		for (String curActName : ActivityNames){
			returnData.add(new ItemID(curActName, RDMSmartType.ACTIVITY));
		}
	}

	/**
	 * @param callSet This will be augmented with the user-defined-function calls found in "item".
	 * @param item The activity to scan; only code activities are scanned.
	 */
	public static void ScanForUserDefinedFunctionReferences(CaseInsensitiveSet callSet, ActivityDefinition item) {
		
		// Only code activities are scanned; other activity types add no calls.
		if (ActivityFactory.Type.getType(item) == ActivityFactory.Type.Code){
			for(ActivityMethodDefinitionType curMethod : item.getMethods()){
				ScanForUserDefinedFunctionReferences(callSet, curMethod.getBody().getExpression() );
			}
			// Remove references to functions defined by this activity
			callSet.remove(item.getName());
		}
	}
	 
	/**
	 * @param callSet This will be augmented with the user-defined-function calls found in "item".
	 * @param item The flow to scan.
	 */
	public static void ScanForUserDefinedFunctionReferences(CaseInsensitiveSet callSet, FlowDefinition item) {
		
		// Extract references from forwarding node
		ForwardingNodeType startNode = item.getStartNode();
		// The start node contributes only its transition rules.
		ScanForUserDefinedFunctionReferences(callSet, startNode);
		
		// Extract references from assignment nodes
		for (AssignmentNodeType curNode : item.getAssignmentNodes()) {
			for (AssignmentNodeEntryType curAssignment : curNode.getAssignments()) {
				ScanForUserDefinedFunctionReferences(callSet, curAssignment.getExpr());
			}
			
			// Each assignment node is scanned twice: once for its assignment expressions, then for
			// its transition rules.
			ScanForUserDefinedFunctionReferences(callSet, curNode);
		}

		// Extract references from code nodes
		for (CodeNodeType curNode : item.getCodeNodes()) {
			// Code-node text is changed first with the same transformation that is used before
			// compiling, so that calls are found as the compiler would see them.
			ScanForUserDefinedFunctionReferences(callSet, RTDMCompiler.modifyExpressionForCodeNode(curNode.getExpression()));
			ScanForUserDefinedFunctionReferences(callSet, curNode);
		}

		// Extract references from activity method call nodes
		for (ActivityMethodCallNodeType curNode : item.getActivityMethodCallNodes()) {
			ScanForUserDefinedFunctionReferences(callSet, curNode);
		}

		// Extract references from subflow call nodes
		for (SubFlowCallNodeType curNode : item.getSubFlowCallNodes()) {
			ScanForUserDefinedFunctionReferences(callSet, curNode);
		}
	}
	/**
	 * Feeds the transition rules of the supplied node to the given callSet.
	 * @param callSet Receives the user-defined-function calls found in the rules.
	 * @param node The node whose transition rules are scanned.
	 */
	private static void ScanForUserDefinedFunctionReferences(CaseInsensitiveSet callSet, ForwardingNodeType node) {
		
		for (TransitionType curTransition : node.getTransitions()) {
			ScanForUserDefinedFunctionReferences(callSet, curTransition.getRule());
		}
		
	}
	
	/**
	 * Modifies callSet by adding the user-defined-function calls found in the expression.
	 * @param callSet The found calls will be added to this.
	 * @param expression The expression to scan. 
	 */
	private static void ScanForUserDefinedFunctionReferences(CaseInsensitiveSet callSet, String expression) {
		// Found calls are added to callSet, and problems are reported through this class's logger.
		RTDMCompiler.getUserDefinedFunctionCalls( expression, callSet, _logger );
	}
}
