// Stand-in for the maker's configuration service application entry: its registration.
package com.ralnoro.svcs.config.client;

public class Application {
	private final String _name;
	private final Registration _registration;

	public Application(String name, Registration registration) {
		_name = name;
		_registration = registration;
	}

	public String getName() { return _name; }
	public Registration getRegistration() { return _registration; }
}
