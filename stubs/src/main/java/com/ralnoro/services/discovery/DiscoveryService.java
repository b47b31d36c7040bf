// Stand-in for the maker's platform discovery service: local, so it runs while it exists.
package com.ralnoro.services.discovery;

public class DiscoveryService implements DiscoveryServiceInterface {
	@Override
	public int getServiceState() {
		return 1;
	}
}
