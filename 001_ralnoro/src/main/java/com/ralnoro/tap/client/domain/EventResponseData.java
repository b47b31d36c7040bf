package com.ralnoro.tap.client.domain;

import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A client-side event response: the event name, the correlation id, when the engine started and
 * ended the event, and the output values by name.
 */
public class EventResponseData {

	private final String               _name;
	private final String               _id;
	private final XMLGregorianCalendar _startTime;
	private final XMLGregorianCalendar _endTime;
	private final Map<String, Data>    _body;

	/**
	 * Nothing is checked: either time may be null, and the body map is not copied, so later
	 * changes to it show through getBody.
	 */
	public EventResponseData(String name, String id, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, Map<String, Data> body) {
		_name = name;
		_id = id;
		_startTime = startTime;
		_endTime = endTime;
		_body = body;
	}

	public String getName() {
		return _name;
	}

	public String getId() {
		return _id;
	}

	public XMLGregorianCalendar getStartTime() {
		return _startTime;
	}

	public XMLGregorianCalendar getEndTime() {
		return _endTime;
	}

	public Map<String, Data> getBody() {
		return _body;
	}
}
