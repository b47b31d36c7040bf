// Stand-in for the application server's naming service and its distributed map (WebSphere's JNDI and DistributedMap):
// an InitialContextFactory, chosen through the property java.naming.factory.initial, whose contexts find the map.
package com.ralnoro.svcs.naming;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class MapContextFactory implements InitialContextFactory {
    /** The name under which the server binds its default distributed map. */
    public static final String DEFAULT_MAP = "services/cache/distributedmap";

    /** Shared by every context of this JVM, as the server's map is shared by its applications. */
    private static final Map<String, Object> DEFAULT = new ConcurrentHashMap<>();

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(MapContextFactory.class.getClassLoader(), new Class<?>[] {Context.class},
            (proxy, method, args) -> {
                if (method.getName().equals("lookup")) {
                    if (!DEFAULT_MAP.equals(String.valueOf(args[0]))) {
                        throw new NameNotFoundException(args[0] + " is not bound");
                    }
                    return DEFAULT;
                }
                if (method.getName().equals("close")) {
                    return null;
                }
                // Any other method, bind and list among them, throws here, unlike the server's
                // naming contexts.
                throw new OperationNotSupportedException(method.getName());
            });
    }
}
