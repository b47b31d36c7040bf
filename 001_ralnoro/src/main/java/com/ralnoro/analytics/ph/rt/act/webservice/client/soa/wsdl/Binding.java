/*
 * Looks up one operation of a bound port by its name.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl;

public interface Binding {
    public Operation getOperation(String operationName);
}
