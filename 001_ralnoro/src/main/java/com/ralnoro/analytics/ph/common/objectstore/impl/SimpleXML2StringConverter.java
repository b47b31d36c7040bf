package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.analytics.ph.common.RTDMMarshaller;
import com.ralnoro.analytics.ph.common.RTDMUnmarshaller;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Converts a <code>ManagedObject</code> to and from a string. Although immutable the caller should
 * <b>NEVER</b> validate the object as it's contents and internal references may be unstable for the
 * duration the marshaller is active.
 * 
 *
 */
public class SimpleXML2StringConverter extends XML2StringConverter {
	/**
	 * Create a simple instance.
	 * 
	 * @param marshaller
	 *            the marshaller
	 * @param unmarshaller
	 *            the unmarshaller
	 */
	public SimpleXML2StringConverter(RTDMMarshaller marshaller, RTDMUnmarshaller unmarshaller) {
		super(marshaller, unmarshaller);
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
	@Override
	public ManagedObjectType convertFromString(String text) throws RTDMException {
		try {
			// The bytes are encoded as UTF-8, so the unmarshaller sees UTF-8 input no matter what
			// the XML declaration says. A null text throws NullPointerException.
			ByteArrayInputStream inStream = new ByteArrayInputStream(text.getBytes("UTF8"));
			ManagedObjectType obj;

			obj = (ManagedObjectType) getUnmarshaller().unmarshal(inStream);
			return obj;
		} catch (RTDMException e) {
			// The full input text is attached to the exception context, so a large document makes
			// an equally large error message.
			e.addContext("Unable to parse: " + text);
			throw e;
		} catch (UnsupportedEncodingException e) {
			// UTF8 is an encoding every Java platform must support, so this branch is not expected
			// to run. It is wrapped to keep the RTDMException contract.
			final RTDMException e1 = new RTDMException("Unable to parse", e);
			e1.addContext("Unable to parse: " + text);
			throw e1;
		}
	}

	/**
	 * Converts the managed object to a string.
	 * 
	 * @param object
	 *            the managed object to convert
	 * @return the string
	 * @throws RTDMException
	 *             if there is a transform problem
	 */
	@Override
	public String convertToString(ManagedObjectType object) throws RTDMException {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			getMarshaller().marshal(object, os);
			// Closing a ByteArrayOutputStream has no effect. The buffer stays readable afterwards.
			os.close();
			// Decoding as UTF-8 assumes the marshaller wrote UTF-8 bytes.
			return os.toString("UTF8");
		} catch (IOException e) {
			// Write-side IO failures are reported as ObjectStorePutError, not RTDMException, so
			// callers see a different exception type than on read.
			throw new ObjectStoreException(ResourceKey.ObjectStorePutError, e);
		}
	}
}
