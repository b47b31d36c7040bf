/*
 * Caches one engine controller per EngineInfo, building it on first request from the factory's
 * protocol, path and timeouts. EngineInfo equality covers address and port, so requests for the
 * same host and port share a controller.
 */
package com.ralnoro.tap.controller.engine.internal;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.engine.EngineController;
import com.ralnoro.tap.controller.engine.EngineControllerFactory;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives one EngineControllerImpl per engine, built once from the protocol, admin path and timeouts
 * (milliseconds, null for the client's default) and kept for later calls.
 */
public class EngineControllerFactoryImpl implements EngineControllerFactory {

	private final String _protocol;
	private final String _file;
	private final Integer _connectTimeout;
	private final Integer _readTimeout;
	/**
	 * computeIfAbsent on this ConcurrentHashMap applies the builder at most once per key, even
	 * under concurrent calls.
	 */
	private final Map<EngineInfo, EngineController> _controllers = new ConcurrentHashMap<>();

	public EngineControllerFactoryImpl(final String protocol, final String file, final Integer connectTimeout, final Integer readTimeout) {
		_protocol = protocol;
		_file = file;
		_connectTimeout = connectTimeout;
		_readTimeout = readTimeout;
	}

	@Override
	public EngineController getEngineController(final EngineInfo engineInfo) {
		return _controllers.computeIfAbsent(engineInfo, info -> {
			try {
				return new EngineControllerImpl(_protocol, _file, info, _connectTimeout, _readTimeout);
			} catch (final MalformedURLException e) {
				// When the builder throws, computeIfAbsent records no entry, so a later call for
				// the same engine tries again.
				throw new RTDMException("Bad engine address " + info, e);
			}
		});
	}
}
