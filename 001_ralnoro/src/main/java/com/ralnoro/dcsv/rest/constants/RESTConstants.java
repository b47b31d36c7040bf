package com.ralnoro.dcsv.rest.constants;

/**
 * Defines constants that are shared across REST resources
 * 
 * 
 */
public abstract class RESTConstants {
    /* General */
    public static final String APPLICATION = "application";
    /**
     * Used to build media type names and parameters; XML and JSON are the structured suffixes
     * appended after "+".
     */
    public static final String VERSION = "version";
    public static final String XML= "xml";
    public static final String JSON = "json";
    public static final String TEXT = "text";
    /**
     * Also serves as the path separator placed before names in built mappings.
     */
    public static final String ROOT = "/";
    
    /* Common (Query) Attribute Names */
    public static final String ID = "id";           // Actually a property that can be used to query for various resources
    /**
     * Paging parameters: start is the offset of the first item, limit the maximum item count.
     */
    public static final String START = "start";
    public static final String LIMIT = "limit";

    /* Common Resource Property Names */
    public static final String NAME = "name";
    public static final String LABEL = "label";

    /* Common Link/Rel Names */
    public static final String SELF = "self";
    /**
     * Link relation names for paging through collections.
     */
    public static final String FIRST = "first";
    public static final String PREV = "prev";
    public static final String NEXT = "next";
    public static final String LAST = "last";

    /* Common Embedded Resource Names */
    public static final String LINK = "link";
    public static final String LINKS = "links";

    /* Common Collection Names */
    public static final String COLLECTION_ELEMENT_NAME = "item";
    public static final String COLLECTION_NAME = "items";
    public static final String COLLECTION = "collection";

    /* Common Media Types */
    public static final String MEDIA_SUB_TYPE_ERROR = "vnd.sas.error";
    /**
     * Version of the error media type; it is held separately as an int rather than being included
     * in MEDIA_SUB_TYPE_ERROR.
     */
    public static final int MEDIA_SUB_TYPE_ERROR_VERSION = 1;
    
    public static final String MEDIA_SUB_TYPE_COLLECTION = "vnd.sas.collection";
}
