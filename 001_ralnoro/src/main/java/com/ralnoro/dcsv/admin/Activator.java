/*
 * Turns on or off a batch of decision flows in the repository and reports the outcome of each
 * flow. A request passes permission and shape checks in process, which sends it to activate or
 * deactivate by the single boolean update value. Both paths split the selection into flows that
 * exist and flows that do not, then fail fast or skip the missing ones according to the failure
 * policy. Activation also checks that the currently active set is valid. It then works out which
 * active flows the new ones replace, and validates the combined result before any repository
 * write. Finally it writes the active flags and audit entries.
 */
package com.ralnoro.dcsv.admin;

import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.PHValidator;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;
import com.ralnoro.analytics.ph.common.validation.ValidationResultsHolder;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.dto.BatchUpdateRequest;
import com.ralnoro.dcsv.rest.dto.BatchUpdateResult;
import com.ralnoro.dcsv.rest.dto.DTOFactory;
import com.ralnoro.dcsv.rest.dto.FailurePolicy;
import com.ralnoro.dcsv.rest.dto.Op;
import com.ralnoro.dcsv.rest.dto.Result;
import com.ralnoro.dcsv.rest.dto.Update;
import com.ralnoro.dcsv.rest.exceptions.ActivationFailedMissingReferencesException;
import com.ralnoro.dcsv.rest.exceptions.DecisionFlowNotFoundException;
import com.ralnoro.dcsv.rest.exceptions.InternalServerException;
import com.ralnoro.dcsv.rest.exceptions.InvalidActiveItemsException;
import com.ralnoro.dcsv.rest.exceptions.InvalidBatchUpdateRequestException;
import com.ralnoro.dcsv.rest.exceptions.RESTException;
import com.ralnoro.dcsv.rest.util.AdminAPIRequestInfo;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.rtdm.implementation.AuditLogger;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMethod;

public class Activator {

	private final Logger _logger = LogManager.getLogger(Activator.class);
	/**
	 * Built once per instance in the constructor and reused to stamp the start and end times of
	 * each batch.
	 */
	private final DatatypeFactory _datatypeFactory;
	/**
	 * Repository and audit logger are taken from the request context when the object is created,
	 * so an instance is bound to that context.
	 */
	private final RDMRepositoryInterface _repository = AdminAPIRequestInfo.getRepository();
	private final AuditLogger _auditLogger = AdminAPIRequestInfo.getAuditLogger();

	
	/**
	 * DatatypeFactory.newInstance throws DatatypeConfigurationException when no implementation can
	 * be loaded, so construction fails rather than leaving the factory null.
	 */
	public Activator() throws DatatypeConfigurationException {
		_datatypeFactory = DatatypeFactory.newInstance();
	}
	
	/**
	 * Returns a result whose timestamps frame only the activate or deactivate work, not the
	 * permission and validation checks done before it.
	 */
	public BatchUpdateResult process(final BatchUpdateRequest batchActivationRequest) throws Exception {
		_logger.trace("Processing batchActivationRequest: " + batchActivationRequest);
		
		// Runs before validation, so a caller without permission gets the permission error even
		// for a malformed request.
		AdminAPIRequestInfo.checkActivatePermissions();
		
		validateRequest(batchActivationRequest);

	    // The cast cannot fail here because validateRequest has already required exactly one
	    // update whose value is a Boolean.
	    final boolean activate = (boolean) batchActivationRequest.getUpdates().get(0).getValue();
	    // After validation the policy is neither null nor abort; only ignore skips missing flows,
	    // and any other value makes a missing flow throw.
	    final boolean ignore = batchActivationRequest.getFailurePolicy() == FailurePolicy.ignore;
	    final List<String> flowNames = batchActivationRequest.getSelection();
	    
	    final XMLGregorianCalendar	startTime = _datatypeFactory.newXMLGregorianCalendar(new GregorianCalendar());
	    BatchUpdateResult retVal;
	    if (activate) {
	    	retVal = activate(ignore, flowNames);
	    } else {
	    	retVal = deactivate(ignore, flowNames);
	    }
	    final XMLGregorianCalendar endTime = _datatypeFactory.newXMLGregorianCalendar(new GregorianCalendar());
	    retVal.setStartTimestamp(startTime.toXMLFormat());
	    retVal.setEndTimestamp(endTime.toXMLFormat());
	    
	    Links links = new Links();
		links.add(LinkFactory.create(RequestMethod.GET, "decisionFlows", "/decisionFlows", "application/vnd.sas.collection"));
	    
		return retVal;
	}

