package com.ralnoro.tap.util;

/**
 * User checks made against the current session's user context.
 */
public interface UserDAO {
    
	/*** 
	 * 
	 * @return true if user has permissions to activate project.  false if not
	 * @throws Exception if error occurs
	 */
	boolean canActivate() throws Exception;

	/**
	 * 
	 * @return current user
	 * @throws Exception if error occurs
	 */
	String getUserName() throws Exception;

}
