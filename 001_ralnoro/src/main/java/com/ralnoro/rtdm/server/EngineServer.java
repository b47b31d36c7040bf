package com.ralnoro.rtdm.server;

import jakarta.servlet.ServletRegistration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.context.support.HttpRequestHandlerServlet;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The engine server: reads a settings file, binds embedded Tomcat to 127.0.0.1, builds the engine's Spring
 * context (META-INF/sasds-engine-context.xml) and serves EngineAdmin over the HTTP invoker at /RTDM/Manager and
 * the execution and administration REST APIs at /execution and /administration.
 */
public class EngineServer {
	private static final Logger _logger = LogManager.getLogger(EngineServer.class);

	/** The sample settings on the class path, used when no settings file is named. */
	public static final String SAMPLE_SETTINGS = "engine-server.properties";
	public static final String HOST = "127.0.0.1";

	private final Properties _settings;
	/** The system properties start() set, with the values they had before (null: unset), put back by stop() */
	private final Map<String, String> _replacedSystemProperties = new HashMap<>();
	private Tomcat _tomcat;
	private GenericWebApplicationContext _context;
	private int _port;

	/** @param settings the server's settings; the platform.* entries are set as system properties for the platform */
	public EngineServer(Properties settings) {
		_settings = settings;
	}

	/** The settings of the file, over the sample's; null reads the sample alone. */
	public static Properties loadSettings(String file) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = EngineServer.class.getClassLoader().getResourceAsStream(SAMPLE_SETTINGS)) {
			settings.load(in);
		}
		if (file != null) {
			try (InputStream in = Files.newInputStream(Paths.get(file))) {
				settings.load(in);
			}
		}
		return settings;
	}

	public synchronized void start() throws LifecycleException {
		for (String key : _settings.stringPropertyNames()) {
			if (key.startsWith("platform.")) {
				// putIfAbsent keeps the value from before the first start. A second start without
				// a stop would otherwise record this server's own value as the one to put back.
				_replacedSystemProperties.putIfAbsent(key, System.setProperty(key, _settings.getProperty(key)));
			}
		}
		_tomcat = new Tomcat();
		_tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "engine-server-tomcat").getAbsolutePath());
		Connector connector = new Connector();
		// server.port must be present and an integer. Surrounding blanks are trimmed because
		// Properties keeps trailing spaces. A missing or bad value fails here, before Tomcat is
		// started.
		connector.setPort(Integer.parseInt(_settings.getProperty("server.port").trim()));
		connector.setProperty("address", HOST);
		_tomcat.setConnector(connector);
		_tomcat.getHost().setAutoDeploy(false);
		// Tomcat starts before the context is built, so the bound port is known. With server.port
		// 0, getLocalPort gives the port actually chosen, and createContext uses it.
		_tomcat.start();
		_port = connector.getLocalPort();
		// If building or deploying the web context fails, Tomcat is stopped and the system
		// properties are put back before the exception is rethrown.
		try {
			_context = createContext();
			StandardContext web = new StandardContext();
			web.setName("");
			web.setPath("");
			web.addLifecycleListener(new Tomcat.FixContextListener());
			web.setFailCtxIfServletStartFails(true);
			web.setParentClassLoader(EngineServer.class.getClassLoader());
			// it loads no classes of its own, so there is nothing for Tomcat's leak checks at stop to clear
			web.setClearReferencesObjectStreamClassCaches(false);
			web.setClearReferencesThreadLocals(false);
			web.setClearReferencesRmiTargets(false);
			// This runs when the web context starts, by which time _context is already set.
			web.addServletContainerInitializer((classes, servletContext) -> {
				servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, _context);
				// the exporter servlet serves the root context's bean of its own name
				servletContext.addServlet("engineAdminExporter", new HttpRequestHandlerServlet()).addMapping("/RTDM/Manager");
				addDispatcher(servletContext.addServlet("execution", new DispatcherServlet()), "execution");
				addDispatcher(servletContext.addServlet("administration", new DispatcherServlet()), "administration");
			}, null);
			// The host is already running, so adding the child starts it here. Servlet start
			// failures therefore surface inside this try.
			_tomcat.getHost().addChild(web);
		} catch (RuntimeException e) {
			stop();
			throw e;
		}
		_logger.info("Engine server listening on " + getUrl());
	}

	private static void addDispatcher(ServletRegistration.Dynamic servlet, String name) {
		servlet.setInitParameter("contextConfigLocation", "classpath:META-INF/sasds-" + name + "-servlet.xml");
		// Each dispatcher builds its own context at startup rather than on its first request. Its
		// failures then fail start().
		servlet.setLoadOnStartup(1);
		servlet.addMapping("/" + name + "/*");
	}

	/** The root context over the settings, with the bound port as server.port and the base URL as server.url. */
	private GenericWebApplicationContext createContext() {
		Properties settings = new Properties();
		settings.putAll(_settings);
		// The configured port is replaced by the bound one. For example, a setting of 0 becomes
		// the port Tomcat picked.
		settings.setProperty("server.port", Integer.toString(_port));
		settings.setProperty("server.url", getUrl());
		GenericWebApplicationContext context = new GenericWebApplicationContext();
		// Registered before the bean definitions are loaded, so those definitions can refer to
		// engineSettings.
		context.getBeanFactory().registerSingleton("engineSettings", settings);
		new XmlBeanDefinitionReader(context).loadBeanDefinitions("classpath:META-INF/sasds-engine-context.xml");
		context.refresh();
		return context;
	}

	/** Stops Tomcat, then closes the engine context (its destroy methods shut the engine down). */
	public synchronized void stop() {
		try {
			if (_tomcat != null) {
				_tomcat.stop();
				_tomcat.destroy();
			}
		} catch (LifecycleException e) {
			_logger.warn("Error stopping the engine server's Tomcat", e);
		} finally {
			_tomcat = null;
			// This is in finally so the context closes and the properties are restored even when
			// Tomcat fails to stop.
			if (_context != null) {
				_context.close();
				_context = null;
			}
			_replacedSystemProperties.forEach((key, old) -> {
				if (old == null) {
					System.clearProperty(key);
				} else {
					System.setProperty(key, old);
				}
			});
			_replacedSystemProperties.clear();
		}
	}

	/** The port bound, known once started (the settings may ask for port 0: any free one). */
	public int getPort() {
		return _port;
	}

	/** http://127.0.0.1:port */
	public String getUrl() {
		return "http://" + HOST + ":" + _port;
	}

	/** The engine's root context: engineManager, engine, decisionServicesExecution, decisionServicesAdministration... */
	public ApplicationContext getContext() {
		return _context;
	}

	/** Starts the server on the settings file named by the first argument (or the sample) until the JVM stops. */
	public static void main(String[] args) throws Exception {
		EngineServer server = new EngineServer(loadSettings(args.length > 0 ? args[0] : null));
		CountDownLatch stopped = new CountDownLatch(1);
		// stop() is synchronized, so a hook that runs during start() waits for it to finish. The
		// latch releases main only once stop has run.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop();
			stopped.countDown();
		}, "engine-server-stop"));
		server.start();
		System.out.println("Engine server listening on " + server.getUrl() + " (Ctrl-C stops it)");
		stopped.await();
	}
}
