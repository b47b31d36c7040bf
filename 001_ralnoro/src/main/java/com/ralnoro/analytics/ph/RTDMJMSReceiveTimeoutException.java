/*
 * Subtype of RTDMException whose three constructors forward a message, a cause, or both to the
 * parent, attaching no context.
 */
package com.ralnoro.analytics.ph;

public class RTDMJMSReceiveTimeoutException extends RTDMException {
    
    private static final long serialVersionUID = 1L;
    
    public RTDMJMSReceiveTimeoutException(String message) { super(message); }
    public RTDMJMSReceiveTimeoutException(Throwable cause) { super(cause); }
    public RTDMJMSReceiveTimeoutException(String message, Throwable cause) { super(message, cause); }
}
