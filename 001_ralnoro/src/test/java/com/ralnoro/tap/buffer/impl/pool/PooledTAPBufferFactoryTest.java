/*
 * MemoryBuffer is an in-memory TAPBuffer that the pool holds. The test wires a
 * PooledTAPBufferFactory to a supplier that records each buffer it makes. It builds a
 * GenericObjectPool over the factory's pooled-object factory and gives the pool back to the
 * factory, which must happen before `create`. It then checks that closing the read stream returns
 * the buffer for reuse, and that a factory without a pool refuses to create.
 */
package com.ralnoro.tap.buffer.impl.pool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.junit.jupiter.api.Test;

import com.ralnoro.tap.buffer.TAPBuffer;

class PooledTAPBufferFactoryTest {

    /** An in-memory buffer for the pool to hold. */
    static class MemoryBuffer implements TAPBuffer {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean closed;

        /**
         * Each call takes a snapshot of the bytes, so later writes are not seen by an already-open
         * stream.
         */
        public InputStream getInputStream() { return new ByteArrayInputStream(bytes.toByteArray()); }
        public OutputStream getOutputStream() { return bytes; }
        public boolean isClosed() { return closed; }
        public boolean isReadable() { return !closed; }
        public boolean isWritable() { return !closed; }
        public void reset() { bytes.reset(); }
        public void close() { closed = true; }
    }

    @Test
    @SuppressWarnings("unchecked")
    void closingTheReadStreamReturnsTheBufferToThePoolForReuse() throws Exception {
        List<MemoryBuffer> made = new ArrayList<>();
        PooledTAPBufferFactory factory = new PooledTAPBufferFactory();
        // Recording each buffer lets the test count how many the pool really made.
        factory.setFactory(() -> { MemoryBuffer b = new MemoryBuffer(); made.add(b); return b; });
        GenericObjectPool<Object> pool = new GenericObjectPool<>(factory.getPooledObjectFactory());
        factory.setPool(pool);

        TAPBuffer buffer = factory.create();
        buffer.getOutputStream().write("hello".getBytes());
        // Closing this read stream is what closes the handle and gives the buffer back, as the
        // assertions below check.
        try (InputStream in = buffer.getInputStream()) {
            assertArrayEquals("hello".getBytes(), in.readAllBytes());
        }
        assertTrue(buffer.isClosed());
        assertFalse(buffer.isReadable());
        // A closed handle refuses reads and resets with IllegalStateException. A second `close` is
        // allowed and leaves exactly one idle buffer and none active.
        assertThrows(IllegalStateException.class, buffer::getInputStream);
        assertThrows(IllegalStateException.class, buffer::reset);
        buffer.close();
        assertEquals(1, pool.getNumIdle());
        assertEquals(0, pool.getNumActive());

        TAPBuffer again = factory.create();
        // Still one made buffer, so `again` wraps the same pooled buffer. It must read back empty,
        // meaning its earlier content is cleared between uses.
        assertEquals(1, made.size());
        assertEquals(0, again.getInputStream().readAllBytes().length);
        assertTrue(again.isWritable());
        again.close();

        // Shutting down closes the buffers the pool holds.
        factory.shutdown();
        assertTrue(made.get(0).isClosed());
    }

    @Test
    void createWithoutAPoolIsRefused() {
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> new PooledTAPBufferFactory().create());
        assertEquals("Pool not set!", thrown.getMessage());
    }
}
