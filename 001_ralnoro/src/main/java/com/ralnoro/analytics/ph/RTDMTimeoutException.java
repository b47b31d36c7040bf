/*
 * Another RTDMException subtype, catchable on its own; its constructors only forward a message and
 * a cause to the parent.
 */
package com.ralnoro.analytics.ph;

public class RTDMTimeoutException extends RTDMException {
    private static final long serialVersionUID = 1L;
    
    public RTDMTimeoutException(String message) { super(message); }
    public RTDMTimeoutException(Throwable cause) { super(cause); }
    public RTDMTimeoutException(String message, Throwable cause) { super(message, cause); }
}
