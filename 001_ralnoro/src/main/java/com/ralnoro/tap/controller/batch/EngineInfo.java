package com.ralnoro.tap.controller.batch;

import java.io.Serializable;
import java.util.Objects;

/**
 * Address and port of one engine in the cluster; used as a map key, so both take part in equality.
 */
public class EngineInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String _address;
	private final long _port;

	public EngineInfo(final String address, final long port) {
		_address = address;
		_port = port;
	}

	public String getAddress() {
		return _address;
	}

	public long getPort() {
		return _port;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof EngineInfo)) {
			return false;
		}
		final EngineInfo other = (EngineInfo) o;
		// Both fields must match, so the same address on two ports counts as two engines. The
		// address text is compared as written, so a host name and its IP address differ.
		return _port == other._port && Objects.equals(_address, other._address);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_address, _port);
	}

	@Override
	public String toString() {
		return _address + ":" + _port;
	}
}
