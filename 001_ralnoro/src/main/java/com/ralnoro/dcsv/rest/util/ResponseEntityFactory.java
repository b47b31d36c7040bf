package com.ralnoro.dcsv.rest.util;

import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.spring.ErrorResponseFactory;
import com.ralnoro.dcsv.rest.dto.Representation;

import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Abstract class that builds ResponseEntities with the correct body, status and headers.
 */
public abstract class ResponseEntityFactory {
    /**
     * Create a new error entity
     * @param status Non-null. Http status code.
     * @param message Non-null. Short message describing the error
     * @param errorCode product-specific code.
     * @param links Optional. Links related to the error.
     * @param details Optional. More details about the error.
     * @return The error response entity
     */
    public static ResponseEntity<com.ralnoro.commons.rest.util.Error> createErrorEntity(HttpStatus status, String message, int errorCode, List<String> details, Links links) {
        HttpHeaders headers = new HttpHeaders();
        // The error type follows the client's Accept types but always defaults to JSON, so an
        // error body is produced even when nothing matches. Needs preHandle to have stored the
        // accept types.
        headers.setContentType(RequestInfo.getHelper().createResponseMediaType("vnd.sas.error", 1));
        return ErrorResponseFactory.newResponseEntity(status, errorCode, message, details, null, links, headers);
    }

    /**
     * Create a new error entity with no details.
     * @param status Non-null. Http status code.
     * @param message Non-null. Short message describing the error
     * @param errorCode product-specific code.
     * @param links Optional. Links related to the error.
     * @return The error response entity
     */
    public static ResponseEntity<com.ralnoro.commons.rest.util.Error> createErrorEntity(HttpStatus status, String message, int errorCode, Links links) {
        return createErrorEntity(status, message, errorCode, null, links);
    }    

	public static <T> ResponseEntity<T> createApplicationEntity(T body, String baseSubType, int version, HttpStatus status) {
        // A null status means 200 OK.
        if(status == null) {
            status = HttpStatus.OK;
        }
        HttpHeaders headers = new HttpHeaders();
        // The content type always carries a version parameter when version is positive; with 0 or
        // less it has none.
        headers.setContentType(RequestInfo.getHelper().createResponseMediaType(baseSubType, version));
        return new ResponseEntity<T>(body, headers, status);
	}    

  
	public static <T> ResponseEntity<T> createApplicationEntity(T body, String baseSubType, int version) {
		return createApplicationEntity(body, baseSubType, version, null);
    }    

	public static <T extends Representation> ResponseEntity<T> createApplicationEntity(T body, String baseSubType, HttpStatus status) {
		// The version is read from the body, so a null body throws NullPointerException.
		return createApplicationEntity(body, baseSubType, body.getVersion(), status);
    }    

	public static <T extends Representation> ResponseEntity<T> createApplicationEntity(T body, String baseSubType) {
		return createApplicationEntity(body, baseSubType, body.getVersion(), null);
    }    
  
	public static ResponseEntity<String> createTextEntity(String body, HttpStatus status) {
        if(status == null) {
            status = HttpStatus.OK;
        }
        HttpHeaders headers = new HttpHeaders();
		// Plain text is fixed and does not depend on the client's Accept header.
		headers.setContentType(MediaType.TEXT_PLAIN);
		return new ResponseEntity<String>(body, headers, status);
	}    

	public static ResponseEntity<String> createTextEntity(String body) {
		return createTextEntity(body, null);
    }        
}
