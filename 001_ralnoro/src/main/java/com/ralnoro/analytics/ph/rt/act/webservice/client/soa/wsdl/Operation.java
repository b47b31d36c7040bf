/*
 * Turns an operation into a request that the given provider will carry.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl;

import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.Provider;

public interface Operation {
    public Request createRequest(Provider provider);
}
