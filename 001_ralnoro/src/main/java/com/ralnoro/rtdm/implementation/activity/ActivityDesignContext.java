package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.rtdm.implementation.RTDMObjectFactory;

import org.apache.logging.log4j.Logger;

/**
 * ActivityDesignContext provides information needed by Activities to assist
 * the Design Environment.  Currently those needs are:
 *   <ul>
 *   <li>Logging Routines</li>
 *   <li>Acess to RTDMObject Factory method for methods</li>
 *   </ul>
 */
public class ActivityDesignContext {
	private final Logger _logger;
	private final RTDMObjectFactory _rtdmObjectFactory;

	/**
	 * The activity design context is used during design time. It is used to pass data to the activity 
	 * design class.
	 */
	public ActivityDesignContext(Logger logger, RTDMObjectFactory rtdmObjectFactory) {
		_logger = logger;
		_rtdmObjectFactory = rtdmObjectFactory;
	}

	/**
	 * Get logger.
	 * @return log4j logger for the current request
	 */
	public Logger getLogger() { return _logger; }

	public RTDMObjectFactory getRTDMObjectFactory() { return _rtdmObjectFactory; }
}
