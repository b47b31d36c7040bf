// Stand-in for Spring 5's HTTP invoker wire format (gone from Spring 6): one call, and its result or exception.
package org.springframework.remoting.httpinvoker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * In Spring these are the public RemoteInvocation and RemoteInvocationResult of
 * org.springframework.remoting.support, which also carry attributes; here both are
 * package-private.
 */
final class RemoteInvocation implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String CONTENT_TYPE = "application/x-java-serialized-object";

    final String methodName;
    final Class<?>[] parameterTypes;
    final Object[] arguments;

    RemoteInvocation(String methodName, Class<?>[] parameterTypes, Object[] arguments) {
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.arguments = arguments;
    }

    /** What a call gave back: a value, or the exception the target threw. */
    static final class Result implements Serializable {
        private static final long serialVersionUID = 1L;
        final Object value;
        final Throwable exception;

        Result(Object value, Throwable exception) {
            this.value = value;
            this.exception = exception;
        }
    }

    static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /** Reads one object, resolving classes through the given loader first. */
    static Object deserialize(InputStream in, ClassLoader loader) throws IOException, ClassNotFoundException {
        try (ObjectInputStream objects = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    // Spring's ConfigurableObjectInputStream rethrows here; it does not fall back
                    // to the default resolution.
                    return super.resolveClass(desc);
                }
            }
        }) {
            return objects.readObject();
        }
    }
}
