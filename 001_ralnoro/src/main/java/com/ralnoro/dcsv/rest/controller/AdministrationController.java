/*
 * Each route of the administration REST API is forwarded to the DecisionServicesAdministration
 * given to the constructor. Collection routes bind their paging and filter parameters into a
 * CollectionQuery, which pages the matching manager. Single-item routes look the item up and go
 * through found, which turns a null result into the resource's not-found exception. Property
 * routes read or write one value as text. Flow activation, whether for one flow or a batch, goes
 * through the activator rather than the flow manager. Before every handler, the @ModelAttribute
 * method points LinkFactory at this API's base URL.
 */
package com.ralnoro.dcsv.rest.controller;

import static com.ralnoro.dcsv.rest.constants.DecisionDefinitionConstants.RESOURCE_PROPERTY_TIMEOUTENABLED_MAPPING;
import static com.ralnoro.dcsv.rest.constants.DecisionDefinitionConstants.RESOURCE_PROPERTY_TIMEOUT_MAPPING;
import static com.ralnoro.dcsv.rest.constants.DecisionFlowConstants.RESOURCE_PROPERTY_ACTIVE_MAPPING;
import static com.ralnoro.dcsv.rest.constants.VariableConstants.RESOURCE_PROPERTY_VALUE_MAPPING;

import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.admin.DecisionServicesAdministration;
import com.ralnoro.dcsv.rest.constants.DecisionDefinitionConstants;
import com.ralnoro.dcsv.rest.constants.DecisionFlowConstants;
import com.ralnoro.dcsv.rest.constants.RESTConstants;
import com.ralnoro.dcsv.rest.constants.VariableConstants;
import com.ralnoro.dcsv.rest.dto.BatchUpdateRequest;
import com.ralnoro.dcsv.rest.dto.BatchUpdateResult;
import com.ralnoro.dcsv.rest.dto.Representation;
import com.ralnoro.dcsv.rest.dto.SimpleCollection;
import com.ralnoro.dcsv.rest.exceptions.DecisionDefinitionNotFoundException;
import com.ralnoro.dcsv.rest.exceptions.DecisionFlowNotFoundException;
import com.ralnoro.dcsv.rest.exceptions.RESTException;
import com.ralnoro.dcsv.rest.exceptions.VariableNotFoundException;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.dcsv.rest.util.ResponseEntityFactory;

import java.util.function.Supplier;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The administration REST API: maps the routes onto {@link DecisionServicesAdministration}. Writes
 * answer 204; {@code POST /synchronizeEngine} asks the engine to reload its cache.
 */
@RestController
public class AdministrationController {

    /**
     * Each property route appends its suffix to one of these item paths. For example, DEFINITION +
     * RESOURCE_PROPERTY_TIMEOUT_MAPPING is the timeout of one definition, so the item route and
     * its property routes share one path variable name.
     */
    private static final String DEFINITION = DecisionDefinitionConstants.RESOURCE_MAPPING;
    private static final String FLOW = DecisionFlowConstants.RESOURCE_MAPPING;
    private static final String VARIABLE = VariableConstants.RESOURCE_MAPPING;

    /**
     * This is the only dependency, and every handler reaches its managers through it. It comes in
     * through the single constructor, which Spring uses for injection.
     */
    private final DecisionServicesAdministration _administration;

    public AdministrationController(DecisionServicesAdministration administration) {
        _administration = administration;
    }

    /** The links of this API's answers carry its own base URL. */
    @ModelAttribute
    public void setLinkBaseUrl() {
        // Spring calls @ModelAttribute methods before each handler of this controller. Because of
        // that, any links built while handling the request already use the administration base
        // URL.
        LinkFactory.setRequestBaseUrl(_administration.getBaseUrl());
    }

    @GetMapping("/")
    public Links getRootLinks() {
        // The root answer is the administration's link set, returned as it is with no media type
        // chosen here.
        return _administration.getRootLinks();
    }

