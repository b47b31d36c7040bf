/*
 * Abstract RTDMException base whose single protected constructor takes a message and a cause,
 * which subclasses supply.
 */
package com.ralnoro.analytics.ph;

public abstract class EVENTSException extends RTDMException {
    private static final long serialVersionUID = 1L;
    
    protected EVENTSException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
