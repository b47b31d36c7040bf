package com.ralnoro.rtdm.smartobj.impl;

/**
 * The product's name, its engine server's name and its version, as logged and as the product key
 * of capability checks.
 */
public final class SASDSVersion {
	public static final String PRODUCT_NAME = "Decision Services";
	public static final String ENGINE_SERVER_NAME = "Decision Services Engine Server";
	public static final String CURRENT_VERSION_DETAIL_STRING = "1.0";

	/**
	 * Holds constants only; the private constructor keeps the class from being instantiated.
	 */
	private SASDSVersion() {
	}
}
