// Stand-in for Spring 5's HttpInvokerProxyFactoryBean (gone from Spring 6): a proxy of the service interface whose
// calls go to an HttpInvokerServiceExporter; results come back, and exceptions are rethrown.
package org.springframework.remoting.httpinvoker;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class HttpInvokerProxyFactoryBean implements FactoryBean<Object>, BeanClassLoaderAware, InitializingBean {
    private Class<?> serviceInterface;
    private String serviceUrl;
    private ClassLoader beanClassLoader = getClass().getClassLoader();
    private HttpComponentsHttpInvokerRequestExecutor executor;
    private Object proxy;

    public void setServiceInterface(Class<?> serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    @Override
    public void setBeanClassLoader(ClassLoader classLoader) {
        beanClassLoader = classLoader;
    }

    public void setHttpInvokerRequestExecutor(HttpComponentsHttpInvokerRequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void afterPropertiesSet() {
        if (serviceInterface == null || serviceUrl == null) {
            throw new IllegalArgumentException("serviceInterface and serviceUrl are required");
        }
        if (executor == null) {
            // Spring falls back to SimpleHttpInvokerRequestExecutor, which runs over
            // HttpURLConnection; this stub uses HttpClient instead.
            executor = new HttpComponentsHttpInvokerRequestExecutor();
        }
        String url = serviceUrl;
        HttpComponentsHttpInvokerRequestExecutor requestExecutor = executor;
        proxy = Proxy.newProxyInstance(beanClassLoader, new Class<?>[] {serviceInterface}, (p, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return "toString".equals(method.getName()) ? "HTTP invoker proxy for [" + url + "]"
                    : method.getName().equals("equals") ? p == args[0] : System.identityHashCode(p);
            }
            RemoteInvocation.Result result;
            try {
                result = requestExecutor.executeRequest(url,
                    new RemoteInvocation(method.getName(), method.getParameterTypes(), args), beanClassLoader);
            } catch (IOException | ClassNotFoundException e) {
                // Spring throws RemoteAccessException here, or RemoteConnectFailureException when
                // the connection is refused; this stub throws IllegalStateException.
                throw new IllegalStateException("Could not access HTTP invoker remote service at [" + url + "]", e);
            }
            if (result.exception != null) {
                // Spring adds the client's stack trace to a rethrown exception; here it keeps only
                // the server's.
                throw result.exception;
            }
            return result.value;
        });
    }

    @Override
    public Object getObject() {
        return proxy;
    }

    @Override
    public Class<?> getObjectType() {
        return serviceInterface;
    }
}
