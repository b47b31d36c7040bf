/*
 * Exposes a port's endpoint address, which can be overwritten, and its binding.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl;

public interface Port {
    public String getEndpointAddress();
    public void setEndpointAddress(String endpointAddress);

    public Binding getBinding();
}
