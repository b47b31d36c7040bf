/*
 * Implements the activation checks on in-memory working sets and passes the structural checks to
 * PHValidator.validate. testCandidates simulates an activation. It copies the active set, removes
 * the active flows whose calling event a candidate reuses and records their names in the caller's
 * replaced list. It then validates what remains merged with all candidates. Only when that
 * combined check fails does it replay the candidates one by one through testFlowAndDependents and
 * testWorkingSet, to report the errors of the first failing candidate.
 */
package com.ralnoro.tap.util;

import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.PHValidator;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;
import com.ralnoro.analytics.ph.common.validation.ValidationResultsHolder;
import com.ralnoro.analytics.ph.common.validation.results.EventDefinitionAlreadyInUseByAnotherFlow;
import com.ralnoro.analytics.ph.common.validation.results.FlowDefinitionNotFound;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ActivationValidatorImpl implements ActivationValidator {
    
	private void checkParametersActive(WorkingSet active) {
		if (active == null) {
			throw new NullPointerException("Active WorkingSet not set.");
		}
	}
	
	private void checkParametersFlowNamesAndActive(WorkingSet active, List<String> flowNames) {
		checkParametersActive(active);
		
		if(flowNames == null) {
			throw new NullPointerException("FlowNames not set.");
		}
	}
	
	/**
	 * Candidates are paired with flow names by position, so the lists must be the same length; a
	 * mismatch throws IllegalArgumentException rather than returning a validation result.
	 */
	private void checkParametersAll(WorkingSet active, List<String> flowNames, List<WorkingSet> candidates) {
		checkParametersFlowNamesAndActive(active, flowNames);		
    		
		if(candidates == null) {
			throw new NullPointerException("Candidate WorkingSets not set.");
		}
		
		if(flowNames.size() != candidates.size()) {
			throw new IllegalArgumentException("Number of flow names do not match the number of candidate WorkingSets");
		}
	}
	
	public String testAllActive(WorkingSet active, List<String> flowNames) {
		checkParametersFlowNamesAndActive(active, flowNames);
    	
		// Returns the first name with no flow in active: for [a, b] where neither is active the
		// result is a. An empty list yields null.
		for(String name : flowNames) {
			if (active.findFlowByName(name).size() == 0) {
    			return name;
    		}
    	}
		
		return null;
	}
	
	public String testAllInActive(WorkingSet active, List<String> flowNames) {
    	checkParametersFlowNamesAndActive(active, flowNames);
    	
		// A name counts as already active when exactly one flow of that name is in active, and the
		// first such name is returned.
		for(String name : flowNames) {
			if (active.findFlowByName(name).size() == 1) {
	    		return name;
	    	}
    	}
		
    	return null;
	}
	
	public Collection<ValidationResult> testActive(WorkingSet active) {
    	checkParametersActive(active);
    	
    	ValidationResultsHolder results = PHValidator.validate(active);
    	
    	return results.getErrors();
	}

	public Collection<ValidationResult> testCandidates(WorkingSet active, List<String> flowNames, List<WorkingSet> candidates, List<String> replaced) {
		checkParametersAll(active, flowNames, candidates);

		if(replaced == null) {
			throw new NullPointerException("Replaced list not set.");
		}

		// Removals below act on this accumulator rather than on active.
		WorkingSet activeAccumulator = new InMemoryWorkingSet("Active accumulator");
		activeAccumulator.merge(active);
		WorkingSet newAccumulator = new InMemoryWorkingSet("New accumulator");
		Iterator<String> nameIt = flowNames.iterator();
		Iterator<WorkingSet> wsIt = candidates.iterator();
		while (nameIt.hasNext() && wsIt.hasNext()) {
			String flowName = nameIt.next();
			WorkingSet ws = wsIt.next();
			
			for (FlowDefinition flow : ws.findFlowByName(flowName)) {
				String eventName = flow.getEventName();
				// Matches are collected first and removed in a second loop, so the working set is
				// not altered while its lookup result is being iterated. Their names go into the
				// caller's replaced list, which Activator later sets inactive.
				Collection<FlowDefinition> replacedFlows = new ArrayList<FlowDefinition>();
        		for (FlowDefinition replacedFlow : activeAccumulator.findFlowByCallingEventName(eventName)) { 
        			replaced.add(replacedFlow.getName());
        			replacedFlows.add(replacedFlow);
        		}
        		for (FlowDefinition replacedFlow : replacedFlows) {
        			activeAccumulator.removeFlow(replacedFlow);
        		}
			}
			
			// Candidates are not added to activeAccumulator, so two candidates sharing an event
			// are not caught by the lookup above. That clash surfaces only when combined is
			// validated.
			newAccumulator.merge(ws);
		}
		WorkingSet combined = new InMemoryWorkingSet("Combined accumulator");
		combined.merge(activeAccumulator);
		combined.merge(newAccumulator);
		ValidationResultsHolder results = PHValidator.validate(combined);
		Collection<ValidationResult> errors = results.getErrors();

		// An empty result is the success path, and replaced keeps the names gathered in the first
		// pass.
		if (errors.isEmpty()) {
			return errors;		
		}
		
		// A second pass adds candidates one at a time to find the first one that fails, and
		// returns that candidate's errors. It starts from the active set without the replaced flows,
		// which holds no candidate yet, and records replacements in a scratch list, so replaced is
		// not changed here.
		List<String> scratchReplaced = new ArrayList<String>();
		WorkingSet candidateAccumulator = new InMemoryWorkingSet("Candidate accumulator");
		nameIt = flowNames.iterator();
		wsIt = candidates.iterator();
		while (nameIt.hasNext() && wsIt.hasNext()) {
			String flowName = nameIt.next();
			WorkingSet ws = wsIt.next();
			errors = testFlowAndDependents(flowName, ws, scratchReplaced, activeAccumulator, candidateAccumulator);
			if (!errors.isEmpty()) {
				return errors;  // The first page of anything the validator complained about
			}
		}
 
		// Reached only when no single candidate reproduces the failure, so the errors from the
		// first combined validation are returned.
		return results.getErrors(); // cross candidate errors, second page			
	}
	
	/**
	 * Validates one candidate in widening scope: the flow alone, its own working set, all
	 * candidates admitted so far, then the active set plus those candidates. Each step returns on
	 * the first non-empty result, so an error is reported at the narrowest scope that shows it.
	 * Both accumulators are merged into before their check, so they keep ws even when errors come
	 * back.
	 */
	private Collection<ValidationResult> testFlowAndDependents(String flowName, WorkingSet ws, List<String> replaced, WorkingSet activeAccumulator, WorkingSet candidateAccumulator) {
		Collection<ValidationResult> errors = new ArrayList<ValidationResult>();
		Collection<FlowDefinition> flows = ws.findFlowByName(flowName);
		if (flows.size() == 0) {
			// A missing flow becomes a result, whereas a duplicate name within one candidate set
			// throws.
			errors.add(new FlowDefinitionNotFound("", flowName));
			return errors;
		}
		if(flows.size() > 1) {
			throw new IllegalArgumentException("More than 1 flow found with same name.");
		}
		
		FlowDefinition flow = flows.iterator().next();
		errors = PHValidator.validate(flow);
		if (!errors.isEmpty()) {
			return errors;
		}
		errors = testWorkingSet(ws, false, null, null, null);
		if (!errors.isEmpty()) {
			return errors;
		}
		candidateAccumulator.merge(ws);
		errors = testWorkingSet(candidateAccumulator, false, null, null, null);
		if (!errors.isEmpty()) {
			return errors;
		}
		String eventName = flow.getEventName();
		activeAccumulator.merge(ws);
		return testWorkingSet(activeAccumulator, true, eventName, flowName, replaced);
	}
	
	private Collection<ValidationResult> testWorkingSet(WorkingSet ws, boolean replacementsOK, String eventName, String flowName, List<String> replaced) {
		ValidationResultsHolder results = PHValidator.validate(ws);
		Collection<ValidationResult> errors = results.getErrors();
		
		// With replacementsOK, clashes over the candidate's event are treated as planned
		// replacements: they are removed from the errors, and the other flows they name are added
		// to replaced. For example, results naming flows A and B while flowName is B drop both
		// entries and add only A.
		if(replacementsOK) {
			if(eventName == null) {
				throw new NullPointerException("Event name is null");
			}
			
			if(replaced == null) {
				throw new NullPointerException("replaced list not set.");
			}
			
			if(flowName == null) {
				throw new NullPointerException("Flow name is null");
			}
			
			Collection<ValidationResult> eventAlreadyInUseErrors = results.getEventAlreadyInUseErrors(eventName);
			// More than two such results for one event throw instead of counting as replacements.
			if(eventAlreadyInUseErrors.size() > 2) {
				throw new IllegalArgumentException("WorkingSet already has 1 or more flows that use the same event.");
			}
			
			errors.removeAll(eventAlreadyInUseErrors);
			for(ValidationResult result : eventAlreadyInUseErrors) {
				// Each result is cast to EventDefinitionAlreadyInUseByAnotherFlow, so any other
				// result type here would throw ClassCastException.
				String oldFlowName = ((EventDefinitionAlreadyInUseByAnotherFlow)result).getFlowName();
				if(!flowName.equals(oldFlowName)) {
					replaced.add(oldFlowName);
				}
			}
		}
		
		return errors;
	}
	
	
}
