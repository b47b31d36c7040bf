/*
 * Holds one client event: its name, id, client time zone and body values by name. The two public
 * constructors both pass through the private one, which alone sets the fields; the first marks the
 * event as ordinary with no simulation date or zone, the second marks it as a simulation. The body
 * map is kept as passed in, not copied, so later changes to it by the caller show through getBody.
 */
package com.ralnoro.tap.client.domain;

import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A client-side event: its name, id, the client's time zone and the body values by name. An event
 * built with a simulation date is a simulation event.
 */
public class EventData {

	private final String               _name;
	private final String               _id;
	private final String               _clientTimeZoneId;
	private final Map<String, Data>    _body;
	private final boolean              _simulation;
	private final XMLGregorianCalendar _simulDate;
	private final String               _simulTimeZoneId;

	/**
	 * An ordinary event: the simulation flag is false and the simulation date and zone are null.
	 */
	public EventData(String name, String id, String clientTimeZoneId, Map<String, Data> body) {
		this(name, id, clientTimeZoneId, body, false, null, null);
	}

	/**
	 * The simulation flag is true whichever values are passed, even a null simulDate, because it
	 * comes from the constructor chosen.
	 */
	public EventData(String name, String id, String clientTimeZoneId, Map<String, Data> body, XMLGregorianCalendar simulDate, String simulTimeZoneId) {
		this(name, id, clientTimeZoneId, body, true, simulDate, simulTimeZoneId);
	}

	private EventData(String name, String id, String clientTimeZoneId, Map<String, Data> body, boolean simulation, XMLGregorianCalendar simulDate, String simulTimeZoneId) {
		_name = name;
		_id = id;
		_clientTimeZoneId = clientTimeZoneId;
		_body = body;
		_simulation = simulation;
		_simulDate = simulDate;
		_simulTimeZoneId = simulTimeZoneId;
	}

	public String getName() {
		return _name;
	}

	public String getId() {
		return _id;
	}

	public String getClientTimeZoneId() {
		return _clientTimeZoneId;
	}

	public Map<String, Data> getBody() {
		return _body;
	}

	/**
	 * True only for events built with the simulation constructor.
	 */
	public boolean isSimulation() {
		return _simulation;
	}

	public XMLGregorianCalendar getSimulDate() {
		return _simulDate;
	}

	public String getSimulTimeZoneId() {
		return _simulTimeZoneId;
	}
}
