/*
 * Drives the activation and deactivation of flows for one engine by combining the DAOs, the
 * validator and the error handler. These are injected through setters and checked for null at the
 * start of each public call. activate runs a fixed sequence: user capability, repository lookup,
 * loading the active set, testActive, testAllInActive, loading the candidates, testCandidates, the
 * repository update and finally engine notification. deactivate skips the candidate steps. Each
 * failing check is reported to the error handler and ends the call with false, and each timed step
 * logs its duration at debug level from a finally block, so the time is logged even on early
 * return or exception.
 */
package com.ralnoro.tap.util;

import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Facade class for activating and deactivating services and preview flows.
 */
public class Activator {
	
	private static final Logger _logger = LogManager.getLogger(Activator.class);

	private ActivatorErrorHandler _errorHandler = null;
	private String _engineName;
	private UserDAO _userDao;
    private EngineDAO _engineDao;
	private ArtifactDAO _artifactDao;
    private ActivationValidator _validator;
    
	public ActivatorErrorHandler getErrorHandler() {
		return _errorHandler;
	}

	public void setErrorHandler(ActivatorErrorHandler errorHandler) {
		_errorHandler = errorHandler;
	}

	public String getEngineName() {
		return _engineName;
	}

	public void setEngineName(String engineName) {
		_engineName = engineName;
	}

	public UserDAO getUserDao() {
		return _userDao;
	}

	public void setUserDao(UserDAO userDao) {
		_userDao = userDao;
	}

	public EngineDAO getEngineDao() {
		return _engineDao;
	}

	public void setEngineDao(EngineDAO engineDao) {
		_engineDao = engineDao;
	}

	public ArtifactDAO getArtifactDao() {
		return _artifactDao;
	}

	public void setArtifactDao(ArtifactDAO artifactDao) {
		_artifactDao = artifactDao;
	}

	public ActivationValidator getValidator() {
		return _validator;
	}

	public void setValidator(ActivationValidator validator) {
		_validator = validator;
	}

	/**
	 * list needs only the handler and the engine and artifact DAOs. checkAllParameters adds the
	 * validator, the user DAO and the flow names that the state-changing calls use.
	 */
	private void checkListParameters() {
		if (_errorHandler == null) {
			throw new NullPointerException("Error handler not set.");
		}
		if (_engineDao == null) {
			throw new NullPointerException("Engine Dao not set.");
		}
		if (_artifactDao == null) {
			throw new NullPointerException("Artifact Dao not set.");
		}	
	}
	
	private void checkAllParameters(List<String> flowNames) {
		checkListParameters();
		
		if (_validator == null) {
			throw new NullPointerException("Activation Validator not set.");
		}
		if (_userDao == null) {
			throw new NullPointerException("User Dao not set.");
		}
		if (flowNames == null) {
			throw new NullPointerException("Flow names not set.");
		}
	}
	
