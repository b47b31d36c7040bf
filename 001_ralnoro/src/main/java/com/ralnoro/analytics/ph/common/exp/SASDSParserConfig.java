package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;

import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides the most immediate means for controlling the behavior of
 * the SASDS Parser.
 *
 */
public class SASDSParserConfig {
	// Create a logger
	private static final Logger _logger = LogManager
			.getLogger( SASDSParserConfig.class );

	// time zone for INTNX function
	private static TimeZone _INTNXDefaultTimeZone;
	
	private SASDSParserConfig(String INTNXDefaultTimeZoneID)
	{
		setINTNXDefaultTimeZone(INTNXDefaultTimeZoneID);
	}

	/**
	 * Null or "UTC" clears the default. An unknown ID is logged and also leaves no default,
	 * replacing any earlier setting.
	 */
	public static void setINTNXDefaultTimeZone(String value)
	{
		TimeZone tz = null;
		if (null != value && !value.equals("UTC"))
		{
			tz = SASDSTimeZoneCache.find(value);
			if (tz == null)
				_logger.error("Unable to parse time zone ID as default for function INTNX: "
					+ value
					+ ". No default will be used.");
		}
		_INTNXDefaultTimeZone = tz;
	}

	public static TimeZone getINTNXDefaultTimeZone()
	{
		return _INTNXDefaultTimeZone;
	}
	
}
