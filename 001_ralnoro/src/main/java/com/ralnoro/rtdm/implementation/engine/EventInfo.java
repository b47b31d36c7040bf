/*
 * Validates an event's header and fixes its per-event facts: name, identity, client time zone and
 * simulation date. The event constructor rejects a missing name, header or unresolvable client
 * time zone with RTDMException. It takes the simulation date from the header, or else from the
 * start time in the client zone. The copy constructor renames a parent's info and shares its
 * values. The explicit constructor stores its arguments without checks.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.LiteralDate;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.HeaderType;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;

import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;

public class EventInfo {
	private final String _eventName;
	private final String _identity;
	private final String _clientTimeZoneID;
	private final TimeZone _clientTimeZone;
	private final Calendar _simulationDate;

	public EventInfo(EventType event, long startTime) {
		if (event == null)
			throw new NullPointerException("EventInfo: event is null");
		_eventName = event.getName();
		if (_eventName == null)
			throw new RTDMException("Malformed Event: event name is missing");
		// Error messages are prefixed with the event name, and with the identity once it is known.
		String errorPreamble = "Malformed Event '" + _eventName + "': ";
		HeaderType header = event.getHeader();
		if (header == null)
			throw new RTDMException(errorPreamble + "Header is missing");
		_identity = header.getIdentity(); //The identity is not validated.
		if (_identity != null)
			errorPreamble = errorPreamble + " identity: " + _identity + ": ";
		_clientTimeZoneID = header.getClientTimeZoneID();
		
		// Check client time zone:
		TimeZone ctz = LiteralDate.findTimeZone(_clientTimeZoneID);
		// A null or unrecognised ID both end here, since findTimeZone returns null for either.
		if (ctz == null)
			throw new RTDMException(errorPreamble + "Missing or invalid clientTimeZoneID " + _clientTimeZoneID);
		_clientTimeZone = ctz;
		
		// Get simulation date:
		Calendar nowDate = null;
		TimeZone nowDateTimeZone = null;
		HeaderType.SimulationDate nowDateElement = header.getSimulationDate();
		// A header simulation date needs both its date and its own time zone; either missing fails
		// the event.
		if (null != nowDateElement) {
			XMLGregorianCalendar xmlCal = nowDateElement.getDate();
			if (null == xmlCal)
				throw new RTDMException(errorPreamble + "Required attribute 'date' of element 'SimulationDate' is missing or invalid");
			nowDate = TimeUtilities.XMLGregorianCalendarToCalendar(xmlCal);
			nowDateTimeZone = LiteralDate.findTimeZone(nowDateElement.getTimeZoneID());
			if (null == nowDateTimeZone)
				throw new RTDMException(errorPreamble + "Required attribute 'timeZoneId' of element 'SimulationDate' is missing or invalid");
		}
		else {
			// Without a header date, the event start time is used and shown in the client time
			// zone.
			nowDate = TimeUtilities.getTime(startTime);
			nowDateTimeZone = _clientTimeZone;
		}
		nowDate.getTimeInMillis(); // fix the instant before the time zone is changed
		nowDate.setTimeZone(nowDateTimeZone);
		_simulationDate = nowDate;
	}
	
	//Create a copy of parent with eventName set to eventName.
	public EventInfo(String eventName, EventInfo parentInfo) {
		
		_eventName = eventName;
		_identity = parentInfo.getIdentity();
		_clientTimeZoneID = parentInfo.getClientTimeZoneID();
		_clientTimeZone = parentInfo.getClientTimeZone();
		// The same Calendar object is shared with the parent, so changing one changes both.
		_simulationDate = parentInfo.getSimulationDate();
		
	}

	//Create an EventInfo explicitly, without reference to an event object.
	//This constructor takes the four parameters as-is, making no attempt to correct values.
	public EventInfo(String eventName, String identity, TimeZone clientTimeZone, Calendar nowDate) {
		_eventName = eventName;
		_identity = identity;
		// clientTimeZone must be non-null because its ID is read here.
		_clientTimeZoneID = clientTimeZone.getID();
		_clientTimeZone = clientTimeZone;
		_simulationDate = nowDate;
	}
	
	public String getEventName() {
		return _eventName;
	}
	
	public String getIdentity() {
		return _identity;
	}
	
	public TimeZone getClientTimeZone() {
		return _clientTimeZone;
	}

	public String getClientTimeZoneID() {
		return _clientTimeZoneID;
	}
		
	public Calendar getSimulationDate() {
		return _simulationDate;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Event name: ").append(_eventName);
		sb.append(", Identity: ").append(_identity);
		sb.append(", ClientTimeZoneId: ").append(_clientTimeZone);
		return (sb.toString());
	}
}
