/*
 * Each route of the execution REST API is forwarded to DecisionServicesExecution. The definition
 * routes ask the current request's MediaTypeHelper which forms and versions the Accept header
 * allows, and they pick the matching manager in a fixed order of preference. The two decision
 * routes share readDecisionRequest, which looks up the decision's event definition and unmarshals
 * the JSON body against it. createDecision writes its answer straight to the servlet response,
 * while submitJob only returns 202.
 */
package com.ralnoro.dcsv.rest.controller;

import static com.ralnoro.dcsv.rest.constants.DecisionDefinitionConstants.MEDIA_TYPE_DECISION_DEFINITION;
import static com.ralnoro.dcsv.rest.constants.DecisionDefinitionConstants.MEDIA_TYPE_DECISION_DEFINITION_SUMMARY;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.exec.DecisionServicesExecution;
import com.ralnoro.dcsv.exec.EngineEventsManager;
import com.ralnoro.dcsv.rest.constants.DecisionConstants;
import com.ralnoro.dcsv.rest.constants.DecisionDefinitionConstants;
import com.ralnoro.dcsv.rest.constants.RESTConstants;
import com.ralnoro.dcsv.rest.exceptions.DecisionDefinitionNotFoundException;
import com.ralnoro.dcsv.rest.exceptions.DecisionNotFoundException;
import com.ralnoro.dcsv.rest.dto.Representation;
import com.ralnoro.dcsv.rest.util.MediaTypeHelper;
import com.ralnoro.dcsv.rest.util.RequestInfo;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.dcsv.rest.util.ResponseEntityFactory;
import com.ralnoro.tap.integration.json.JsonMarshaller;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The execution REST API: maps the routes onto {@link DecisionServicesExecution}. Decision
 * definitions come in the summary or full form, version 1 or 2, as the Accept header asks (406 when
 * none fits); decision requests and responses go through the product's JSON marshaller.
 */
@RestController
public class ExecutionController {

    private final DecisionServicesExecution _execution;

    /**
     * One marshaller is made with the controller and used both to read request bodies and to write
     * decision answers.
     */
    private final JsonMarshaller _marshaller = new JsonMarshaller();

    public ExecutionController(DecisionServicesExecution execution) {
        _execution = execution;
    }

    /** The links of this API's answers carry its own base URL. */
    @ModelAttribute
    public void setLinkBaseUrl() {
        // As in the administration API, this runs before each handler so that links carry the
        // execution base URL.
        LinkFactory.setRequestBaseUrl(_execution.getBaseUrl());
    }

    @GetMapping("/")
    public Links getRootLinks() {
        return _execution.getRootLinks();
    }

    @GetMapping(DecisionDefinitionConstants.RESOURCE_COLLECTION_MAPPING)
    public ResponseEntity<?> getDecisionDefinitions(CollectionQuery query) throws Exception {
        MediaTypeHelper helper = RequestInfo.getHelper();
        // The summary type is tried first: a request for it also passes the full type's test.
        if (helper.createAcceptableMediaType(MEDIA_TYPE_DECISION_DEFINITION_SUMMARY, 2, true) != null
                || helper.createAcceptableMediaType(RESTConstants.MEDIA_SUB_TYPE_COLLECTION, 0, true) != null) {
            // This branch is taken when the request accepts either the version 2 summary type or
            // the generic collection type.
            return query.page(_execution.getDecisionDefinitionSummaryManager());
        } else if (helper.createAcceptableMediaType(MEDIA_TYPE_DECISION_DEFINITION_SUMMARY, 1, true) != null) {
            // Only a request that accepts version 1 of the summary type, and neither type above,
            // gets the version 1 manager.
            return query.page(_execution.getDecisionDefinitionSummaryV1Manager());
        } else {
            // The 406 has no body, because no acceptable type was found to describe an error in.
            return ResponseEntity.status(HttpStatus.NOT_ACCEPTABLE).build();
        }
    }

