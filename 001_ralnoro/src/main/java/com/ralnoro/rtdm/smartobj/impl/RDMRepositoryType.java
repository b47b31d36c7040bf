package com.ralnoro.rtdm.smartobj.impl;

/**
 * The kind of a repository; a directory with a type is a repository.
 */
public enum RDMRepositoryType {
	/**
	 * The constant names are the text forms of the types, as given by name() and read by valueOf.
	 */
	DEV,
	TEST,
	PROD
}
