/*
 * Holds the string constants for decision and job resources: element names, URL path pieces and
 * templates, and media types. Each derived value is built by concatenating smaller constants, so
 * changing a base name changes every value built from it. All of them are compile-time constants,
 * so they are inlined into the classes that use them and can appear in annotation values. Classes
 * that use them must be recompiled after a value changes.
 */
package com.ralnoro.dcsv.rest.constants;

/**
 * Defines constants that are specific to Decisions (which includes both Decision and Job resources)
 * 
 *
 */
public abstract class DecisionConstants {
    public static final String DECISION = "decision";
    public static final String JOB = "job";
    
    public static final String CREATE = "create";
    public static final String EXECUTE = "execute";
    
    public static final String DECISIONS_COLLECTION = "decisions";
    public static final String JOBS_COLLECTION = "jobs";
    public static final String RESOURCE_NAME = "decisionId";

    public static final String DECISIONS_COLLECTION_MAPPING = "/" + DECISIONS_COLLECTION;
    public static final String JOBS_COLLECTION_MAPPING = "/" + JOBS_COLLECTION;
    /**
     * Unlike the templates of the other resource constant classes, this one has no leading slash.
     * That lets it follow a slash in DECISION_TEMPLATE ("/{decisionId}") or an equals sign in
     * JOB_TEMPLATE ("decisionId={decisionId}").
     */
    public static final String RESOURCE_TEMPLATE = "{" + RESOURCE_NAME + "}";
    public static final String DECISION_TEMPLATE = "/" + RESOURCE_TEMPLATE;

    public static final String JOB_PARAM = RESOURCE_NAME + "=";
    public static final String JOB_TEMPLATE = JOB_PARAM + RESOURCE_TEMPLATE;

    public static final String PATH_MATCHER_TEMPLATE = "/**/" + DECISIONS_COLLECTION + "/{"
            + DecisionConstants.RESOURCE_NAME + "}";
    public static final String PARAM_MATCHER_TEMPLATE = RESOURCE_NAME + "={" + RESOURCE_NAME + "}";

    /* Common to each resource defined here */
    public static final String MEDIA_TYPE_DECISION = "vnd.sas.decision";
    public static final String MEDIA_TYPE_DECISION_REQUEST = "vnd.sas.decision.request";

    public static final String MEDIA_TYPE_DECISION_JSON = "vnd.sas.decision+json";
    public static final String MEDIA_TYPE_DECISION_REQUEST_JSON = "vnd.sas.decision.request+json";
    
    private static final String MEDIA_TYPE_DECISION_XML = "vnd.sas.decision+xml";
    private static final String MEDIA_TYPE_DECISION_REQUEST_XML = "vnd.sas.decision.request+xml";

    /**
     * Each full media type puts "application/" before a subtype. The XML subtypes are private and
     * appear only in this prefixed form, while the JSON subtypes are public both with and without
     * the prefix.
     */
    public static final String MEDIA_TYPE_APPLICATION_DECISION_REQUEST = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_REQUEST;
    public static final String MEDIA_TYPE_APPLICATION_DECISION = RESTConstants.APPLICATION + "/"
            + MEDIA_TYPE_DECISION;

    public static final String MEDIA_TYPE_APPLICATION_DECISION_REQUEST_XML = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_REQUEST_XML;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_XML = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_XML;
    
    public static final String  MEDIA_TYPE_APPLICATION_DECISION_REQUEST_JSON = RESTConstants.APPLICATION + "/"
            + MEDIA_TYPE_DECISION_REQUEST_JSON;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_JSON =  RESTConstants.APPLICATION + "/"
            + MEDIA_TYPE_DECISION_JSON;
}