    @PostMapping("/synchronizeEngine")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void synchronizeEngine() throws Exception {
        // This runs with no request body and no result. Any exception it throws reaches the
        // generic handler of RESTExceptionHandler and becomes a 500 error body.
        _administration.synchronizeEngine();
    }

    @GetMapping(DecisionDefinitionConstants.RESOURCE_COLLECTION_MAPPING)
    public ResponseEntity<?> getDecisionDefinitions(CollectionQuery query) throws Exception {
        // The query's start, limit, name and label go to the manager's getTs. Any parameter the
        // request leaves out stays null.
        return query.page(_administration.getDecisionDefinitionManager());
    }

    @GetMapping(DEFINITION)
    public ResponseEntity<?> getDecisionDefinition(@PathVariable(DecisionDefinitionConstants.RESOURCE_NAME) String id) throws Exception {
        // getT gives null for an unknown id. The supplier makes the not-found exception only in
        // that case.
        return found(_administration.getDecisionDefinitionManager().getT(id), DecisionDefinitionConstants.MEDIA_TYPE_DECISION_DEFINITION_SUMMARY,
                () -> new DecisionDefinitionNotFoundException(id));
    }

    @GetMapping(DEFINITION + RESOURCE_PROPERTY_TIMEOUTENABLED_MAPPING)
    public ResponseEntity<String> getTimeoutEnabled(@PathVariable(DecisionDefinitionConstants.RESOURCE_NAME) String id) throws Exception {
        // The value is returned as a plain text entity with no media type of the definition
        // family.
        return ResponseEntityFactory.createTextEntity(_administration.getDecisionDefinitionManager().getTimeoutEnabled(id));
    }

    @PutMapping(DEFINITION + RESOURCE_PROPERTY_TIMEOUTENABLED_MAPPING)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void putTimeoutEnabled(@PathVariable(DecisionDefinitionConstants.RESOURCE_NAME) String id,
            @RequestBody(required = false) String timeoutEnabled) throws Exception {
        // The body is optional, so a PUT with an empty body passes a null timeoutEnabled on to the
        // manager, which decides what that means.
        _administration.getDecisionDefinitionManager().putTimeoutEnabled(id, timeoutEnabled);
    }

    @GetMapping(DEFINITION + RESOURCE_PROPERTY_TIMEOUT_MAPPING)
    public ResponseEntity<String> getTimeout(@PathVariable(DecisionDefinitionConstants.RESOURCE_NAME) String id) throws Exception {
        return ResponseEntityFactory.createTextEntity(_administration.getDecisionDefinitionManager().getTimeout(id));
    }

    @PutMapping(DEFINITION + RESOURCE_PROPERTY_TIMEOUT_MAPPING)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void putTimeout(@PathVariable(DecisionDefinitionConstants.RESOURCE_NAME) String id,
            @RequestBody(required = false) String timeout) throws Exception {
        // As with putTimeoutEnabled, an absent body reaches the manager as a null timeout.
        _administration.getDecisionDefinitionManager().putTimeout(id, timeout);
    }

    @GetMapping(DecisionFlowConstants.RESOURCE_COLLECTION_MAPPING)
    public ResponseEntity<?> getDecisionFlows(@RequestParam(name = DecisionFlowConstants.QUERY_PARAMETER_ACTIVE, required = false) Boolean active,
            @RequestParam(name = DecisionFlowConstants.QUERY_PARAMETER_DECISIONID, required = false) String decisionId,
            CollectionQuery query) throws Exception {
        // Both filters are optional and reach the manager as null when absent. The same manager
        // call serves both filtered and unfiltered listings.
        return query.page(_administration.getDecisionFlowManager(active, decisionId));
    }

