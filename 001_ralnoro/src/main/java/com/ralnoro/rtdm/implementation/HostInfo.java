/*
 * Resolves the local host's canonical name and address once, at construction; if the lookup throws
 * UnknownHostException, both are set to "Unknown".
 */
package com.ralnoro.rtdm.implementation;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostInfo {
	private static final String UNKNOWN = "Unknown";
	private static final Logger _logger = LogManager.getLogger(HostInfo.class);

	private final String _hostName;
	private final String _hostAddress;

	public HostInfo() {
		InetAddress address;
		try {
			address = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			// Both final fields must be assigned before the early return, so the failure path sets
			// both.
			_hostName = UNKNOWN;
			_hostAddress = UNKNOWN;
			return;
		}
		_hostName = address.getCanonicalHostName();
		_hostAddress = address.getHostAddress();
	}

	public String getHostName() {
		return _hostName;
	}

	public String getHostAddress() {
		return _hostAddress;
	}
}
