/*
 * Builds the JGroups protocol-stack XML for the cache. When the system property named by
 * CONFIG_FILE_PROPERTY_NAME holds a URL, the stack is parsed from that document and used
 * unchanged. Otherwise the supplied element is edited in place: FRAG2 and COMPRESS are inserted if
 * absent, FRAG2's frag_size is set, and each system property whose name is a key of the bundled
 * properties resource is written onto the matching protocol attribute. Parse and I/O failures,
 * including a malformed URL, become RTDMException, while a bad property name or a missing resource
 * escapes as an unchecked exception.
 */
package com.ralnoro.rtdm.implementation.cache.provider.jgroups;

import com.ralnoro.analytics.ph.RTDMException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TAPJGroupsCacheConfiguration {

    private static final String PROPERTIES_FILE_NAME = "TAPJGroupsCache.properties";
    private static final String PROPERTIES_PREFIX = "sas.tap.cache.jgroups.";
    private static final String CONFIG_FILE_PROPERTY_NAME = "sas.rtdm.cache.jgroups.config.file";
    private static final Logger _logger = LogManager.getLogger(TAPJGroupsCacheConfiguration.class);
    private final Properties _overrides = new Properties();

    private final Element _configuration;

    public TAPJGroupsCacheConfiguration(Element configuration) {
        Document document = null;
        try {
            String configUrl = System.getProperty(CONFIG_FILE_PROPERTY_NAME);
            // A blank property value counts as unset.
            if ((null != configUrl) && (configUrl.trim().length() != 0)) {
                URL url = new URL(configUrl.trim());
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = dbf.newDocumentBuilder();
                InputSource source = new InputSource(url.openStream());
                document = builder.parse(source);
                _configuration = document.getDocumentElement();
            } else {
                _configuration = configuration;
                // Only the keys of this resource are used; its values are never applied, and a key
                // takes effect only when a system property of the same name exists.
                _overrides.load(getResourceInputStream(PROPERTIES_FILE_NAME));
                // Runs before the overrides so that a system property can replace the default
                // frag_size and reach the inserted FRAG2 and COMPRESS elements.
                addRequiredProtocols();
                for (Object key: _overrides.keySet()) {
                    String propertyName = (String)key;
                    String value = System.getProperty(propertyName);
                    if (value != null) {
                        setStackProperty(propertyName, value);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            throw new RTDMException("Could not read SAS Decision Services JGroups Cache Configuration", e);
        } catch (SAXException e) {
            throw new RTDMException("Could not read SAS Decision Services JGroups Cache Configuration", e);
        } catch (IOException e) {
            throw new RTDMException("Could not read SAS Decision Services JGroups Cache Configuration", e);
        }
    }

    private InputStream getResourceInputStream(String resourceName) {
        // A relative name resolves against the package of TAPJGroupsCacheFactory, which is this
        // class's package.
        InputStream retVal = TAPJGroupsCacheFactory.class.getResourceAsStream(resourceName);
        if (retVal == null) {
            throw new NullPointerException("Could not open resource:" + resourceName);
        }
        return retVal;
    }

    private void addRequiredProtocols() {
        // Ensure FRAG2 and COMPRESS are present, placed before the state transfer protocol.
        Document document = _configuration.getOwnerDocument();
        // The first pbcast.STATE_TRANSFER wins, then the first STATE_TRANSFER, then the last
        // child; a null position (no children) makes insertBefore append.
        Node insertPosition = null;
        NodeList nodes = _configuration.getElementsByTagName("pbcast.STATE_TRANSFER");
        if (nodes.getLength() == 0) {
            nodes = _configuration.getElementsByTagName("STATE_TRANSFER");
            if (nodes.getLength() == 0) {
                // No state transfer protocol - insert before the last child
                insertPosition = _configuration.getLastChild();
            } else {
                insertPosition = nodes.item(0);
            }
        } else {
            insertPosition = nodes.item(0);
        }
        nodes = _configuration.getElementsByTagName("FRAG2");
        if (nodes.getLength() == 0) {
            Element element = document.createElement("FRAG2");
            // Both inserts use the same position, so the result reads FRAG2, COMPRESS, then the
            // state transfer protocol.
            _configuration.insertBefore(element, insertPosition);
        }
        // Applied even when FRAG2 already existed, so any frag_size it had is overwritten unless a
        // system property sets it again.
        setStackProperty("FRAG2.frag_size", "60000");

        nodes = _configuration.getElementsByTagName("COMPRESS");
        if (nodes.getLength() == 0) {
            Element element = document.createElement("COMPRESS");
            _configuration.insertBefore(element, insertPosition);
        }
    }

    private void setStackProperty(String propertyName, String value) {
        String[] elementAttr = extractPropertyName(propertyName);

        // A name must reduce to exactly element.attribute; for example
        // sas.tap.cache.jgroups.UDP.mcast_port becomes UDP.mcast_port and sets attribute
        // mcast_port on UDP, while a dotted protocol name such as pbcast.NAKACK2.x gives three
        // parts and throws.
        if (elementAttr.length != 2) {
            throw new IllegalArgumentException("Cannot extract from invalid property name: " + propertyName);
        }

        Element element = findElement(elementAttr[0]);
        if (element == null) {
            _logger.warn("Could not find element " + elementAttr[0] + " in configuration.");
            return;
        }

        element.setAttribute(elementAttr[1], value);
    }

    private String[] extractPropertyName(String propertyName) {
        // replace removes every occurrence of the prefix, not just a leading one; names without
        // it, such as FRAG2.frag_size, pass through unchanged.
        String noPrefix = propertyName.replace(PROPERTIES_PREFIX, "");
        return noPrefix.split("\\.");
    }

    private Element findElement(String name) {

        NodeList list = _configuration.getElementsByTagName(name);
        // Zero matches and duplicate matches both return null, so the caller only warns and skips
        // the property.
        if (list.getLength() != 1) {
            return null;
        }
        return (Element)list.item(0);
    }

    public Element getConfiguration() {
        return _configuration;
    }
}
