/*
 * Creates remote BatchCompletionNotifier clients for a fixed URL using Spring's HTTP invoker. The
 * constructor gives the invoker bean its interface and class loader. Each getObject call sets the
 * URL, initialises the bean and wraps the resulting proxy, so failures of remote calls reach
 * callers as RTDMException.
 */
package com.ralnoro.tap.controller.batch;

import com.ralnoro.analytics.ph.RTDMException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public class BatchCompletionNotifierFactory {
	private static Logger _logger = LogManager.getLogger(BatchCompletionNotifierFactory.class);
	
	private final String _url;
	
	/**
	 * All getObject calls share this one invoker bean, and each call initialises it again.
	 */
	private final HttpInvokerProxyFactoryBean _httpInvoker = new HttpInvokerProxyFactoryBean();
	
	public BatchCompletionNotifierFactory(final String url) {
		_url = url;
		
		_httpInvoker.setServiceInterface(BatchCompletionNotifier.class);
		_httpInvoker.setBeanClassLoader(BatchCompletionNotifier.class.getClassLoader());
	}
	
	private BatchCompletionNotifier wrapBatchCompletionNotifier(final BatchCompletionNotifier batchCompletionNotifier) {
		return (BatchCompletionNotifier)Proxy.newProxyInstance(
				BatchCompletionNotifier.class.getClassLoader(),
				new Class<?>[] { BatchCompletionNotifier.class },
				new InvocationHandler() {
					@Override
					public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
						// Reflection wraps anything the target throws in
						// InvocationTargetException. Unwrapping it and rethrowing the cause as
						// RTDMException keeps reflection types away from callers.
						try {
							return method.invoke(batchCompletionNotifier, args);
						} catch (final InvocationTargetException e) {
							throw new RTDMException(e.getTargetException());
						}
					}
				}
			);
	}
	
	public BatchCompletionNotifier getObject() {
		_logger.trace("Connecting to engine using URL:" + _url);
		
		_httpInvoker.setServiceUrl(_url);
		
		// This must come after setServiceUrl: it creates the proxy from the current settings, and
		// getObject below returns that proxy.
		_httpInvoker.afterPropertiesSet();
		
		final BatchCompletionNotifier notifier = (BatchCompletionNotifier) _httpInvoker.getObject();
		
		if (notifier == null) {
			throw new RTDMException("Could not connect to BatchCompletionNotifier at " + _url);
		}
		
		return wrapBatchCompletionNotifier(notifier);
	}
}
