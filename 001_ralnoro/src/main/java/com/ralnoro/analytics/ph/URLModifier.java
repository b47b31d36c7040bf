package com.ralnoro.analytics.ph;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry class used to modify an existing URL with a new port and path replacements.
 *  
 *
 */
public class URLModifier { 
    private static final Logger _logger = LogManager.getLogger(URLModifier.class);
    
    private final String _url;
    private String _port;
    private Properties _pathReplaceables;

    
    public URLModifier(String url) {
        _url = url;
    }
    
    /**
     * Returns the url to modify.
     * 
     * @return the url to modify.
     */
    public String getUrl() {
        return _url;
    }
    
    /**
     * Get the current port set; may be null.
     * 
     * @return current port.
     */
    public String getPort() {
        return _port;
    }

    /**
     * Sets the new port to use; null means use the port unmodified.  The non-null
     * string should be an integer value.
     * 
     * @param port of the new port to set.
     */
    public void setPort(String port) {
        _port = port;
    }
    
    /**
     * Get the current path replaceables.
     * 
     * @return Properties of the values to replace in the URL path.
     * @see {@link #setPathReplaceables(Properties)}
     */
    public Properties getPathReplaceables() {
        return _pathReplaceables;
    }
    
    /**
     * Sets the properties to replace pieces of text within the URL path.  The keys of the property
     * are used as regular expressions against the URL path, so you should escape special characters
     * when necessary for best results.
     * 
     * @param pathReplaceables to set.
     */
    public void setPathReplaceables(Properties pathReplaceables) {
        _pathReplaceables = pathReplaceables;
    }

    /**
     * Parses the port string into an integer.
     * 
     * @param port to turn into an integer
     * @return int port number from the property or -1 if unusable.
     */
    private int getPortFromString(String port) {
        if (port == null) {
            return -1;
        }
        // Blank or non-numeric text, including text padded with spaces, falls back to -1, meaning
        // keep the original port.
        if (port.trim().length() == 0) {
            return -1;
        }
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    
    /**
     * Pass in the file from the URL and return a modified version.  This
     * method modifies a piece of the path but returns the same path if no 
     * replaceables are set.
     * 
     * @param file passed in from the URL object.
     * @return the updated string value
     */
    private String getModifiedFile(String file) {
        // no replaceables leaves the string unchanged.
        if (_pathReplaceables == null) {
            return file;
        }
        if (file == null) {
            return null;
        }
        // allow for multiple replaces to take place
        for (Map.Entry<Object, Object> entry : _pathReplaceables.entrySet()) {
            // Keys and values are regular expressions and replacement strings, so $ in a value
            // refers to a group. Entries are applied in hash order, so overlapping patterns can
            // give different results. A non-String key or value throws ClassCastException.
            file = file.replaceAll((String)entry.getKey(), (String)entry.getValue());
        }
        return file;
    }
    
    /**
     * Gets a new URL from the current context and items specified. Returns 
     * the same port as the original as long as the new port is not specified.
     * 
     * @return new modified URL.
     * @throws MalformedURLException if the new port and/or path causes invalid.
     */
    public String getModifiedUrl() throws MalformedURLException {
        if (_logger.isTraceEnabled()) {
            _logger.trace(toString());
        }
        // Throws MalformedURLException if the stored URL cannot be parsed.
        URL base = new URL(_url);
        int port = getPortFromString(_port);
        URL url = new URL(base.getProtocol(), 
                base.getHost(), 
                (port == -1) ? base.getPort() : port, 
                getModifiedFile(base.getFile()));
        return url.toExternalForm();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("URLModifier(");
        sb.append("Url:"); sb.append(_url);
        sb.append(", ");
        sb.append("Port:"); sb.append(_port);
        sb.append(", ");
        sb.append("PathReplaceables:"); sb.append(_pathReplaceables);
        sb.append(")");
        return sb.toString();
    }
}
