/*
 * Describes a web service connection resource whose pool is a single WSClient built from the
 * resource metadata. Because isPooled is true, ResourcePool calls initializePool once per entry,
 * hands that same client to every caller through acquire(Object), and calls releasePool to shut
 * the client down when the entry is removed or replaced after a metadata change.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.WSConnectionResource;
import com.ralnoro.analytics.ph.common.util.RDMCipher;
import com.ralnoro.util.SasPasswordEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebserviceConnectionResource extends Resource
{
    private static final long serialVersionUID = -7356251117645709293L;

    private static final Logger _logger = LogManager.getLogger( WebserviceConnectionResource.class );

    public WebserviceConnectionResource( WSConnectionResource metadata )
    {
        super( metadata );
    }
    
    @Override
    public boolean isPooled()
    {
        return true;
    }

    @Override
    public Object initializePool()
        throws RTDMException
    {
        WSConnectionResource metadata = (WSConnectionResource) getMetadata();
        
        String wsdlURI = metadata.getWSConnection().getWsdlURI();
        // WSClient rejects only a null URI, so an empty one is caught here; the exception reaches
        // ResourcePool.addPoolEntry, which logs it and leaves no pool entry.
        if( ( null == wsdlURI ) || ( wsdlURI.length() == 0 ) )
        {
            throw new RTDMException( "URI for WSDL for Webservice resource "+ metadata.getName() +" may not be null or empty" );
        }
        
        String authPassword = metadata.getWSConnection().getAuthPassword();
        String proxyPassword = metadata.getWSConnection().getProxyPassword();
        // Each password present in the metadata goes through RDMCipher.decrypt before reaching
        // WSClient; a null password stays null, and a decoding failure is wrapped as
        // RTDMException.
        try {
	        if (null != authPassword) {
	            authPassword = RDMCipher.decrypt( authPassword );
	        }
	        if (null != proxyPassword) {
	            proxyPassword = RDMCipher.decrypt( proxyPassword );
	        }
        } catch (SasPasswordEncodingException e) {
            throw new RTDMException(e);
        }
        
        return new WSClient( this, 
                metadata.getName(), 
                metadata.getWSConnection().getWsdlURI(),
                metadata.getWSConnection().getEndpointAddress(), 
                metadata.getWSConnection().getClientProvider(),
                metadata.getWSConnection().getTimeout(),
                metadata.getWSConnection().getAuthUser(), 
                authPassword,
                metadata.getWSConnection().getAuthDomain(),
                metadata.getWSConnection().isAuthPreemptive(),
                metadata.getWSConnection().getProxyHost(), 
                metadata.getWSConnection().getProxyPort(),
                metadata.getWSConnection().getProxyUser(), 
                proxyPassword );
    }
    
    @Override
    public void releasePool( Object poolObj )
    {
        WSClient wsClient = (WSClient) poolObj;
        wsClient.shutdown();
    }
    
    @Override
    public ResourceHandle acquire( Object pool )
    {
        // No checkout takes place: every caller receives the same shared WSClient instance, which
        // is why release below has nothing to return.
        return (WSClient) pool;
    }
    
    @Override
    public ResourceHandle acquire()
        throws RTDMException
    {
        // ResourcePool calls the no-argument acquire only for resources that are not pooled, so it
        // never reaches this.
        throw new UnsupportedOperationException( "WebserviceConnectionResource does not implement acquire()" );
    }
    
    @Override
    public void release( ResourceHandle rh )
        throws RTDMException
    {
        // nothing to do
    }
}
