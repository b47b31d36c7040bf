package com.ralnoro.rtdm.implementation.userlog;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Interface for the user log.
 */
public interface UserLog
{
	/** Logger instance for the UserLog class and its subclasses.  */
	static final Logger _logger = LogManager.getLogger(UserLog.class);

	/**
	 * Indicator whether User Log is turned on or not.
	 * 
	 * @return true if user logging is turned on, false otherwise.
	 */
	boolean isUserLogOn();
	
	/**
	 * Sets the indicator for if user log logging is turned on or not
	 * @param isUserLogOn The value of whether or not logging is turned on 
	 * for the User Log in this instance of RTDM
	 */
	void setUserLogOn(boolean isUserLogOn); 
	
	/**
	 * Initialize the UserLog instance. This method should be called before any other methods in the UserLog
	 * are called.  
	 *
	 * @throws RTDMException If an error occurs during initialization.
	 */
	void initialize() throws RTDMException;
	
	/**
	 * Shutdown the UserLog instance. Causes a flush of all pending messages.
	 */
	void shutdown();
	
	/**
	 * Send a request trace. 
	 * 
	 * @param testOutput The TestOutput with the trace data in it.
	 * @throws RTDMException If an error occurs preparing the trace for send. Note that the asynchronous send of the 
	 * trace will not throw an exception, but a failure to send will be logged.
	 */
	void send(TestOutput testOutput) throws RTDMException;
}
