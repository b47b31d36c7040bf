package com.ralnoro.tap.controller;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.data.ClusterRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.context.support.HttpRequestHandlerServlet;

/**
 * The cluster controller: reads a settings file, binds embedded Tomcat to 127.0.0.1, builds the
 * controller's Spring context (META-INF/sasds-controller-context.xml: batch job controller and
 * monitor over the PostgreSQL repositories, the engines of the settings registered) and serves the
 * BatchCompletionNotifier engines call back over the HTTP invoker at {@link #NOTIFIER_PATH}.
 */
public class ControllerServer {
	private static final Logger _logger = LogManager.getLogger(ControllerServer.class);

	/** The sample settings on the class path, read under the settings file named. */
	public static final String SAMPLE_SETTINGS = "controller-server.properties";
	public static final String HOST = "127.0.0.1";
	public static final String NOTIFIER_PATH = "/TAP/BatchCompletionNotifier";

	private final Properties _settings;
	private Tomcat _tomcat;
	private GenericWebApplicationContext _context;

	public ControllerServer(Properties settings) {
		_settings = settings;
	}

	/** The settings of the file over the sample's; null reads the sample alone. */
	public static Properties loadSettings(String file) throws IOException {
		// The sample settings are read first, then the file's entries replace those with the same
		// key.
		Properties settings = PropertiesLoaderUtils.loadAllProperties(SAMPLE_SETTINGS);
		if (file != null) {
			PropertiesLoaderUtils.fillProperties(settings, new FileSystemResource(file));
		}
		return settings;
	}

	/** Registers each engine of a comma-separated host:port list in the cluster; gives them in order. */
	public static List<EngineInfo> registerEngines(ClusterRepository cluster, String engines) {
		List<EngineInfo> registered = new ArrayList<>();
		for (String engine : engines.split(",")) {
			if (!engine.isBlank()) {
				// lastIndexOf keeps any earlier colons in the host part. "a:1, b:2" gives a:1 and
				// b:2, and blank entries as in "a:1,," are skipped. An entry without a colon, or
				// with a non-numeric port, throws.
				int colon = engine.lastIndexOf(':');
				registered.add(cluster.newEngineInfo(engine.substring(0, colon).trim(), Long.parseLong(engine.substring(colon + 1).trim())));
			}
		}
		return registered;
	}

	/** Binds Tomcat, then builds the context with the notifier's URL as server.notifierUrl. */
	public synchronized void start() throws LifecycleException {
		_tomcat = new Tomcat();
		_tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "controller-server-tomcat").getAbsolutePath());
		// server.port must be set. A value of 0 binds a free port, which getNotifierUrl then
		// reports.
		_tomcat.getConnector().setPort(Integer.parseInt(_settings.getProperty("server.port").trim()));
		// Listens on the loopback address only, so only processes on this host can reach the
		// notifier.
		_tomcat.getConnector().setProperty("address", HOST);
		Context web = _tomcat.addContext("", null);
		// the exporter servlet serves the root context's bean of its own name; it starts on the first notice
		Tomcat.addServlet(web, "batchCompletionNotifierExporter", new HttpRequestHandlerServlet());
		web.addServletMappingDecoded(NOTIFIER_PATH, "batchCompletionNotifierExporter");
		// Tomcat starts before the context is built, so the bound port is known when
		// server.notifierUrl is set.
		_tomcat.start();
		try {
			Properties settings = new Properties();
			// Copies the settings, so the Properties passed in do not gain server.notifierUrl.
			settings.putAll(_settings);
			settings.setProperty("server.notifierUrl", getNotifierUrl());
			_context = new GenericWebApplicationContext(web.getServletContext());
			_context.getBeanFactory().registerSingleton("controllerSettings", settings);
			new XmlBeanDefinitionReader(_context).loadBeanDefinitions("classpath:META-INF/sasds-controller-context.xml");
			_context.refresh();
			// Set after refresh, so the servlet, which starts on the first notice, finds a fully
			// built context.
			web.getServletContext().setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, _context);
		} catch (RuntimeException e) {
			// A runtime failure after Tomcat has started stops it again and closes any partly
			// built context before the exception is rethrown.
			stop();
			throw e;
		}
		_logger.info("Controller listening on " + getNotifierUrl());
	}

	/** Stops Tomcat, then closes the context (its destroy methods shut the controller down). */
	public synchronized void stop() throws LifecycleException {
		// The context is closed in finally, so it is released even when stopping Tomcat fails.
		try {
			_tomcat.stop();
			_tomcat.destroy();
		} finally {
			if (_context != null) {
				_context.close();
			}
		}
	}

	/** The URL engines post completion notices to (the port bound once started). */
	public String getNotifierUrl() {
		return "http://" + HOST + ":" + _tomcat.getConnector().getLocalPort() + NOTIFIER_PATH;
	}

	/** The controller's context: batchJobController, monitor, the repositories. */
	public ApplicationContext getContext() {
		return _context;
	}

	/** Starts the controller on the settings file named by the first argument (or the sample) until the JVM stops. */
	public static void main(String[] args) throws Exception {
		ControllerServer server = new ControllerServer(loadSettings(args.length > 0 ? args[0] : null));
		server.start();
		// Registered only after start succeeds, so a failed start leaves no hook behind.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				server.stop();
			} catch (LifecycleException e) {
				_logger.warn("Error stopping the controller", e);
			}
		}, "controller-stop"));
		System.out.println("Controller listening on " + server.getNotifierUrl() + " (Ctrl-C stops it)");
		// Blocks the main thread while Tomcat's own threads serve the notices.
		server._tomcat.getServer().await();
	}
}
