// Stand-in for the maker's REST commons Spring helper: builds the error response entity.
package com.ralnoro.commons.rest.spring;

import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.util.Error;

import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public final class ErrorResponseFactory {
    private ErrorResponseFactory() {
    }

    public static ResponseEntity<Error> newResponseEntity(HttpStatus status, int errorCode, String message,
            List<String> details, String remediation, Links links, HttpHeaders headers) {
        Error error = new Error(status.value(), errorCode, message);
        error.setDetails(details);
        error.setRemediation(remediation);
        error.setLinks(links);
        return new ResponseEntity<>(error, headers, status);
    }
}
