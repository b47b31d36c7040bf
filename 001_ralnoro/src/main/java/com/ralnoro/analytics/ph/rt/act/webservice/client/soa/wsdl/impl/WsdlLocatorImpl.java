/*
 * Feeds a WSDL reader with the base document and its imports, fetched over HTTP connections. The
 * constructor sets proxy system properties and a default Authenticator, both JVM-wide, so they
 * also affect every other URL connection in the process. The reader asks for the main document
 * through getBaseInputSource and for each import through getImportInputSource, resolving relative
 * locations against the URIs reported by getBaseURI and getLatestImportURI. close then closes the
 * streams still held.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.wsdl.xml.WSDLLocator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Implementation of the internal WSDLLocator.
 * <p>
 *
 */
public class WsdlLocatorImpl implements WSDLLocator {

	private static final Logger _logger = LogManager.getLogger(WsdlLocatorImpl.class);

    private InputSource _baseInputSource;
    private InputSource _importInputSource;
    /**
     * Stays empty until the base document has been requested.
     */
    private String _documentBase = "";
    private String _importBase = "";
    private String _wsdlLocation = "";

    public WsdlLocatorImpl(String wsdlLoc,
                           String authUser,
                           String authPass,
                           String proxyHost,
                           int proxyPort,
                           String proxyUser,
                           String proxyPass)
    {
        _wsdlLocation = wsdlLoc;

        if (proxyHost != null) {
            // Set proxy properties.
            System.setProperty("http.proxyHost", proxyHost);

            // A port of 0 leaves http.proxyPort untouched, so any value set earlier, or the
            // default, still applies.
            if (proxyPort != 0)
                System.setProperty("http.proxyPort", String.valueOf(proxyPort));

            // Set proxy authentication credentials.
            if (proxyUser != null && proxyUser.length() != 0) {
                // Only one default Authenticator exists, so when proxy credentials are given the
                // service credentials are not installed, and this user and password answer every
                // challenge.
                Authenticator.setDefault(new SimpleAuthenticator(proxyUser, proxyPass));
            // Set URL authentication credentials.
            } else if (authUser != null && authUser.length() != 0) {
                Authenticator.setDefault(new SimpleAuthenticator(authUser, authPass));
            }
        }
        else {
            // Set URL authentication credentials.
            if (authUser != null && authUser.length() != 0) {
                Authenticator.setDefault(new SimpleAuthenticator(authUser, authPass));
            }
        }
    }

    /* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#getBaseInputSource()
	 */
	public InputSource getBaseInputSource() {

		// The stream is opened only once and then cached; after a failure it stays null, so the
		// next call tries again.
		if (this._baseInputSource == null){
			try{
				URL url = new URL(_wsdlLocation);
				// A location that is not HTTP makes this cast fail, and that exception lands in
				// the catch below like any connection error.
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				InputStream in = connection.getInputStream();
				if (in != null){
					_baseInputSource = new InputSource(in);
				}
				if (url != null){
					_documentBase = url.toString();
				}
			} catch (Exception e){
			  _logger.warn("Could not retrieve wsdl: " + _wsdlLocation, e);
			  // On failure the configured location still serves as the base URI, so relative
			  // imports can be resolved against it.
			  _documentBase = _wsdlLocation;
			}

		}
		return this._baseInputSource;
	}

	/* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#getImportInputSource(java.lang.String, java.lang.String)
	 */
	public InputSource getImportInputSource(String base, String relativeLocation) {

		try{

			// With a null base, relativeLocation must be absolute; otherwise it is resolved
			// against base, e.g. a base ending in /ws/a.wsdl with t.xsd gives the same path ending
			// in /ws/t.xsd.
			URL contextURL = base != null ? new URL(base) : null;
            URL url = new URL(contextURL,relativeLocation);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			InputStream in = connection.getInputStream();
			if (in != null){
				// Each import replaces the previous reference, so only the most recent import
				// stream is still held when close runs.
				_importInputSource = new InputSource(in);
			}

			_importBase = url == null ? relativeLocation : url.toString();

		} catch (Exception e){
          _logger.warn("Could not retrieve import: " + relativeLocation, e);
          // After a failure, no input source is returned.
          _importInputSource = null;
          _importBase = "UnknownImportURI";
		}

		return _importInputSource;
	}

	/* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#getBaseURI()
	 */
	public String getBaseURI() {
		return _documentBase;
	}

	/* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#getLatestImportURI()
	 */
	public String getLatestImportURI() {
		return _importBase;
	}

	/* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#close()
	 */
	public void close() {
		InputStream in;
		// Exceptions on close are ignored, so a failure on one stream does not stop the other from
		// being closed.
		if(this._baseInputSource != null){
			in = this._baseInputSource.getByteStream();
			if(in != null) {
				try {
					in.close();
				} catch (IOException e){ ; }
			}
		}
		if(this._importInputSource != null){
			in = this._importInputSource.getByteStream();
			if(in != null){
				try {
					in.close();
				} catch (IOException e){ ; }
			}
		}
	}

	class SimpleAuthenticator extends Authenticator
	{

	    private String _user;
	    private String _pass;

	    SimpleAuthenticator(String user, String pass)
	    {
	        _user = user;
	        _pass = pass;
	    }

	    protected PasswordAuthentication getPasswordAuthentication()
	    {
	        // Called by java.net whenever a server or proxy asks for credentials.
	        return new PasswordAuthentication(_user, _pass.toCharArray());
	    }
	}
}
