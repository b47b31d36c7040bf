package com.ralnoro.rtdm.implementation.userlog;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.StringWriter;

/**
 * This class takes a TestOutput object from the result set and 
 * creates the xml string.  
 */
public class MessageBuilder
{
	/** Package name for jaxb generated objects. */
	private static final String JAXB_CONTEXT_PATH = "com.ralnoro.analytics.ph.common.jaxb";
	
	/** Encoding to use for output string. */
	private static final String encoding = "US-ASCII";
	
	/** JAXB context object */
	private final JAXBContext _jc;

	/**
	 * Default Constructor
	 * 
	 * @throws JAXBException Thrown if an exception occurs creating the JAXBContext.
	 **/
	public MessageBuilder() throws JAXBException
	{
		// Building a JAXBContext is costly, so it is created once and reused; only marshallers are
		// made per message.
		_jc =  JAXBContext.newInstance(JAXB_CONTEXT_PATH);
	}

	/**
	 * Initialization method used by subclasses to retrieve a JAXB marshaller for the
 	 * configured JAXB context.
	 * 
	 * @return Marshaller The marshaller to use for this message.
	 * @throws JAXBException thrown if an error occurs creating the Marshaller object.
	 */
	protected Marshaller getMarshaller() throws JAXBException
	{
		// A new marshaller per call, since Marshaller instances are not thread-safe and messages
		// are built on pool threads.
		Marshaller retVal = _jc.createMarshaller();
		retVal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
		// US-ASCII output makes the marshaller write characters outside ASCII as character
		// references.
		retVal.setProperty(Marshaller.JAXB_ENCODING, encoding);
		return retVal;
	}

	/**
	 * Generates and returns the xml representation of the object.
	 * 
	 * @param testOutput The TestOutput object for the tests run and their results.
	 * @return String The xml representation of the TestOutput object.
	 * @throws RTDMException If an error occurs when building the message.
	 */
	public String buildMessage(TestOutput testOutput) throws RTDMException
	{
		StringWriter sw = new StringWriter();
		try
		{
			Marshaller marshaller = getMarshaller();
			marshaller.marshal(testOutput, sw);
			return sw.toString();
		}
		catch (JAXBException e)
		{
			// The JAXBException cause is not attached, so its detail is lost to the caller.
			throw new RTDMException("Could not marshall user log data to string.");
		}
	}

}
