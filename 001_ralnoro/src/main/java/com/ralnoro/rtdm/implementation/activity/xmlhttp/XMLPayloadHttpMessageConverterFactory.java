package com.ralnoro.rtdm.implementation.activity.xmlhttp;

/**
 * This interface defines the construction of
 * {@link XMLPayloadHttpMessageConverter} objects.
 *
 */
public interface XMLPayloadHttpMessageConverterFactory
{

    /**
     * Creates a new {@link XMLPayloadHttpMessageConverter} object associated
     * with the specified metadata.
     *
     * @param metadataString
     *            The metadata that describes the XML structure of the payload
     *            for a particular HTTP request or response.
     *
     * @return The newly created XMLPayloadHttpMessageConverter.
     */
    XMLPayloadHttpMessageConverter createXMLPayloadHttpMessageConverter(
            String metadataString);

}
