package com.ralnoro.rtdm.implementation.ds2codegenerator;

/**
 * Formatted writer that collects its output in memory and returns it through toString.
 */
public class DS2StringWriter
extends DS2FormattedWriter
{
	public DS2StringWriter()
	{
		super(new StringBuilder());
	} // DS2StringWriter() - construction with new StringBuilder

	@Override
	public String toString()
	{
		return _out.toString();
	} // toString()
} // class DS2StringWriter
