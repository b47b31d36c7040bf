package com.ralnoro.tap.util;

import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;
import java.util.List;

/**
 * An interface that allows testing prior to activation
 * or deactivation of flows.
 * Activation/Deactivation testing is separated so that both
 * activation and deactivation utilities can jointly rely on the
 * interface to perform validation.
 * The correctness of the interface is critical because if a validation
 * does not detect an error both activation and deactivation utilities will
 * allow the error.
 * The interface consists of four different validation methods.
 * 1)testAllActive - determines if all flow names of a List correspond to active flows
 * 2)testAllInActive- determines if all flow names of a List correspond to inactive flows
 * 3)testActive - determines if a WorkingSet corresponds to a valid workspace
 * 4)testCandidates - determines if a list of WorkingSets, where each working set contains a single
 * flow and its calling event, can be activated against a working set that is currently considered
 * active without error.
 * The call flow expected is first use 1) second 2) third 3) to verify the active and then 4)
 * to verify the flows to be activated.
 * The implementation of the interface must reside entirely in memory. At no time can row
 * locks be in place between calls to any of the interface methods since multiple simultaneous
 * calls from multiple clients of the interface must be possible.
 */
public interface ActivationValidator {	
	/**
	 * Checks if any of the flow names listed in the flowNames list are NOT
	 * found in an active flow in the active working set 
	 * @param active The working set that holds all active flows
	 * @param flowNames The names of the flows to check
	 * @return Names of a flow that is not active or null if all of the flowNames are found in active flows.
	 */
	String testAllActive(WorkingSet active, List<String> flowNames);
	
	/**
	 * Checks if any of the flow names listed in the flowNames list are NOT
	 * found in an inactive flow in the active working set 
	 * @param active The working set that holds all active flows
	 * @param flowNames The names of the flows to check
	 * @return Names of a flow that is not inactive or null if all of the flowNames are found in inactive flows.
	 */
	String testAllInActive(WorkingSet active, List<String> flowNames);
	
	/**
	 * Checks that the active WorkingSet is valid for use with an engine
	 * @param active The WorkingSet to validate
	 * @return A collection of error ValidationsResults. Empty if there are no errors. If more than one lower level
	 * error (such as an event definition error) is found for a single top level error it is up to
	 * the implementer to choose how many levels are shown
	 */
	Collection<ValidationResult> testActive(WorkingSet active);
	
	/**
	 * Checks that the flows defined in list to WorkingSets can be activated
	 * against an active WorkingSet provided.
	 * @param active The active WorkingSet to test against
	 * @param flowNames The list of flow names that are to be activated. Size must be the same as candidates
	 * @param candidates The list of flows to activate. Size must be the same as flowNames. There 
	 * is no restriction on the number of flows contained in each candidate WorkingSet
	 * @param replaced Populated by this call to contain list of flows that are currently active that
	 * would be made inactive by the flows to be activated.
	 * @return A collection of error ValidationResults. Empty if there are no errors. If more than one lower level
	 * error (such as an event definition error) is found for a single top level error it is up to
	 * the implementer to choose how many levels are shown. Specific errors returned:
	 * 1) FlowDefinitionNotFound - If a flow is not found in any of the working sets provided
	 * 2) EventDefinitionNotFound - If any of the flows to be activated have an event in use that has no
	 * reference to the flow in any working set
	 * 3) FlowDefinitionAlreadyExists - If a flow to be activated has a duplicate name to another
	 * flow available in any of the working sets provided
	 * 4) EventDefinitionAlreadyInUse - If two or more flows to be activated have the same event defined.
	 * 5) DataDefinitionNotFound - If one or more flows to be activated have events that have no
	 * reference to a data type in any working set in the parameters
	 * 6) DataDefinitionAlreadyExists - If one or more flows to be activated have events that have no
	 * reference to a data type in the in use working set but a data type by the same name is found
	 * in any of the flow working sets provided
	 * 7) FieldDefinitionNotFound - If one or more flows to be activated have events that have data
	 * fields that have no definition in the active working set parameter
	 * 8) ModelDefinitionNotFound - If one or more flows to be activated have events that have model
	 * definitions that cannot be found in any of the provided flow working sets or the active working set
	 */
	Collection<ValidationResult> testCandidates(WorkingSet active, List<String> flowNames,
												List<WorkingSet> candidates, List<String> replaced);
}
