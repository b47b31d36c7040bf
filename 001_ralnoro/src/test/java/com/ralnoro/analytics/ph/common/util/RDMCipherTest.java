/*
 * Checks that RDMCipher encrypts a password containing braces and non-ASCII characters to a
 * prefixed string that decrypts back, and that decrypt passes unprefixed text and null through
 * unchanged.
 */
package com.ralnoro.analytics.ph.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RDMCipherTest {
    @Test
    void passwordRoundTripAndPlainPassThrough() throws Exception {
        String encrypted = RDMCipher.encrypt("s3cr{e}t pässword");
        assertTrue(encrypted.startsWith("{sas002}"));
        // The eight characters skipped are the prefix checked above; the rest must differ from the
        // plain text.
        assertNotEquals("s3cr{e}t pässword", encrypted.substring(8));
        assertEquals("s3cr{e}t pässword", RDMCipher.decrypt(encrypted));
        // settings and test resources may hold plain passwords
        assertEquals("plain {0}", RDMCipher.decrypt("plain {0}"));
        assertNull(RDMCipher.decrypt(null));
    }
}
