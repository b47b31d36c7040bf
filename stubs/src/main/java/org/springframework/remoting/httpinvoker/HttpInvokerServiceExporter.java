// Stand-in for Spring 5's HttpInvokerServiceExporter (gone from Spring 6): serves a bean's interface methods to
// HttpInvokerProxyFactoryBean clients; reads a serialised call from the POST body and writes back the result or the
// exception the bean threw.
package org.springframework.remoting.httpinvoker;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.HttpRequestHandler;

public class HttpInvokerServiceExporter implements HttpRequestHandler, InitializingBean {
    private Object service;
    private Class<?> serviceInterface;

    public void setService(Object service) {
        this.service = service;
    }

    public void setServiceInterface(Class<?> serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    @Override
    public void afterPropertiesSet() {
        // Spring rejects a null service or interface, or an interface type that is a class, with
        // IllegalArgumentException; here a null interface gives NullPointerException.
        if (!serviceInterface.isInstance(service)) {
            throw new IllegalArgumentException("Service " + service + " does not implement " + serviceInterface.getName());
        }
    }

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Spring's exporter takes any method and wraps an unknown class in NestedServletException;
        // this stub answers 405 and 400 instead.
        if (!"POST".equals(request.getMethod())) {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "HTTP invoker takes POST only");
            return;
        }
        RemoteInvocation invocation;
        try {
            invocation = (RemoteInvocation) RemoteInvocation.deserialize(request.getInputStream(),
                serviceInterface.getClassLoader());
        } catch (ClassNotFoundException | ClassCastException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Not an invocation: " + e);
            return;
        }
        response.setContentType(RemoteInvocation.CONTENT_TYPE);
        response.getOutputStream().write(RemoteInvocation.serialize(invoke(invocation)));
    }

    private RemoteInvocation.Result invoke(RemoteInvocation invocation) {
        try {
            // only the interface's methods are served
            Method method = serviceInterface.getMethod(invocation.methodName, invocation.parameterTypes);
            return new RemoteInvocation.Result(method.invoke(service, invocation.arguments), null);
        } catch (InvocationTargetException e) {
            return new RemoteInvocation.Result(null, e.getTargetException());
        } catch (ReflectiveOperationException e) {
            return new RemoteInvocation.Result(null, e);
        }
    }
}
