package com.ralnoro.rtdm;

/**
 * Supplies the client-side EngineAdmin; EngineConnector builds it over HTTP.
 */
public interface EngineAdminFactory {
	
	/**
	 * Returns an {@link EngineAdmin} instance for the underlying service.
	 * 
	 * @return	{@link EngineAdmin} instance
	 */
	public EngineAdmin getObject();
	
}