	/**
	 * Returns true only when the engine accepts the notification. On an exception the handler
	 * decides. True leaves the repository as updated. False re-runs setFlowsActive with the lists
	 * swapped, so flows just activated are set inactive and the replaced ones active again, and
	 * then reports that reversed change. The notification exception itself is not rethrown, and
	 * false is returned either way.
	 */
	private boolean notifyEngine(String repositoryName, List<String> activeFlowNames, List<String> inactiveFlowNames) throws Exception {
		long startTime = System.nanoTime();
		try {
			_engineDao.notifyEngine(_engineName);
			_errorHandler.handleEngineUpdatedStatus();
			return true;
		} catch (Exception e) {
			if (!_errorHandler.handleEngineNotUpdatedError(e)) {
				// Roll the repository back by swapping the active and inactive lists
				_artifactDao.setFlowsActive(repositoryName, inactiveFlowNames, activeFlowNames);
				_errorHandler.handleRepositoryUpdatedStatus(inactiveFlowNames, activeFlowNames);
			}
		}
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Notify engine took " + (endTime - startTime) + " nanos.");
		}
		return false;
	}

	private boolean listOld() throws Exception {
		checkListParameters();
		String repositoryName = _engineDao.getRepositoryName(_engineName);
        if (repositoryName == null) {
        	_errorHandler.handleEngineNotFoundError(_engineName);
        	return false;
        }
        WorkingSet active = _artifactDao.getActiveItems(repositoryName);
        for (FlowDefinition flow : active.getFlows()) {
        	System.out.println(flow.getName());
        }
        return true;
	}

	/**
	 * Display active services and preview flows
	 * @return A List of the names of the active flows. Null if the engine's repository is not found.
	 * @throws Exception
	 */
	public List<String> list() throws Exception {
		checkListParameters();
		String repositoryName = _engineDao.getRepositoryName(_engineName);
        // A missing repository is reported to the handler and signalled by null, which differs
        // from the empty list returned when no flow is active.
        if (repositoryName == null) {
        	_errorHandler.handleEngineNotFoundError(_engineName);
        	return null;
        }
        WorkingSet active = _artifactDao.getActiveItems(repositoryName);
        List<String> retVal = new ArrayList<String>(active.getFlows().size());
        for (FlowDefinition flow : active.getFlows()) {
        	retVal.add(flow.getName());
        }
        return retVal;
	}

	/**
	 * Activate the listed flows (add the flow and dependencies to the active working set of the engine).
	 * @param flowNames A List of flow names to activate
	 * @return true if the flows are activate, false if not or an error occurred.
	 * @throws Exception
	 */
	public boolean activate(List<String> flowNames) throws Exception {
		checkAllParameters(flowNames);
		// An empty name list returns false without reaching the handler.
		if (flowNames.isEmpty()) {
			return false;
		}
		
		long startTime = System.nanoTime();
		try {
			// The capability check runs before any repository access, and a user without it is
			// reported by name.
			if (!_userDao.canActivate()) {
				_errorHandler.handleCapabilityError(_userDao.getUserName());
				return false;
			}
		}
		finally {
			long endTime = System.nanoTime();
			_logger.debug("User capabilities check took " + (endTime - startTime) + " nanos.");
		}
        String repositoryName = _engineDao.getRepositoryName(_engineName);
        if (repositoryName == null) {
        	_errorHandler.handleEngineNotFoundError(_engineName);
        	return false;
        }
        startTime = System.nanoTime();
        WorkingSet active;
		try {
			active = _artifactDao.getActiveItems(repositoryName);
		}
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Active items lookup took " + (endTime - startTime) + " nanos.");
		}

		startTime = System.nanoTime();
        try {
        	// testActive runs before the candidates are loaded, so an invalid active set stops
        	// activation before any flow is fetched from the repository.
        	Collection<ValidationResult> errors = _validator.testActive(active);
        	if (!errors.isEmpty()) {
        		_errorHandler.handleActiveHasValidationErrors(errors);
        		return false;
        	}
        }
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Active items validation took " + (endTime - startTime) + " nanos.");
		}

		startTime = System.nanoTime();
        try {
        	// testAllInActive returns the first requested name that is already active, and
        	// reporting it ends activation.
        	String flowName = _validator.testAllInActive(active, flowNames);
        	if (flowName != null) {
        		_errorHandler.handleNotAllActiveOrInactiveError(flowName);
        		return false;
        	}
        }
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Check if all inactive took " + (endTime - startTime) + " nanos.");
		}

		startTime = System.nanoTime();
        List<WorkingSet> candidates;
		try {
			// The returned list follows the order of flowNames, which testCandidates relies on to
			// pair each name with its working set.
			candidates = _artifactDao.getFlowsAndDependentsFromList(repositoryName, flowNames);
		}
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Loading all flows and dependents took " + (endTime - startTime) + " nanos.");
		}

		// testCandidates fills this with the active flows whose calling event a candidate takes
		// over, and these are set inactive as part of the same update.
		List<String> replaced = new ArrayList<String>();
		startTime = System.nanoTime();
        try {
        	Collection<ValidationResult> errors = _validator.testCandidates(active, flowNames, candidates, replaced);
        	if (!errors.isEmpty()) {
        		_errorHandler.handleValidationErrors(errors);
        		return false;
        	}
        }
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Validate candidates took " + (endTime - startTime) + " nanos.");
		}
		
        startTime = System.nanoTime();
        try {
        	// Once this succeeds the repository is changed. Any undo happens only inside
        	// notifyEngine, when the handler asks for it.
        	_artifactDao.setFlowsActive(repositoryName, flowNames, replaced);
        }
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Set flows active took " + (endTime - startTime) + " nanos.");
		}
        
        _errorHandler.handleRepositoryUpdatedStatus(flowNames, replaced);

        // After a successful repository update, activate's result is whether the engine was
        // notified.
        return notifyEngine(repositoryName, flowNames, replaced);
	}


	/**
	 * Deactivate the listed flows (remove the flow and dependencies from the active working set of the engine)
	 * @param flowNames A List of flow names to deactivate
	 * @return true if the flows are deactivated, false if not or an error occurred.
	 * @throws Exception
	 */
	public boolean deactivate(List<String> flowNames) throws Exception {
		checkAllParameters(flowNames);
		if (flowNames.isEmpty()) {
			return false;
		}
		
		long startTime = System.nanoTime();
		try {
			// Deactivation is gated by the same canActivate capability as activation.
			if (!_userDao.canActivate()) {
				_errorHandler.handleCapabilityError(_userDao.getUserName());
				return false;
			}
		}
		finally {
			long endTime = System.nanoTime();
			_logger.debug("User capabilities check took " + (endTime - startTime) + " nanos.");
		}
		
        String repositoryName = _engineDao.getRepositoryName(_engineName);
        if (repositoryName == null) {
        	_errorHandler.handleEngineNotFoundError(_engineName);
        	return false;
        }

        startTime = System.nanoTime();
        WorkingSet active;
		try {
			active = _artifactDao.getActiveItems(repositoryName);
		}
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Active items lookup took " + (endTime - startTime) + " nanos.");
		}

		startTime = System.nanoTime();
		try {
			// Deactivation checks only that every name is active. The active set is not validated
			// before the flows are removed.
			String flowName = _validator.testAllActive(active, flowNames);
        	if (flowName != null) {
        		_errorHandler.handleNotAllActiveOrInactiveError(flowName);
        		return false;
        	}
		}
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Check if all active took " + (endTime - startTime) + " nanos.");
		}
        
        startTime = System.nanoTime();
        try {
        	// A null active list means nothing is set active. notifyEngine's rollback then passes
        	// flowNames as the active list to restore them.
        	_artifactDao.setFlowsActive(repositoryName, null, flowNames);
        }
		finally {
			long endTime = System.nanoTime();
			_logger.debug("Set flows active took " + (endTime - startTime) + " nanos.");
		}
        
        _errorHandler.handleRepositoryUpdatedStatus(null , flowNames);
        
        return notifyEngine(repositoryName, null, flowNames);

	}
}
