/*
 * Stores managed objects as text by marshalling them to XML, gzip-compressing the bytes and
 * Base64-encoding the result. Reading reverses those steps: it decodes the Base64, wraps the bytes
 * in a GZIP stream and hands that stream straight to the unmarshaller. The marshaller and
 * unmarshaller are supplied at construction and kept by the superclass. A static helper undoes
 * only the encoding and compression and returns the raw XML text.
 */
package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.analytics.ph.common.RTDMMarshaller;
import com.ralnoro.analytics.ph.common.RTDMUnmarshaller;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreException;

import jakarta.xml.bind.DatatypeConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipXML2StringConverter extends XML2StringConverter
{

    /**
     * Constructor requires an instance of {@link RTDMMarshaller}
     * and an instance of {@link RTDMUnmarshaller}.
     * 
     * @param marshaller
     * @param unmarshaller
     */
    public GZipXML2StringConverter(RTDMMarshaller marshaller, RTDMUnmarshaller unmarshaller)
    {
        super(marshaller, unmarshaller);
    }

    /**
     * Convert to an uncompressed XML version of the representation.
     * @param text a serialized, Gzipped Base64 string.
     * @return the uncompressed UTF-8 text
     * @throws IOException 
     */
    public static String convertToUncompressedString(String text) throws IOException
    {
        // The decoded length also sets the initial capacity of the output buffer below, which
        // grows as the decompressed text exceeds it.
        byte[] barr = DatatypeConverter.parseBase64Binary(text);
        InputStream bis = new ByteArrayInputStream(barr);
        // The GZIP stream reads the header as it is built, so input that is not gzip data fails
        // here with an IOException.
        InputStream is = new GZIPInputStream(bis);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(barr.length);
        int c;
        // Copies one byte at a time until the stream returns -1 at the end of the compressed data.
        while ((c = is.read()) != -1)
        {
            bos.write(c);
        }
        // The collected bytes are decoded as UTF-8, for which "UTF8" is an accepted charset name.
        return bos.toString("UTF8");
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.common.objectstore.impl.XML2StringConverter#convertFromString(java.lang.String)
     */
    @Override
    public ManagedObjectType convertFromString(String text) throws RTDMException
    {
        try
        {
            byte[] barr = DatatypeConverter.parseBase64Binary(text);
            InputStream bis = new ByteArrayInputStream(barr);
            InputStream is = new GZIPInputStream(bis);
            // The unmarshaller reads directly from the decompressing stream, so the XML is never
            // held as a separate string.
            return (ManagedObjectType)getUnmarshaller().unmarshal(is);
        }
        catch (RTDMException e)
        {
            // Unmarshaller failures keep their own exception and only gain the offending input as
            // context; decoding or decompression failures are wrapped below with the same context.
            e.addContext("Unable to parse: " + text);
            throw e;
        }
        catch (IOException e)
        {
            RTDMException e1 = new RTDMException("Unable to parse", e);
            e1.addContext("Unable to parse: " + text);
            throw e1;
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.common.objectstore.impl.XML2StringConverter#convertToString(com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType)
     */
    @Override
    public String convertToString(ManagedObjectType object) throws RTDMException
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStream gos = new GZIPOutputStream(bos);
            getMarshaller().marshal(object, gos);
            gos.flush();
            // Closing finishes the gzip stream, which writes the remaining compressed data and the
            // trailer. Without it, toByteArray would return truncated data that could not be read
            // back.
            gos.close();
            byte[] barr = bos.toByteArray();
            return DatatypeConverter.printBase64Binary(barr);
        }
        catch (IOException e)
        {
            // Failures while compressing are reported as an object-store put error.
            throw new ObjectStoreException(ResourceKey.ObjectStorePutError, e);
        }
    }
}
