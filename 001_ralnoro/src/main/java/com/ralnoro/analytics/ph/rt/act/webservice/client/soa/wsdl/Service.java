/*
 * Picks a port of a service, either by name or without one.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl;

public interface Service {
    public Port getPort();
    public Port getPort(String portName);
}
