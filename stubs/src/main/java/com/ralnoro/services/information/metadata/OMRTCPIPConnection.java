// Stand-in for the maker's TCP/IP connection metadata object (attributes CommunicationProtocol, HostName, Port, Service).
package com.ralnoro.services.information.metadata;

import java.util.Collection;
import java.util.Map;

public class OMRTCPIPConnection extends Metadata {
	public OMRTCPIPConnection(String name, Map<String, String> attributes, Collection<Metadata> store) {
		super("TCPIPConnection", name, attributes, store);
	}

	public String getCommunicationProtocol() { return getAttribute("CommunicationProtocol"); }
	public String getHost() { return getAttribute("HostName"); }
	public String getPort() { return getAttribute("Port"); }
	public String getService() { return getAttribute("Service"); }
}
