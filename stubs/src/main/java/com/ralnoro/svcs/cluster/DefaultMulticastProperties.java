// Stand-in for the maker's cluster settings: a JGroups 5 stack on loopback (TCP on 127.0.0.1 at the port, members
// found by TCPPING over the next ports, joins checked against the shared token, FRAG2, COMPRESS, STATE_TRANSFER on top).
package com.ralnoro.svcs.cluster;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultMulticastProperties implements MulticastPropertiesInterface {
    /** Members of one group on this host take the port and the next ones. */
    private static final int PORT_RANGE = 8;

    private String address;
    private int port = 7800;
    private String token;

    /** Kept for display only: members meet on loopback, not at this multicast address. */
    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void setAuthenticationToken(String token) {
        this.token = token;
    }

    @Override
    public Element getPropertiesElement() {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element config = doc.createElement("config");
        doc.appendChild(config);
        add(config, "TCP", "bind_addr", "127.0.0.1", "bind_port", String.valueOf(port),
            "port_range", String.valueOf(PORT_RANGE));
        add(config, "TCPPING", "initial_hosts", "127.0.0.1[" + port + "]", "port_range", String.valueOf(PORT_RANGE));
        add(config, "MERGE3");
        add(config, "FD_ALL3");
        add(config, "VERIFY_SUSPECT2");
        add(config, "pbcast.NAKACK2");
        add(config, "UNICAST3");
        add(config, "pbcast.STABLE");
        if (token != null && !token.isEmpty()) {
            add(config, "AUTH", "auth_class", SharedTokenAuth.class.getName(), "auth_token.auth_value", token);
        }
        add(config, "pbcast.GMS", "join_timeout", "2000");
        add(config, "FRAG2");
        add(config, "COMPRESS");
        add(config, "pbcast.STATE_TRANSFER");
        return config;
    }

    private static void add(Element config, String protocol, String... attributes) {
        Element element = config.getOwnerDocument().createElement(protocol);
        for (int i = 0; i < attributes.length; i += 2) {
            element.setAttribute(attributes[i], attributes[i + 1]);
        }
        config.appendChild(element);
    }

    @Override
    public String toString() {
        return "DefaultMulticastProperties [address=" + address + ", loopback port=" + port + "]";
    }
}
