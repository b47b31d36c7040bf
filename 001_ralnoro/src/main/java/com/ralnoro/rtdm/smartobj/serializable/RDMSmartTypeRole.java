package com.ralnoro.rtdm.smartobj.serializable;

/**
 * The role of an item within its type; only resources carry one other than None.
 */
public enum RDMSmartTypeRole {
	/**
	 * The constant names are also the role text, for example as printed in filter select strings.
	 */
	None,
	Resource_JDBCLibrary,
	Resource_JDBCConnection,
	Resource_WebserviceConnection,
	Resource_HTTPConnection
}
