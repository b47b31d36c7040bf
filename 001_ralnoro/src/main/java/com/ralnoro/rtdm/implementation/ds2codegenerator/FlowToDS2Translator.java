/*
 * Translates a flow to DS2 by creating a fresh DS2FlowEmitter over the given output builder and
 * working set on each translateFlow call. It passes the timestamp setting on to the emitter before
 * translating the named event; timestamps are on unless setEmitTimestamps turns them off.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.util.WorkingSet;

import org.apache.logging.log4j.Logger;

public class FlowToDS2Translator
{
	private final WorkingSet _input;
	private boolean _emitTimestamps = true;
	
	public FlowToDS2Translator(
		WorkingSet	input,
		Logger		logger)
	{
		_input = input;
	} // FlowToDS2Translator() - flow version
	
	public void setEmitTimestamps(
		boolean		value)
	{
		_emitTimestamps = value;
	} // setEmitTimestamps()
	
	public void translateFlow(
		String		eventName,
		StringBuilder	out)
	{
		DS2FlowEmitter emitter = new DS2FlowEmitter(out, _input);
		emitter.setEmitTimestamps(_emitTimestamps);
		emitter.translate(eventName);
		
		return;
	} // translateFlow()
} // class FlowToDS2Translator
