/*
 * Entry point for decision REST operations. It rewrites and publishes the base URL used for links,
 * hands out fresh definition managers, and runs decision requests on the engine either
 * synchronously or through the supplied executor. The engine is looked up from the engine manager
 * on every use, so each operation sees whatever engine it returns at that moment. initialize and
 * shutdown only write banner log lines.
 */
package com.ralnoro.dcsv.exec;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.exceptions.DecisionNotFoundException;
import com.ralnoro.dcsv.rest.exceptions.InternalServerException;
import com.ralnoro.dcsv.rest.exceptions.RESTException;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.rtdm.implementation.EngineManager;

import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Has root REST-service methods for Decisions REST-services.
 * Initializes services/server at deployment and shuts down at undeployment
 */
public class DecisionServicesExecution {

    private static final Logger _logger = LogManager.getLogger(DecisionServicesExecution.class);
    private final EngineManager _engineManager;
    private final String _baseUrl;
    private final ExecutorService _asyncExecutor;

    public DecisionServicesExecution(String baseUrl, EngineManager engineManager, ExecutorService asyncExecutor) {
        // Any /RTDM/rest segment becomes /SASDecisionServices/rest, so a base ending in /RTDM/rest
        // ends in /SASDecisionServices/rest; a URL without it passes through unchanged, and a null
        // one throws NullPointerException.
        _baseUrl = baseUrl.replace("/RTDM/rest", "/SASDecisionServices/rest");
        _engineManager = engineManager;
        _asyncExecutor = asyncExecutor;
        // LinkFactory holds the base URL statically; the controller sets this one per request.
        LinkFactory.setBaseUrl(_baseUrl);
    }

    public String getBaseUrl() {
        return _baseUrl;
    }

    public void initialize() {
        _logger.info("********************************************************************************");
        _logger.info("* Initializing SAS Decision Services Execution REST Services...");
        _logger.info("********************************************************************************");
        _logger.info("* Engine url: " + _baseUrl);
        _logger.info("* SAS Decision Services Execution REST Services initialization complete.");
        _logger.info("********************************************************************************");
    }

    public void shutdown() {
        _logger.info("********************************************************************************");
        _logger.info("* Shutting down SAS Decision Services Execution REST Services...");
        _logger.info("********************************************************************************");
        _logger.info("* SAS Decision Services Execution REST Services shutdown complete.");
        _logger.info("********************************************************************************");
    }

    /**
     * Retrieve the root links for Decisions REST services
     * 
     * @return {@link Links}
     */
    public Links getRootLinks() {
        Links retVal = new Links();

        // Only one root link is exposed: a GET on the decisionDefinitions collection, answered
        // with a collection media type.
        retVal.add(LinkFactory.create(RequestMethod.GET, "decisionDefinitions", "/decisionDefinitions", "application/vnd.sas.collection"));

        return retVal;
    }

    public DecisionDefinitionSummaryManager getDecisionDefinitionSummaryManager() {
        // Each getter builds a new manager per call, so managers carry no state between requests
        // and wrap the engine current at call time.
        return new DecisionDefinitionSummaryManager(_engineManager.getEngine());
    }

    public DecisionDefinitionManager getDecisionDefinitionManager() {
        return new DecisionDefinitionManager(_engineManager.getEngine());
    }

    public DecisionDefinitionSummaryV1Manager getDecisionDefinitionSummaryV1Manager() {
        return new DecisionDefinitionSummaryV1Manager(_engineManager.getEngine());
    }

    public DecisionDefinitionV1Manager getDecisionDefinitionV1Manager() {
        return new DecisionDefinitionV1Manager(_engineManager.getEngine());
    }

    public EventResponseType createDecision(String decisionId, EventType decisionRequest) throws RESTException {
        // A missing request body is reported as a not-found decision carrying the decision id,
        // before any engine work happens.
        if (decisionRequest == null) {
            throw new DecisionNotFoundException(decisionId);
        }

        // Execute/publish the decision request...
        try {
            // Normal execution result will have no exceptions or context.
            // Simply handle fault results below.
            return _engineManager.getEngine().execute(decisionRequest);
        } catch (Throwable t) {
            // Every failure, Errors included, is logged with its stack trace; an RTDMException
            // adds its context string in a second entry, and the caller only sees a generic
            // InternalServerException.
            _logger.error("Converting SAS Decision Services Engine exception to fault.", t);
            if (t instanceof RTDMException) {
                RTDMException e = (RTDMException) t;
                _logger.error(e.getContextString(), t);
            }
            throw new InternalServerException();
        }
    }

    public void submitJob(String decisionId, final EventType decisionRequest) throws RESTException {
        // Checked on the calling thread so a missing body fails the request instead of being lost
        // in the background task.
        if (decisionRequest == null) {
            throw new DecisionNotFoundException(decisionId);
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The engine is fetched when the task runs, not when it is queued; any failure
                    // is only logged, as no caller waits for the result.
                    _engineManager.getEngine().execute(decisionRequest);
                } catch (Throwable t) {
                    _logger.error("Asynchronous execution resulted in fault", t);
                }
            }
        };
        // Returns once the task is handed over; whether it runs at once, queues or is rejected
        // depends on the executor.
        _asyncExecutor.execute(task);
        if (_logger.isTraceEnabled()) {
            // Identity falls back to Unknown when the request has no header.
            String identity = "Unknown";
            if (decisionRequest != null && decisionRequest.getHeader() != null) {
                identity = decisionRequest.getHeader().getIdentity();
            }
            _logger.trace("Job queued for asynchronous execution: " + decisionId + " " + identity);
        }
    }
    
}
