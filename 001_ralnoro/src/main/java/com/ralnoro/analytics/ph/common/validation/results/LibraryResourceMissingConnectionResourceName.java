package com.ralnoro.analytics.ph.common.validation.results;

/**
 * 
 *         A library resource must always reference a connection resource. The
 *         reference is a string --- the name of the connection resource.
 * 
 */
public class LibraryResourceMissingConnectionResourceName extends InvalidSystemResourceDefinition {
	private static final long serialVersionUID = 1L;

	/**
	 * The library resource name is passed on as the system resource name.
	 */
	public LibraryResourceMissingConnectionResourceName(String libraryResourceName) {
		super(libraryResourceName);
	}
}
