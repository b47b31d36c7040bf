package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryBase;
import com.ralnoro.analytics.ph.common.util.ManagedObjectFactory;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.rt.GenericWorkingSet;
import com.ralnoro.rtdm.smartobj.serializable.RDMRepositoryItem;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Load a working set with artifacts found in the repository.
 *
 * This class will load the dependencies of the following artifacts to the working set, in order:
 * Flows, Process Activities, System Resources, Global Variable and Events.
 * After that the library resources and their children are loaded from the
 * repository.
 *
 * For each of the types, the loader will try to find any dependency artifacts
 * referenced by it, based on the type.
 */
public class InlineArtifactsWorkingSetLoader implements WorkingSetLoader {

	private final static Logger _logger = LogManager.getLogger(InlineArtifactsWorkingSetLoader.class);

		/****************************************************************************************
	 * Load the working set with object store artifacts dependencies.
	 *
	 * This method will find the dependencies (if any) for each item in the working set and backfill any missing
	 * Items from the repository.
	 *
	 * @param ws the working set to fill
	 * @param repository the repository to load missing items from
	 *
	 */
	@Override
	public void load(final WorkingSet ws, final RDMRepositoryInterface repository) throws RTDMException
	{
		final Collection<FlowDefinition> flows;
		final Collection<ActivityDefinition> activities;
		final Collection<SystemResourceDefinitionType> resources;
		final Collection<GlobalVariableDefinition> variables;
		final Collection<EventDefinition> events;

		// The five collections are read once up front; the loops below add to ws while iterating
		// these, so their behaviour depends on whether WorkingSet returns live views or copies.
		flows = ws.getFlows();
		activities = ws.getActivities();
		resources = ws.getSystemResources();
		variables = ws.getGlobalVariables();
		events = ws.getEvents();
		// Each group is processed in this order: flows, activities, system resources, global
		// variables, events. A dependency already added by an earlier group is skipped by the
		// contains check in loadChildItems.
		for (ManagedObjectType obj : flows)
		{
			loadChildItems(obj, ws, repository);
		}
		for (ManagedObjectType obj : activities)
		{
			loadChildItems(obj, ws, repository);
		}
		for (ManagedObjectType obj : resources)
		{
			loadChildItems(obj, ws, repository);
		}
		for (ManagedObjectType obj : variables)
		{
			loadChildItems(obj, ws, repository);
		}
		for (ManagedObjectType obj : events)
		{
			loadChildItems(obj, ws, repository);
		}

		// Library resources go into a separate scratch working set first, so items already in ws
		// can be skipped by type and name instead of being overwritten.
		final GenericWorkingSet libResourcesAndChildren = new GenericWorkingSet("Library resources and children");
		repository.getLibraryResourcesAndChildren(libResourcesAndChildren);
		for(ManagedObjectType mo : libResourcesAndChildren) {
			// An existing entry with the same smart type and name always wins over the
			// repository's library copy.
			if(!ws.contains(
					ManagedObjectFactory.managedObjectToSmartType(mo),
					mo.getName())) {
				ws.add(mo);
			}
		}
	}

	/**
	 * Adds to ws every child item of parentObj that ws does not yet have, looking each up in the
	 * repository by type and name. Missing repository items are only logged at debug level and
	 * never fail the load.
	 */
	private void loadChildItems(final ManagedObjectType parentObj, final WorkingSet ws,
	final RDMRepositoryInterface repository)
	{
		if (_logger.isTraceEnabled())
		{
			final RDMSmartType type = ManagedObjectFactory.managedObjectToSmartType(parentObj);
			_logger.trace("Loading artifacts for " + type.toString() + parentObj.getName());
		}
		// Get all needed artifacts
		final Set<RDMRepositoryItem.ItemID> childItems = new HashSet<RDMRepositoryItem.ItemID>();
		// childItems is a set, so a dependency reachable by more than one path is looked up only
		// once per parent.
		RDMRepositoryBase.getAllChildItemIDs(repository, childItems, parentObj);
		// load dependencies
		for (RDMRepositoryItem.ItemID curItem : childItems)
		{
			if (_logger.isTraceEnabled())
			{
				_logger.trace("Found dependency: " + curItem.toString());
			}
			// load any dependencies first
			if (!ws.contains(curItem.getType(), curItem.getName()))
			{
				if (_logger.isTraceEnabled())
				{
					_logger.trace("Dependency not found in ws. Loading from repository: " + curItem.toString());
				}
				ManagedObjectType obj = repository.get(curItem.getType(), curItem.getName());
				if (obj != null)
				{
					if (_logger.isTraceEnabled())
					{
						_logger.trace("Loaded from repository: " + obj.getName());
					}
					ws.add(obj);
				}
				else
				{
					if (_logger.isDebugEnabled())
						_logger.debug("Dependency [" + curItem.toString() +
								"] for item [" + parentObj.getName() + "] not found in repository.");
				}
			}
			else
			{
				if (_logger.isTraceEnabled())
				{
					_logger.trace("Dependency already found in ws. Not loaded: " + curItem.toString());
				}
			}
		}
	}
}
