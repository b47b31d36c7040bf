// Stand-in for the maker's configuration service registration: where an application is served, inside and outside.
package com.ralnoro.svcs.config.client;

public class Registration {
	private final String _url;
	private final String _externalUrl;

	public Registration(String url, String externalUrl) {
		_url = url;
		_externalUrl = externalUrl;
	}

	public String getUrl() { return _url; }
	public String getExternalUrl() { return _externalUrl; }
}
