/*
 * Builds the names, URL mappings and media types for decision definition resources, including
 * their timeout and timeoutEnabled properties. Media types form a grid: a base subtype, optionally
 * followed by ".summary", then optionally "+json" or "+xml", then optionally a version parameter
 * of 1 or 2. The base and summary subtypes are public on their own. Every suffixed or versioned
 * subtype is private and is published only with the "application/" prefix.
 */
package com.ralnoro.dcsv.rest.constants;

/**
 * Defines constants that are specific to Decision Definition resources
 * 
 * 
 */
public abstract class DecisionDefinitionConstants {
    public static final String DECISION_DEFINITION = "decisionDefinition";
    public static final String DECISION_DEFINITION_SUMMARY = "decisionDefinitionSummary";

    public static final String RESOURCE_COLLECTION = "decisionDefinitions";
    /**
     * Holds the same text as DecisionConstants.RESOURCE_NAME but is a separate literal, so
     * changing one leaves the other as it is.
     */
    public static final String RESOURCE_NAME = "decisionId";

    public static final String RESOURCE_PROPERTY_TIMEOUTENABLED = "timeoutEnabled";
    public static final String RESOURCE_PROPERTY_TIMEOUT = "timeout";

    public static final String MEDIA_TYPE_DECISION_DEFINITION = "vnd.sas.decision.definition";
    /**
     * The version parameter is appended after the whole subtype. A versioned type therefore reads
     * base;version=1, and any structured suffix such as +json comes before the parameter, as in
     * the JSON and XML versions below.
     */
    private static final String MEDIA_TYPE_DECISION_DEFINITION_V1 = MEDIA_TYPE_DECISION_DEFINITION
            + ";version=1";
    private static final String MEDIA_TYPE_DECISION_DEFINITION_V2 = MEDIA_TYPE_DECISION_DEFINITION
            + ";version=2";

    /**
     * The summary subtype is the base subtype with ".summary" appended. Its JSON, XML and
     * versioned forms are derived from it in the same pattern as those of the full definition.
     */
    public static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY = MEDIA_TYPE_DECISION_DEFINITION
            + ".summary";
    private static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_V1 = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY
            + ";version=1";
    private static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_V2 = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY
            + ";version=2";

    /**
     * Uses RESTConstants.JSON, so the suffix is "+json". For example,
     * MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_JSON_V2 becomes "application/" followed by the
     * base subtype and "+json;version=2".
     */
    private static final String MEDIA_TYPE_DECISION_DEFINITION_JSON = MEDIA_TYPE_DECISION_DEFINITION + "+"
            + RESTConstants.JSON;
    private static final String MEDIA_TYPE_DECISION_DEFINITION_JSON_V1 = MEDIA_TYPE_DECISION_DEFINITION_JSON
            + ";version=1";
    private static final String MEDIA_TYPE_DECISION_DEFINITION_JSON_V2 = MEDIA_TYPE_DECISION_DEFINITION_JSON
            + ";version=2";

    private static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_JSON = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY
            + "+" + RESTConstants.JSON;
    private static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_JSON_V1 = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_JSON
            + ";version=1";
    private static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_JSON_V2 = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_JSON
            + ";version=2";

    private static final String MEDIA_TYPE_DECISION_DEFINITION_XML = MEDIA_TYPE_DECISION_DEFINITION + "+"
            + RESTConstants.XML;
    private static final String MEDIA_TYPE_DECISION_DEFINITION_XML_V1 = MEDIA_TYPE_DECISION_DEFINITION_XML
            + ";version=1";
    private static final String MEDIA_TYPE_DECISION_DEFINITION_XML_V2 = MEDIA_TYPE_DECISION_DEFINITION_XML
            + ";version=2";

    private static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_XML = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY
            + "+" + RESTConstants.XML;
    private static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_XML_V1 = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_XML
            + ";version=1";
    private static final String MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_XML_V2 = MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_XML
            + ";version=2";

    /**
     * Each group offers an unversioned form and forms for versions 1 and 2. The unversioned form
     * carries no version parameter at all; it does not repeat either numbered value.
     */
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY_V1 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_V1;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY_V2 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_V2;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_V1 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_V1;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_V2 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_V2;

    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY_XML = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_XML;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY_XML_V1 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_XML_V1;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY_XML_V2 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_XML_V2;

    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_XML = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_XML;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_XML_V1 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_XML_V1;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_XML_V2 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_XML_V2;

    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY_JSON = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_JSON;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY_JSON_V1 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_JSON_V1;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_SUMMARY_JSON_V2 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_SUMMARY_JSON_V2;

    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_JSON = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_JSON;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_JSON_V1 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_JSON_V1;
    public static final String MEDIA_TYPE_APPLICATION_DECISION_DEFINITION_JSON_V2 = RESTConstants.APPLICATION
            + "/" + MEDIA_TYPE_DECISION_DEFINITION_JSON_V2;

    public static final String RESOURCE_COLLECTION_MAPPING = "/" + RESOURCE_COLLECTION;
    public static final String RESOURCE_TEMPLATE = "/{" + RESOURCE_NAME + "}";
    public static final String RESOURCE_MAPPING = RESOURCE_COLLECTION_MAPPING + RESOURCE_TEMPLATE;
    public static final String MATCHER_TEMPLATE = "/**" + RESOURCE_TEMPLATE;

    /**
     * Each property has two mappings: the bare segment ("/timeoutEnabled" or "/timeout") and a
     * template form that puts the identifier first ("/{decisionId}/timeoutEnabled" or
     * "/{decisionId}/timeout").
     */
    public static final String RESOURCE_PROPERTY_TIMEOUTENABLED_MAPPING = "/"
            + RESOURCE_PROPERTY_TIMEOUTENABLED;
    public static final String RESOURCE_PROPERTY_TIMEOUT_MAPPING = "/" + RESOURCE_PROPERTY_TIMEOUT;
    public static final String RESOURCE_PROPERTY_TIMEOUTENABLED_MAPPING_TEMPLATE = RESOURCE_TEMPLATE
            + "/" + RESOURCE_PROPERTY_TIMEOUTENABLED;
    public static final String RESOURCE_PROPERTY_TIMEOUT_MAPPING_TEMPLATE = RESOURCE_TEMPLATE + "/"
            + RESOURCE_PROPERTY_TIMEOUT;
}
