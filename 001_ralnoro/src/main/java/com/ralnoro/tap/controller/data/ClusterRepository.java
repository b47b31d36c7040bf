package com.ralnoro.tap.controller.data;

import com.ralnoro.tap.controller.batch.EngineInfo;

import java.util.List;

/**
 * Stores the engines that make up the cluster.
 */
public interface ClusterRepository {
	
	/**
	 * A new Engine has activated and requested to be added to the controller list of engines.  A new ID is created 
	 * for that engine session
	 * 
	 * @param host
	 * @param port
	 * @return info for the newly created engine 
	 */
	EngineInfo newEngineInfo(String host, long port);
	
	
	/**
	 * 
	 * @return List of all Engines in the cluster
	 */
	List<EngineInfo> getAllEngineInfo();
	
	
	/**
	 * 
	 * @param engineInfo  Remove this Engine from the cluster
	 */
	void remove(EngineInfo engineInfo);
	
}
