package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

/**
 * Indicates a part of an HTTP transaction that is the source or destination of
 * a parameter.
 */
public enum HttpParameterType
{
    /**
     * Indicates that the parameter value is part of an URI.
     */
    URI,
    /**
     * Indicates that the parameter value is part of an HTTP header.
     */
    HEADER,
    /**
     * Indicates that the parameter value is part of an HTTP body.
     */
    BODY
}