	/**
	 * Wraps one flow name in a version 1 batch request that replaces /active, using the rollback
	 * policy so a missing flow raises an exception instead of being skipped. Boolean.parseBoolean
	 * gives true only for "true" in any letter case, so null, "yes" or "1" all deactivate the
	 * flow.
	 */
	public void processOneFlow(final String flowName, final String active) throws Exception {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Updating active for decision flow [" + flowName + "] with value [" + active + "]");
	    }
	    final BatchUpdateRequest request = new BatchUpdateRequest();
	    request.setVersion(1);
	    request.setSelection(Arrays.asList(flowName));
	    request.setUpdates(Arrays.asList(new Update(Op.replace, "/active", Boolean.parseBoolean(active))));
	    request.setFailurePolicy(FailurePolicy.rollback);
	    
	    process(request);
	}

	/**
	 * Example: selection [A, B, C] where B is not in the repository and the policy is ignore gives
	 * flowsToProcess [A, C], success count 2, failure count 1, and results A and C followed by B
	 * with a 404 error. With any other policy, B makes the method throw before anything is
	 * written.
	 */
	private BatchUpdateResult activate(final boolean ignore, final List<String> flowNames) throws RESTException {
		BatchUpdateResult retVal = new BatchUpdateResult();
		
		final List<String> missingFlows = findMissingFlows(flowNames);
		List<String> flowsToProcess;
		if (missingFlows.size() > 0) {
			if (!ignore) {
				throw new DecisionFlowNotFoundException(missingFlows.get(0));
			}
			flowsToProcess = new ArrayList<String>();
			flowsToProcess.addAll(flowNames);
			flowsToProcess.removeAll(missingFlows);
		} else {
			flowsToProcess = flowNames;
		}

		// The current active set is validated before candidates are added, so a set that is
		// already invalid is rejected with its own exception and nothing is changed.
		final WorkingSet active = getActiveItems();
		validateActive(active);
		// Builds one working set per flow in the same order as flowsToProcess, because
		// testCandidates pairs names and sets by position.
		final List<WorkingSet> candidates = getFlowsAndDependentsFromList(flowsToProcess);
		
		final List<String> replaced = new ArrayList<String>();
		testCandidates(active, flowsToProcess, candidates, replaced);
		
		// Flows displaced by the new ones are passed as the inactive list; setFlowsActive turns
		// them off before turning the new flows on.
		setFlowsActive(flowsToProcess, replaced);
		
		retVal.setSuccessCount(flowsToProcess.size());
		retVal.setFailureCount(missingFlows.size());
		
		final List<Result> results = new ArrayList<Result>();
		for (String flowName : flowsToProcess) {
			results.add(new Result(flowName));
	    }
		for (String flowName : missingFlows) {
			DecisionFlowNotFoundException e = new DecisionFlowNotFoundException(flowName);
			com.ralnoro.commons.rest.util.Error error = new com.ralnoro.commons.rest.util.Error(HttpStatus.NOT_FOUND.value(),0, e.getLocalizedMessage());
			results.add(new Result(flowName, error));
	    }
		retVal.setResults(results);
		
		return retVal;
	}

	/**
	 * Unlike activate, deactivation runs no validation of the remaining active set; it handles
	 * missing flows and builds results in the same way.
	 */
	private BatchUpdateResult deactivate(final boolean ignore, final List<String> flowNames) throws RESTException {
		BatchUpdateResult retVal = new BatchUpdateResult();
		
		final List<String> missingFlows = findMissingFlows(flowNames);
		List<String> flowsToProcess;
		if (missingFlows.size() > 0) {
			if (!ignore) {
				throw new DecisionFlowNotFoundException(missingFlows.get(0));
			}
			flowsToProcess = new ArrayList<String>();
			flowsToProcess.addAll(flowNames);
			flowsToProcess.removeAll(missingFlows);
		} else {
			flowsToProcess = flowNames;
		}

		// A null active list makes setFlowsActive only clear the active flag on the selected
		// flows.
		setFlowsActive(null, flowsToProcess);
		
		retVal.setSuccessCount(flowsToProcess.size());
		retVal.setFailureCount(missingFlows.size());
		
		final List<Result> results = new ArrayList<Result>();
		for (String flowName : flowsToProcess) {
			results.add(new Result(flowName));
	    }
		for (String flowName : missingFlows) {
			DecisionFlowNotFoundException e = new DecisionFlowNotFoundException(flowName);
			com.ralnoro.commons.rest.util.Error error = new com.ralnoro.commons.rest.util.Error(HttpStatus.NOT_FOUND.value(), 0, e.getLocalizedMessage());
			results.add(new Result(flowName, error));
	    }
		
		retVal.setResults(results);
		
		return retVal; 
	}

	private WorkingSet getActiveItems() throws InternalServerException {
		try {
			// The working set starts empty and the repository fills it with every item it treats
			// as active; any repository failure becomes an InternalServerException.
			WorkingSet retVal = new InMemoryWorkingSet("Active");
			_repository.getActiveItems(retVal);
			return retVal;
		} catch (Exception e) {
			throw new InternalServerException(e);
		}
	}

	/**
	 * A flow counts as missing when the repository returns null for its name; the result keeps the
	 * order of the selection and repeats a name as often as it is selected.
	 */
	private List<String> findMissingFlows(final List<String> flowNames) throws RESTException {
		try {
			final List<String> retVal = new ArrayList<String>();
			for (String flowName : flowNames) {
				FlowDefinition flow = _repository.getFlow(flowName);
				if (flow == null) {
					retVal.add(flowName);
				}
			}
			return retVal;
		} catch (Exception e) {
			throw new InternalServerException(e);
		}
	}

	private List<FlowDefinition> loadFlows(final List<String> flowNames) throws RESTException {
		try {
			final List<FlowDefinition> retVal = new ArrayList<FlowDefinition>();
			for (String flowName : flowNames) {
				final FlowDefinition flow = _repository.getFlow(flowName);
				if (flow != null) {
					retVal.add(flow);
				}
			}
			return retVal;
		} catch (Exception e) {
			throw new InternalServerException(e);
		}
	}

	/**
	 * Each working set holds the flow and the items it references, named after the flow, with one
	 * entry per input name in input order.
	 */
	public List<WorkingSet> getFlowsAndDependentsFromList(List<String> flowNames) throws RESTException {
		try {
			final List<WorkingSet> retVal = new ArrayList<>(flowNames.size());
			for (String flowName : flowNames) {
				final WorkingSet ws = new InMemoryWorkingSet(flowName);
				_repository.getItemAndReferencedItems(ws, RDMSmartType.FLOW, flowName);
				retVal.add(ws);
			}
			return retVal;
		} catch (Exception e) {
			throw new InternalServerException(e);
		}
	}

	private Map<String, WorkingSet> getFlowsAndDependentsByName(List<String> flowNames) throws InternalServerException {
		try {
			final Map<String, WorkingSet> retVal = new HashMap<String, WorkingSet>();
			for (String flowName : flowNames) {
				final WorkingSet ws = new InMemoryWorkingSet(flowName);
				_repository.getItemAndReferencedItems(ws, RDMSmartType.FLOW, flowName);
				retVal.put(flowName, ws);
			}
			return retVal;
		} catch (Exception e) {
			throw new InternalServerException(e);
		}
	}

	/**
	 * Deactivations run before activations, and each repository change is followed by its audit
	 * entry. A failure partway stops the loop, so earlier changes stay in place.
	 */
	private void setFlowsActive(List<String> activeList, List<String> inactiveList) throws InternalServerException  {
		try {
			if (inactiveList != null) {
				for (String flowName : inactiveList) {
					_repository.setFlowActive(flowName, false);
		    		_auditLogger.auditFlowDeactivate(flowName);
				}
			}
			if (activeList != null) {
				for (String flowName : activeList) {
					_repository.setFlowActive(flowName, true);
		    		_auditLogger.auditFlowActivate(flowName);
				}
			}
		} catch (Exception e) {
			throw new InternalServerException(e);
		}
	}

	/**
	 * Checks run in a fixed order and the first one that fails decides the error code: selection,
	 * update count, operation, path, value type, then failure policy.
	 */
	private void validateRequest(BatchUpdateRequest batchActivationRequest) throws InvalidBatchUpdateRequestException {
		if (batchActivationRequest.getSelection() == null || batchActivationRequest.getSelection().size() == 0) {
			throw new InvalidBatchUpdateRequestException(InvalidBatchUpdateRequestException.Code.NO_SELECTION_FOUND);
		}
		if (batchActivationRequest.getUpdates() == null || batchActivationRequest.getUpdates().size() != 1) { 
			throw new InvalidBatchUpdateRequestException(InvalidBatchUpdateRequestException.Code.UPDATE_MUST_CONTAIN_ONE_ROW);
		}
		Update u = batchActivationRequest.getUpdates().get(0);
		if (u.getOp() != Op.replace) { 
			throw new InvalidBatchUpdateRequestException(InvalidBatchUpdateRequestException.Code.UPDATE_MUST_BE_REPLACE);
		}
		if (!"/active".equals(u.getPath())) { 
			throw new InvalidBatchUpdateRequestException(InvalidBatchUpdateRequestException.Code.PATH_MUST_BE_ACTIVE);
		}
		if (!(u.getValue() instanceof Boolean)) { 
			throw new InvalidBatchUpdateRequestException(InvalidBatchUpdateRequestException.Code.PATH_VALUE_MUST_BE_BOOLEAN);
		}
		// A missing failure policy is rejected as well as abort
		if (batchActivationRequest.getFailurePolicy() == null || batchActivationRequest.getFailurePolicy() == FailurePolicy.abort) { 
			throw new InvalidBatchUpdateRequestException(InvalidBatchUpdateRequestException.Code.FAILURE_POLICY_MUST_NOT_BE_ABORT);
		}
	}

	/**
	 * Any validation error in the set, not only missing references, raises
	 * InvalidActiveItemsException with the details taken from the validator results.
	 */
	private void validateActive(WorkingSet active) throws InvalidActiveItemsException {
		final ValidationResultsHolder results = PHValidator.validate(active);
		final Collection<ValidationResult> errors = results.getErrors();
		if (errors.size() > 0) {
			throw new InvalidActiveItemsException(DTOFactory.extractValidationDetails(errors));
		}
	}

	/**
	 * Simulates the activation on copies without touching the repository. For each flow, any flow
	 * in the accumulated active set that is called by the same event name as the new flow is
	 * recorded in replaced and removed from that set. The candidate set is then added to the new
	 * items. The loop stops at the end of the shorter of the two lists.
	 */
	public void testCandidates(WorkingSet active, List<String> flowNames, List<WorkingSet> candidates, List<String> replaced) throws ActivationFailedMissingReferencesException {
		final WorkingSet activeAccumulator = new InMemoryWorkingSet("Active accumulator");
		activeAccumulator.merge(active);
		final WorkingSet newAccumulator = new InMemoryWorkingSet("New accumulator");
		final Iterator<String> nameIt = flowNames.iterator();
		final Iterator<WorkingSet> wsIt = candidates.iterator();
		while (nameIt.hasNext() && wsIt.hasNext()) {
			final String flowName = nameIt.next();
			final WorkingSet ws = wsIt.next();
			
			for (FlowDefinition flow : ws.findFlowByName(flowName)) {
				final String eventName = flow.getEventName();
				// Matches are gathered first and removed in a second loop, so the collection being
				// iterated is never changed during iteration.
				Collection<FlowDefinition> replacedFlows = new ArrayList<FlowDefinition>();
				for (FlowDefinition replacedFlow : activeAccumulator.findFlowByCallingEventName(eventName)) {
					replaced.add(replacedFlow.getName());
					replacedFlows.add(replacedFlow);
				}
				for (FlowDefinition replacedFlow : replacedFlows) {
					activeAccumulator.removeFlow(replacedFlow);
				}
			}
			
			newAccumulator.merge(ws);
	    }
		// The new items are merged only after all removals, so a later flow's removal step cannot
		// remove a flow that an earlier name in the same batch brought in.
		activeAccumulator.merge(newAccumulator);
		final ValidationResultsHolder results = PHValidator.validate(activeAccumulator);
		final Collection<ValidationResult> errors = results.getErrors();
		// An error here means the combined active set would be invalid, for example a missing
		// reference, and the exception stops activation before setFlowsActive runs.
		if (errors.size() > 0) {
			throw new ActivationFailedMissingReferencesException(DTOFactory.extractValidationDetails(errors));
		}
	}

}
