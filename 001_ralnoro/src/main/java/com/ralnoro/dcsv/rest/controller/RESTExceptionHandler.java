package com.ralnoro.dcsv.rest.controller;

import com.ralnoro.commons.rest.util.Error;
import com.ralnoro.dcsv.rest.exceptions.ActivationFailedMissingReferencesException;
import com.ralnoro.dcsv.rest.exceptions.InvalidActiveItemsException;
import com.ralnoro.dcsv.rest.exceptions.RESTException;
import com.ralnoro.dcsv.rest.util.RequestInfo;
import com.ralnoro.dcsv.rest.util.ResponseEntityFactory;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.ErrorResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Turns the errors of both REST APIs into the error body: a {@link RESTException} with its status
 * and localized message, any other exception with 500 (or the status Spring gives its own).
 */
@ControllerAdvice
public class RESTExceptionHandler {

    private static final Logger _logger = LogManager.getLogger(RESTExceptionHandler.class);

    @ExceptionHandler(RESTException.class)
    public ResponseEntity<Error> handle(RESTException e) {
        List<String> details = null;
        // Only these two types carry details. Every other RESTException sends none.
        if (e instanceof ActivationFailedMissingReferencesException a) {
            details = a.getDetails();
        } else if (e instanceof InvalidActiveItemsException i) {
            details = i.getDetails();
        }
        // Logged at debug only. The client gets the message in the error body.
        _logger.debug("REST error " + e.getStatus() + " at " + e.getMethod() + " " + e.getUri(), e);
        return ResponseEntityFactory.createErrorEntity(e.getStatus(), e.getLocalizedMessage(), 0, details, null);
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<Error> handle(Exception e) {
        // Spring's own exceptions keep their status, e.g. 405 for an unsupported method.
        // Everything else is 500.
        HttpStatus status = (e instanceof ErrorResponse r) ? HttpStatus.valueOf(r.getStatusCode().value()) : HttpStatus.INTERNAL_SERVER_ERROR;
        if (RequestInfo.getAcceptTypes() == null) {
            // No handler was found, so the interceptor that keeps the Accept types never ran.
            return ResponseEntity.status(status).build();
        }
        _logger.error("REST request " + RequestInfo.getMethod() + " " + RequestInfo.getUri() + " failed", e);
        // The message may be null for exceptions built without one.
        return ResponseEntityFactory.createErrorEntity(status, e.getMessage(), 0, null);
    }
}
