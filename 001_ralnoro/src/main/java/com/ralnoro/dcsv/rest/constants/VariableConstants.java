/*
 * Derives URL mappings for variable resources and their value property, plus JSON and XML media
 * types, by concatenating a few base literals. Changing RESOURCE_COLLECTION or RESOURCE_NAME
 * changes every mapping built from it.
 */
package com.ralnoro.dcsv.rest.constants;

/**
 * Defines constants that are specific to Variable resources
 * 
 *
 */
public abstract class VariableConstants {
    public static final String VARIABLE = "variable";

    public static final String RESOURCE_COLLECTION = "variables";
    public static final String RESOURCE_NAME = "id";

    public static final String RESOURCE_PROPERTY_VALUE = "value";

    public static final String RESOURCE_COLLECTION_MAPPING = "/" + RESOURCE_COLLECTION;
    public static final String RESOURCE_TEMPLATE = "/{" + RESOURCE_NAME + "}";
    public static final String RESOURCE_MAPPING = RESOURCE_COLLECTION_MAPPING + RESOURCE_TEMPLATE;
    public static final String MATCHER_TEMPLATE = "/**" + RESOURCE_TEMPLATE;
    
    /**
     * Both the bare "/value" segment and the template "/{id}/value", which places the identifier
     * before the property, are available.
     */
    public static final String RESOURCE_PROPERTY_VALUE_MAPPING = "/" + RESOURCE_PROPERTY_VALUE;
    public static final String RESOURCE_PROPERTY_VALUE_MAPPING_TEMPLATE = RESOURCE_TEMPLATE + "/"
            + RESOURCE_PROPERTY_VALUE;

    /* Common to each resource defined here */
    public static final String MEDIA_TYPE_VARIABLE = "vnd.sas.decision.variable";

    /**
     * The JSON and XML subtypes are private and appear only with the "application/" prefix, as in
     * MEDIA_TYPE_APPLICATION_VARIABLE_JSON.
     */
    private static final String MEDIA_TYPE_VARIABLE_JSON = MEDIA_TYPE_VARIABLE + "+json";
    private static final String MEDIA_TYPE_VARIABLE_XML = MEDIA_TYPE_VARIABLE + "+xml";

    public static final String MEDIA_TYPE_APPLICATION_VARIABLE = RESTConstants.APPLICATION + "/"
            + MEDIA_TYPE_VARIABLE;

    public static final String MEDIA_TYPE_APPLICATION_VARIABLE_XML = RESTConstants.APPLICATION + "/"
            + MEDIA_TYPE_VARIABLE_XML;
    
    public static final String  MEDIA_TYPE_APPLICATION_VARIABLE_JSON = RESTConstants.APPLICATION + "/"
            + MEDIA_TYPE_VARIABLE_JSON;
}
