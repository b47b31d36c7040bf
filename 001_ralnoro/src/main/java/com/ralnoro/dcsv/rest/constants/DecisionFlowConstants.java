/*
 * Collects names, paths and media types for decision flow resources. It also names the batch
 * update request and result documents and their child elements: selection, updates/update,
 * results/result and error. Paths are built from RESTConstants.ROOT and RESTConstants.ID rather
 * than literals, so they follow any change to those shared constants. None of the media types here
 * has a version parameter.
 */
package com.ralnoro.dcsv.rest.constants;

/**
 * Defines constants that are specific to Decision Flow resources
 * 
 * 
 */
public abstract class DecisionFlowConstants {
    public static final String DECISION_FLOW = "decisionFlow";
    /**
     * Derived by suffixing, giving "decisionFlowSummary". BATCH_UPDATE_REQUEST and
     * BATCH_UPDATE_RESULT below follow the same pattern and give "batchUpdateRequest" and
     * "batchUpdateResult".
     */
    public static final String DECISION_FLOW_SUMMARY = DECISION_FLOW + "Summary";

    public static final String BATCH_UPDATE = "batchUpdate";
    public static final String BATCH_UPDATE_REQUEST = BATCH_UPDATE + "Request";
    public static final String BATCH_UPDATE_REQUEST_SELECTION = "selection";
    public static final String BATCH_UPDATE_REQUEST_UPDATE_COLLECTION = "updates";
    public static final String BATCH_UPDATE_REQUEST_UPDATE_COLLECTION_ELEMENT = "update";
    public static final String BATCH_UPDATE_RESULT = BATCH_UPDATE + "Result";
    public static final String BATCH_UPDATE_RESULT_RESULT_COLLECTION = "results";
    public static final String BATCH_UPDATE_RESULT_RESULT_COLLECTION_ELEMENT = "result";
    public static final String BATCH_UPDATE_RESULT_ERROR = "error";

    public static final String RESOURCE_COLLECTION = "decisionFlows";
    /**
     * Resolves to "id", so the resource template here is "/{id}" rather than the "{decisionId}"
     * used by the decision and decision definition constants.
     */
    public static final String RESOURCE_NAME = RESTConstants.ID;

    public static final String RESOURCE_PROPERTY_ACTIVE = "active";

    public static final String MEDIA_TYPE_DECISION_FLOW_SUMMARY = "vnd.sas.decision.flow.summary";
    /**
     * These suffixes are written as the literals "+json" and "+xml" rather than built from
     * RESTConstants.JSON and RESTConstants.XML. The resulting text is the same, but these suffixes
     * do not follow a change to those shared constants.
     */
    private static final String MEDIA_TYPE_DECISION_FLOW_SUMMARY_JSON = MEDIA_TYPE_DECISION_FLOW_SUMMARY
            + "+json";
    private static final String MEDIA_TYPE_DECISION_FLOW_SUMMARY_XML = MEDIA_TYPE_DECISION_FLOW_SUMMARY
            + "+xml";

    public static final String MEDIA_TYPE_BATCH_UPDATE_REQUEST = "vnd.sas.decision.batch.update.request";
    private static final String MEDIA_TYPE_BATCH_UPDATE_REQUEST_JSON = MEDIA_TYPE_BATCH_UPDATE_REQUEST
            + "+json";
    private static final String MEDIA_TYPE_BATCH_UPDATE_REQUEST_XML = MEDIA_TYPE_BATCH_UPDATE_REQUEST
            + "+xml";

    public static final String MEDIA_TYPE_BATCH_UPDATE_RESULT = "vnd.sas.decision.batch.update.result";
    private static final String MEDIA_TYPE_BATCH_UPDATE_RESULT_JSON = MEDIA_TYPE_BATCH_UPDATE_RESULT
            + "+json";
    private static final String MEDIA_TYPE_BATCH_UPDATE_RESULT_XML = MEDIA_TYPE_BATCH_UPDATE_RESULT
            + "+xml";

    public static final String MEDIA_TYPE_APPLICATION_DECISION_FLOW_SUMMARY = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_FLOW_SUMMARY;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_FLOW_SUMMARY_XML = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_FLOW_SUMMARY_XML;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_FLOW_SUMMARY_JSON = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_FLOW_SUMMARY_JSON;

    public static final String MEDIA_TYPE_APPLICATION_BATCH_UPDATE_REQUEST = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_BATCH_UPDATE_REQUEST;
    public static final String MEDIA_TYPE_APPLICATION_BATCH_UPDATE_REQUEST_XML = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_BATCH_UPDATE_REQUEST_XML;
    public static final String MEDIA_TYPE_APPLICATION_BATCH_UPDATE_REQUEST_JSON = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_BATCH_UPDATE_REQUEST_JSON;

    public static final String MEDIA_TYPE_APPLICATION_BATCH_UPDATE_RESULT = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_BATCH_UPDATE_RESULT;
    public static final String MEDIA_TYPE_APPLICATION_BATCH_UPDATE_RESULT_XML = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_BATCH_UPDATE_RESULT_XML;
    public static final String MEDIA_TYPE_APPLICATION_BATCH_UPDATE_RESULT_JSON = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_BATCH_UPDATE_RESULT_JSON;

    /**
     * BATCH_UPDATE_ACTIVE_PATH and RESOURCE_PROPERTY_ACTIVE_MAPPING both evaluate to "/active".
     * They are separate constants, so editing either definition can make them differ.
     */
    public static final String BATCH_UPDATE_ACTIVE_PATH = RESTConstants.ROOT
            + DecisionFlowConstants.RESOURCE_PROPERTY_ACTIVE;

    public static final String RESOURCE_COLLECTION_MAPPING = RESTConstants.ROOT
            + DecisionFlowConstants.RESOURCE_COLLECTION;
    public static final String RESOURCE_TEMPLATE = RESTConstants.ROOT + "{"
            + DecisionFlowConstants.RESOURCE_NAME + "}";
    public static final String RESOURCE_MAPPING = RESOURCE_COLLECTION_MAPPING + RESOURCE_TEMPLATE;
    public static final String MATCHER_TEMPLATE = "/**" + RESOURCE_TEMPLATE;

    public static final String RESOURCE_PROPERTY_ACTIVE_MAPPING = RESTConstants.ROOT
            + RESOURCE_PROPERTY_ACTIVE;
    public static final String RESOURCE_PROPERTY_ACTIVE_MAPPING_TEMPLATE = RESOURCE_TEMPLATE
            + RESOURCE_PROPERTY_ACTIVE_MAPPING;

    /**
     * The query parameter shares the "active" text with the resource property.
     * QUERY_PARAMETER_DECISIONID, by contrast, is a separate literal whose value equals
     * DecisionConstants.RESOURCE_NAME without referring to it.
     */
    public static final String QUERY_PARAMETER_ACTIVE = RESOURCE_PROPERTY_ACTIVE;
    
    public static final String QUERY_PARAMETER_DECISIONID = "decisionId";
}
