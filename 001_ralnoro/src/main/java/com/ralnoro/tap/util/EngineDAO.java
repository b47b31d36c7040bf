package com.ralnoro.tap.util;

/**
 * Interface for access to engine.
 */
public interface EngineDAO {
	/**
	 * Returns the name of the workspace currently in use by engineName
	 * @param engineName The name of the engine
	 * @return The name of the workspace currently in use
	 */
	String getRepositoryName(String engineName) throws Exception;
	/**
	 * Returns the URL for communicating with the SOAP interface.
	 * For notification, use the notifyEngine method.
	 * @param engineName The name of the engine
	 * @return The SOAP URL for this server
	 */
	String getSoapUrl(String engineName) throws Exception;
	/**
	 * Notify engine that changes have been made to the active and inactive flows.
	 * @param engineName The name of the engine to notify
	 */
	void notifyEngine(String engineName) throws Exception;
}
