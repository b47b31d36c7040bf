/*
 * SerializingValueMap keeps its values in a backing map as byte arrays and turns them back into
 * objects on each read. The first test checks copy-on-write and copy-on-read, entry `setValue`,
 * and null values. The second checks the error messages for a value that cannot be serialized and
 * for damaged stored bytes.
 */
package com.ralnoro.tap.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SerializingValueMapTest {

    @Test
    void valuesAreKeptSerializedAndEveryReadIsACopy() {
        // A plain HashMap as the store lets the test see the raw stored form.
        Map<Object, Object> store = new HashMap<>();
        SerializingValueMap<String, ArrayList<String>> map = new SerializingValueMap<>(store);
        ArrayList<String> value = new ArrayList<>(List.of("a"));

        assertNull(map.put("k", value));
        assertInstanceOf(byte[].class, store.get("k"));
        // The stored bytes were taken at `put`, so this change is not seen by later reads.
        value.add("changed after put");
        ArrayList<String> read = map.get("k");
        assertEquals(List.of("a"), read);
        // Each `get` builds a new object, so changing one read never affects the stored value.
        assertNotSame(read, map.get("k"));
        read.add("changed after get");
        assertEquals(List.of("a"), map.get("k"));
        // Matches by `equals` on the read-back value, not by identity.
        assertTrue(map.containsValue(new ArrayList<>(List.of("a"))));
        assertFalse(map.containsValue(new ArrayList<>(List.of("b"))));

        Map.Entry<String, ArrayList<String>> entry = map.entrySet().iterator().next();
        // `setValue` returns the old value and writes through to the map.
        assertEquals(List.of("a"), entry.setValue(new ArrayList<>(List.of("b"))));
        assertEquals(List.of("b"), map.get("k"));
        // A null value keeps its key. `remove` then returns null as the old value and leaves the
        // store empty.
        assertEquals(List.of("b"), map.put("k", null));
        assertTrue(map.containsKey("k"));
        assertNull(map.remove("k"));
        assertTrue(store.isEmpty());
    }

    @Test
    void unserializableValuesAndDamagedBytesAreReported() {
        Map<Object, Object> store = new HashMap<>();
        SerializingValueMap<String, Object> map = new SerializingValueMap<>(store);
        // A plain Object is not Serializable, so `put` fails with this message.
        RuntimeException write = assertThrows(RuntimeException.class, () -> map.put("k", new Object()));
        assertEquals("Unable to Serialize", write.getMessage());

        store.put("k", new byte[] {1, 2, 3});
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        RuntimeException read = assertThrows(RuntimeException.class, () -> map.get("k"));
        assertEquals("Unable to deSerialize", read.getMessage());
        // The read must leave the thread's context class loader as it found it, even when it
        // fails.
        assertSame(before, Thread.currentThread().getContextClassLoader());
    }
}
