package com.ralnoro.analytics.ph.common.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.dbcp2.DelegatingPreparedStatement;
import org.apache.commons.dbcp2.DelegatingResultSet;

/**
 * This class provides utility methods for detecting
 * when certain database drivers are in use
 */
public class DatabaseDetector {
	
	/**
	 * Read once at class load from a JVM system property; detection stays off unless the property
	 * is "true" at startup.
	 */
	private static final boolean ENABLE_TERADATA_DETECTION = Boolean.getBoolean("sasds.jdbc.gio.detectTeradata");
	
	private static final String TERADATA_PACKAGE_PREFIX = "com.teradata";
	
	/**
	 * Checks if the PreparedStatement is inherited from a Teradata driver
	 * 
	 * @param ps
	 *            PrepatedStatement
	 * @return true iff Teradata driver is detected.
	 */
	public static boolean isTeradata(PreparedStatement ps) {
		if (!ENABLE_TERADATA_DETECTION) {
			return false;
		}
		
		Statement s = ps;
		
		//if this is DBCP pooled connection, then unwrap first
		if (ps instanceof DelegatingPreparedStatement) {
			// Uses the innermost delegate so nested DBCP wrappers do not hide the driver class.
			s = ((DelegatingPreparedStatement) ps).getInnermostDelegate();
		}
		
		// Matches by class name prefix, so no Teradata classes are needed on the classpath.
		return 	s.getClass().getName().startsWith(TERADATA_PACKAGE_PREFIX);
	}
	
	/**
	 * Checks if the ResultSet is inherited from a Teradata driver
	 * 
	 * @param rs
	 *            ResultSet
	 * @return true iff Teradata driver is detected.
	 */
	public static boolean isTeradata(ResultSet rs) {
		if(!ENABLE_TERADATA_DETECTION) {
			return false;
		}
		
		//if this is DBCP pooled connection, then unwrap first
		if (rs instanceof DelegatingResultSet) {
			rs = ((DelegatingResultSet) rs).getInnermostDelegate();
		}
		
		
		return rs.getClass().getName().startsWith(TERADATA_PACKAGE_PREFIX);
	}
}
