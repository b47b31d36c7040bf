/*
 * Loads an entire working set into the cache without comparing it to what the cache already holds.
 * System resources are stored first. Activities are then compiled against the supplied function
 * table, and the validation results go to the inherited handler. The table is stored only if its
 * changed flag is set. After that, activities, global variables and flows are put, and each flow
 * is paired with the single event that carries its event name.
 */
package com.ralnoro.rtdm.implementation.cache;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.WorkingSetValidatingVisitor;

import java.util.Collection;

public class SimpleCacheLoader extends AbstractCacheLoader {
	
	@Override
	protected boolean
	_load(
			Cache			cache,
			WorkingSet		ws,
			FunctionTable	newFnTable
			) throws RTDMException
	{
		// Resources go in before compilation, the same order the synchronizing loader uses.
		for (SystemResourceDefinitionType resource : ws.getSystemResources()) {
			cache.putResource(resource);
		}
		
		// Compile
		WorkingSetValidatingVisitor wsv = new WorkingSetValidatingVisitor(newFnTable);
		wsv.updateUserDefinedFunctions(ws.getActivities());

		// Add compiled classes to cache
		handleValidationResults(wsv.getValidationResults());
		
		if (newFnTable.getChangedFlag())
			cache.putFunctionTable(newFnTable);
		
		for (ActivityDefinition activity : ws.getActivities()) {
			cache.putActivity(activity);
		}
		
		for (GlobalVariableDefinition variable : ws.getGlobalVariables()) {
			cache.putGlobalVariable(variable);
		}
		
		for (FlowDefinition flow : ws.getFlows()) {
			Collection<EventDefinition> events = ws.findEventByName(flow.getEventName());
			// Zero matches and several matches both abort the load at this flow; puts already made
			// are not undone here.
			if (events.size() != 1)
				throw new RDMAssertionException("No event found: " + flow.getEventName() + ". Unable to load flow: " + flow.getName());
			
			EventDefinition event = events.iterator().next();
			
			cache.putFlow(flow, event);
		}
		
		// Returns true unconditionally, so callers always treat a simple load as a change.
		return true;
	}
}
