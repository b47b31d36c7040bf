package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMMarshaller;
import com.ralnoro.analytics.ph.common.RTDMUnmarshaller;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;

/**
 * Converts a <code>ManagedObject</code> to and from a string. Although immutable the caller should
 * <b>NEVER</b> validate the object as it's contents and internal references may be unstable for the
 * duration the marshaller is active.
 * 
 *
 */
public abstract class XML2StringConverter {

	/**
	 * Both collaborators are set once, in the constructor, and never replaced. Any thread-safety
	 * depends on the marshaller and unmarshaller themselves, not on this class.
	 */
	private final RTDMMarshaller _marshaller;
	private final RTDMUnmarshaller _unmarshaller;

	/**
	 * Initialise.
	 * 
	 * @param marshaller
	 *            the converter from a native Java instance to XML
	 * @param unmarshaller
	 *            the converter from XML to a native Java instance
	 */
	public XML2StringConverter(RTDMMarshaller marshaller, RTDMUnmarshaller unmarshaller) {
		super();
		_marshaller = marshaller;
		_unmarshaller = unmarshaller;
	}

	/**
	 * Return the marshaller.
	 * 
	 * @return the marshaller
	 */
	public RTDMMarshaller getMarshaller() {
		return _marshaller;
	}

	/**
	 * Return the unmarshaller.
	 * 
	 * @return the unmarshaller
	 */
	public RTDMUnmarshaller getUnmarshaller() {
		return _unmarshaller;
	}

	/**
	 * Converts the string to a managed object.
	 * 
	 * @param text
	 *            the string to convert
	 * @return the managed object
	 * @throws RTDMException
	 *             if there is a transform problem
	 */
	abstract public ManagedObjectType convertFromString(String text) throws RTDMException;

	/**
	 * Converts the managed object to a string.
	 * 
	 * @param object
	 *            the managed object to convert
	 * @return the string
	 * @throws RTDMException
	 *             if there is a transform problem
	 */
	abstract public String convertToString(ManagedObjectType object) throws RTDMException;
}
