package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

/**
 * Utility class for encoding and decoding passwords with SasPasswordString.
 */
public class RDMCipher {
    
    /**
     * Encrypts the cleartext password
     * 
     * @param str
     *            the cleartext password
     * @return the encoded ciphertext
     * @throws SasPasswordEncodingException
     *             if encoding failed
     */
    public static String encrypt(String str) throws SasPasswordEncodingException {
        // Always encodes with the "sas002" scheme; decode reads the scheme from the encoded string
        // itself.
        return SasPasswordString.encode("sas002", str);
    }

    /**
     * Decrypts the ciphertext
     * 
     * @param str
     *            the encoded ciphertext
     * @return the cleartext password, or null if str is null
     * @throws SasPasswordEncodingException
     *             if decoding failed
     */
    public static String decrypt(String str) throws SasPasswordEncodingException {
        // Null passes through as null rather than reaching the decoder.
        if (str == null)
            return null;

        return SasPasswordString.decode(str);
    }
}
