package com.ralnoro.dcsv.rest.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.MediaType;

public class MediaTypeHelper {
    private static final String PLUS = "+";
    private static final String STAR = "*";

    private final MediaType _contentType;
    private final List<MediaType> _acceptTypes;

    public MediaTypeHelper(MediaType contentType, List<MediaType> acceptTypes) {
        _contentType = contentType;
        _acceptTypes = acceptTypes;
    }

    /**
     * A type with no version parameter accepts any version, including a request with no version
     * (null).
     */
    private boolean isVersionAcceptable(MediaType m, String version) {
        String mVersion = m.getParameter("version");
        if (mVersion == null) {
            return true;
        } else if (mVersion.equals(version)) {
            return true;
        }
        return false;
    }

    private boolean isXML(MediaType m) {
        // endsWith also matches suffixed subtypes such as "vnd.x+xml", not only plain "xml".
        if (m.getSubtype() != null && m.getSubtype().endsWith("xml")) {
            return true;
        }
        return false;
    }
    private boolean isJson(MediaType m) {
        if (m.getSubtype() != null && m.getSubtype().endsWith("json")) {
            return true;
        }
        return false;
    }

    private boolean isXML(List<MediaType> list) {
        for (MediaType m : list) {
            if (isXML(m)) {
                return true;
            }
        }
        return false;
    }
    private boolean isJson(List<MediaType> list) {
        for (MediaType m : list) {
            if (isJson(m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create a new MediaType of format application/[baseSubType]+[subTypeSuffix]
     * Optionally adds 'version' if version is non-null.
     * @param baseSubType Non-null. Base sub-type of media
     * @param subTypeSuffix Non-null. Dynamic portion of media type
     * @param version Optional. version number of the content.
     * @return The new MediaType
     */
    private MediaType create(String baseSubType, String subTypeSuffix, String version) {
        Map<String, String> parameters = null;

        if (version != null) {
            parameters = new HashMap<>();
            parameters.put("version", version);
        }

        MediaType retVal;            
        if (parameters != null) {
            // A version parameter is added only when a version is given. Example:
            // ("vnd.sas.error", "json", "1") gives application/vnd.sas.error+json;version=1.
            retVal = new MediaType("application", baseSubType + "+" + subTypeSuffix, parameters);
        } else {
            retVal = new MediaType("application", baseSubType + "+" + subTypeSuffix);
        }

        return retVal;
    }

    /**
     * Creates the media type for a server response based on the accept types of the client.
     * @param baseSubType Non-null. The portion of the media type after application/. 
     * @param version The version of the media content type
     * @return The response Media Type.
     */
    public MediaType createResponseMediaType(String baseSubType, int version) {
        // A version of 0 or less leaves out the version parameter.
        String sVersion = (version > 0) ? Integer.toString(version) : null;

        // JSON is preferred whenever any accept type is JSON, wherever it appears in the list; XML
        // is used only when no JSON type is present. The result is JSON otherwise too, even with
        // no match. A null accept list throws NullPointerException.
        if (isJson(_acceptTypes)) {
            return create(baseSubType, "json", sVersion);
        } else if (isXML(_acceptTypes)) {
            return create(baseSubType, "xml", sVersion);
        }

        return create(baseSubType, "json", sVersion);
    }

    /**
     * Creates the media type for a server response based on the accept types of the client.
     * @param baseSubType Non-null. The portion of the media type after application/. 
     * @param version The version of the media content type
     * @param jsonOnly If true, xml media types are not produced.
     * @return The response Media Type or null if Accept based exclusion exists.
     */
    public MediaType createAcceptableMediaType(String baseSubType, int version, boolean jsonOnly) {
        String sVersion = (version > 0) ? Integer.toString(version) : null;

        // Unlike createResponseMediaType, this one follows the client's Accept order: the first
        // matching entry decides, and the first wildcard gives JSON.
        for (MediaType m : _acceptTypes) {
            if (m.isWildcardType()) {
                return create(baseSubType, "json", sVersion);
            }

            if ("application".equals(m.getType())) {
                String subType = m.getSubtype();

                if (subType != null) {
                    if (subType.equals("json")) {
                        return create(baseSubType, "json", sVersion);
                    } else if (subType.equals("xml") && !jsonOnly) {
                        return create(baseSubType, "xml", sVersion);
                    } else if (subType.startsWith(STAR)) {
                        if (subType.endsWith("json")) {
                            return create(baseSubType, "json", sVersion);
                        } else if (subType.endsWith("xml")) {
                            if (!jsonOnly) return create(baseSubType, "xml", sVersion);
                        }
                    } else if (subType.startsWith(baseSubType) && isVersionAcceptable(m, sVersion)) {
                        if (subType.endsWith("json")) {
                            return create(baseSubType, "json", sVersion);
                        } else if (subType.endsWith("xml")) {
                            if (!jsonOnly) return create(baseSubType, "xml", sVersion);
                        }
                    } 
                }
            }
        }

        // Null means no accept type fits; the caller decides what to send back.
        return null;
    }
}