    @PostMapping(DecisionFlowConstants.RESOURCE_COLLECTION_MAPPING)
    public ResponseEntity<BatchUpdateResult> updateDecisionFlows(@RequestBody BatchUpdateRequest request) throws Exception {
        // The activator processes the whole batch, and its result goes back under the batch update
        // result media type rather than 204.
        return ResponseEntityFactory.createApplicationEntity(_administration.getActivator().process(request),
                DecisionFlowConstants.MEDIA_TYPE_BATCH_UPDATE_RESULT);
    }

    @GetMapping(FLOW)
    public ResponseEntity<?> getDecisionFlow(@PathVariable(DecisionFlowConstants.RESOURCE_NAME) String id) throws Exception {
        // The nulls here are the same ones an unfiltered collection request passes. This lets a
        // single flow be found whatever its active state or decision.
        return found(_administration.getDecisionFlowManager(null, null).getT(id), DecisionFlowConstants.MEDIA_TYPE_DECISION_FLOW_SUMMARY,
                () -> new DecisionFlowNotFoundException(id));
    }

    @GetMapping(FLOW + RESOURCE_PROPERTY_ACTIVE_MAPPING)
    public ResponseEntity<String> getActive(@PathVariable(DecisionFlowConstants.RESOURCE_NAME) String id) throws Exception {
        // This reads the same unfiltered manager as getDecisionFlow, and the active value is
        // returned as text.
        return ResponseEntityFactory.createTextEntity(_administration.getDecisionFlowManager(null, null).getActive(id));
    }

    @PutMapping(FLOW + RESOURCE_PROPERTY_ACTIVE_MAPPING)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void putActive(@PathVariable(DecisionFlowConstants.RESOURCE_NAME) String id, @RequestBody(required = false) String active) throws Exception {
        // Changing one flow's active value uses the activator, the same path as the batch POST,
        // not the flow manager. An empty body arrives as null.
        _administration.getActivator().processOneFlow(id, active);
    }

    @GetMapping(VariableConstants.RESOURCE_COLLECTION_MAPPING)
    public ResponseEntity<?> getVariables(CollectionQuery query) throws Exception {
        return query.page(_administration.getVariableManager());
    }

    @GetMapping(VARIABLE)
    public ResponseEntity<?> getVariable(@PathVariable(VariableConstants.RESOURCE_NAME) String id) throws Exception {
        // Variables use their own media type, not a summary type, unlike definitions and flows.
        return found(_administration.getVariableManager().getT(id), VariableConstants.MEDIA_TYPE_VARIABLE, () -> new VariableNotFoundException(id));
    }

    @GetMapping(VARIABLE + RESOURCE_PROPERTY_VALUE_MAPPING)
    public ResponseEntity<SimpleCollection<String>> getValue(@PathVariable(VariableConstants.RESOURCE_NAME) String id) throws Exception {
        // A variable's value is a list of strings, so it is returned under the generic collection
        // media type.
        return ResponseEntityFactory.createApplicationEntity(_administration.getVariableManager().getValue(id),
                RESTConstants.MEDIA_SUB_TYPE_COLLECTION);
    }

    @PutMapping(VARIABLE + RESOURCE_PROPERTY_VALUE_MAPPING)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void putValue(@PathVariable(VariableConstants.RESOURCE_NAME) String id, @RequestBody SimpleCollection<String> value) throws Exception {
        // The body is required here, unlike the other PUTs, so an empty request fails in Spring's
        // binding before reaching the manager.
        _administration.getVariableManager().putValue(id, value);
    }

    /** The representation found, or the not-found error. */
    private static ResponseEntity<?> found(Representation representation, String baseSubType, Supplier<RESTException> notFound) throws RESTException {
        // The not-found exception is built through the supplier only here, so a found item never
        // creates one.
        if (representation == null) {
            throw notFound.get();
        }
        // baseSubType picks the media type family, and ResponseEntityFactory builds the final
        // content type from it.
        return ResponseEntityFactory.createApplicationEntity(representation, baseSubType);
    }
}
