package com.ralnoro.tap.util;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;
import java.util.List;

/**
 * Callbacks that Activator uses to report each outcome. Returning from a handler does not stop the
 * operation, except that handleEngineNotUpdatedError's result chooses between keeping and rolling
 * back the update.
 */
public interface ActivatorErrorHandler {
	/** 
	 * Called if a user getRepositoryName fails. The repository name is used in many of the DAO methods
	 * @param engineName The name of the engine that was passed as a parameter
	 */
	void handleEngineNotFoundError(String engineName);
	
    /**
     * Called if the activation user is not allowed to activate or deactivate flows
     * @param userName The name of the user that lacks privilege
     */
	void handleCapabilityError(String userName);
	
	/**
	 * Called when validation of the flows currently active in the engine
	 * have errors. There is no action for the API to take. It can be treated as a FYI
	 * message. If someone fails to activate a workspace that has a preview flow they
	 * will either need to load and activate the fixed batch version or the preview flow under 
	 * a different name before activating a service against it.
	 * @param errors The validation errors of the active flows
	 */
	void handleActiveHasValidationErrors(Collection<ValidationResult> errors);
	
	/**
	 * Called when a flow to be activated is already active, or a flow to be deactivated is not active.
	 * This may only indicate a bad flow name.
	 * @param flowName The name of the offending flow
	 */
	void handleNotAllActiveOrInactiveError(String flowName);
	
	/**
	 * Called when a candidate flow(s) fails to validate.
	 * @param errors The validation errors of the candidate flows
	 */
	void handleValidationErrors(Collection<ValidationResult> errors);
	
	/**
	 * Called after the engine repository is updated with the active nd inactive flows. This gives an API
	 * a chance to report non errors changes in updation status of the repository
	 * @param activeFlowNames The flows set active, may be null
	 * @param inactiveFlowNames The flows set inactive
	 */
	void handleRepositoryUpdatedStatus(List<String> activeFlowNames, List<String> inactiveFlowNames);
	
	/**
	 * Called if notifying the engine of the update fails.
	 * @param e The exception that caused the failure.
	 * @return If true the repository will be left in the state that it was changed to corresponding
	 * to the successful update. If false the repository will be set back to its original state and 
	 * the repository updated status is reported again.
	 */
	boolean handleEngineNotUpdatedError(Exception e);
	
	/**
	 * Called if the engine update is successful. This gives the API a chance to indicate successful
	 * activation
	 */
	void handleEngineUpdatedStatus();
}