    @GetMapping(DecisionDefinitionConstants.RESOURCE_MAPPING)
    public ResponseEntity<?> getDecisionDefinition(@PathVariable(DecisionDefinitionConstants.RESOURCE_NAME) String decisionId) throws Exception {
        // The four tests below go from summary to full form and from version 2 to version 1, and
        // the first one that passes wins. For example, a request that passes only the full-form
        // version 1 test reaches the last branch and gets the V1 manager with the full-form
        // subtype.
        MediaTypeHelper helper = RequestInfo.getHelper();
        EngineEventsManager<? extends Representation> manager;
        // This defaults to the summary subtype, and only the two full-form branches change it, so
        // the media type always follows the manager chosen.
        String baseSubType = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY;
        if (helper.createAcceptableMediaType(MEDIA_TYPE_DECISION_DEFINITION_SUMMARY, 2, false) != null) {
            manager = _execution.getDecisionDefinitionSummaryManager();
        } else if (helper.createAcceptableMediaType(MEDIA_TYPE_DECISION_DEFINITION_SUMMARY, 1, false) != null) {
            manager = _execution.getDecisionDefinitionSummaryV1Manager();
        } else if (helper.createAcceptableMediaType(MEDIA_TYPE_DECISION_DEFINITION, 2, false) != null) {
            manager = _execution.getDecisionDefinitionManager();
            baseSubType = MEDIA_TYPE_DECISION_DEFINITION;
        } else if (helper.createAcceptableMediaType(MEDIA_TYPE_DECISION_DEFINITION, 1, false) != null) {
            manager = _execution.getDecisionDefinitionV1Manager();
            baseSubType = MEDIA_TYPE_DECISION_DEFINITION;
        } else {
            return ResponseEntity.status(HttpStatus.NOT_ACCEPTABLE).build();
        }
        // The lookup happens only after negotiation, so an unacceptable Accept header gets 406
        // even for an id that does not exist.
        Representation definition = manager.getT(decisionId);
        if (definition == null) {
            throw new DecisionDefinitionNotFoundException(decisionId);
        }
        return ResponseEntityFactory.createApplicationEntity(definition, baseSubType);
    }

    @PostMapping(DecisionConstants.DECISIONS_COLLECTION_MAPPING + DecisionConstants.DECISION_TEMPLATE)
    public void createDecision(@PathVariable(DecisionConstants.RESOURCE_NAME) String decisionId, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The body is read and checked against the decision's event definition before the decision
        // is created.
        EventResponseType decision = _execution.createDecision(decisionId, readDecisionRequest(decisionId, request));
        // Status and content type must be set before anything is written to the output stream,
        // because writing the body commits the response headers.
        response.setStatus(HttpStatus.CREATED.value());
        response.setContentType(DecisionConstants.MEDIA_TYPE_APPLICATION_DECISION_JSON);
        // The handler returns void and takes the servlet response, so Spring treats the response
        // as already handled and adds no body of its own.
        _marshaller.write(decision, response.getOutputStream());
    }

    @PostMapping(DecisionConstants.JOBS_COLLECTION_MAPPING)
    @ResponseStatus(HttpStatus.ACCEPTED)
    public void submitJob(@RequestParam(DecisionConstants.RESOURCE_NAME) String decisionId, HttpServletRequest request) throws Exception {
        // Here the decision id comes from a request parameter, not the path. The 202 only confirms
        // the submission.
        _execution.submitJob(decisionId, readDecisionRequest(decisionId, request));
    }

    /** Reads the request body against the decision's event definition in the engine's cache. */
    private EventType readDecisionRequest(String decisionId, HttpServletRequest request) throws Exception {
        // An unknown decision raises DecisionNotFoundException, not the definition not-found
        // exception used by the definition GET routes.
        EventDefinition definition = _execution.getDecisionDefinitionManager().getEventDefinition(decisionId);
        if (definition == null) {
            throw new DecisionNotFoundException(decisionId);
        }
        // The marshaller reads the body as an event of this definition. Reading the stream uses up
        // the request body.
        return _marshaller.read(definition, request.getInputStream());
    }
}
