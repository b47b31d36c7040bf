/*
 * Resolves configuration values for SASDSConfig from the configuration service, a settings file
 * and system properties. With a cache, a second config reads the service values through it. Each
 * test builds a config through `config`, which rewrites the same settings file and points the
 * loader at a PropertiesConfigurationService over the given properties. Further tests cover
 * missing and undecodable values, placeholder defaults through `getDelegate()`, and
 * OMRConfigLoader reading component properties and connection URLs from flat metadata keys.
 */
package com.ralnoro.tap.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.util.RDMCipher;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.cache.CacheFactory;
import com.ralnoro.rtdm.implementation.cache.provider.SimpleBackingCacheFactory;
import com.ralnoro.rtdm.implementation.cache.provider.SingletonBackingCacheFactory;
import com.ralnoro.rtdm.implementation.resource.ResourceFactory;
import com.ralnoro.rtdm.smartobj.impl.SASDSVersion;
import com.ralnoro.services.user.LocalUserContext;
import com.ralnoro.svcs.config.client.PropertiesConfigurationService;
import com.ralnoro.tap.configuration.data.internal.ConfigServiceConfigLoader;
import com.ralnoro.tap.configuration.data.internal.OMRConfigLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.FileSystemResource;

/** Configuration values from the configuration service, a settings file and system properties. */
class SASDSConfigTest {
	/**
	 * Service keys for this engine are looked up under this prefix followed by the bare key.
	 */
	private static final String CONFIG = "platform.config." + SASDSVersion.ENGINE_SERVER_NAME + ".";

	@TempDir
	Path folder;

	/**
	 * System properties outlive the test, so the two set here are removed to keep them from
	 * leaking into other tests.
	 */
	@AfterEach
	void clear() {
		System.clearProperty("sasds.test.fromSystem");
		System.clearProperty("sasds.test.shared");
	}

	/**
	 * The file holds a file-only key, the shared key and a password encrypted with RDMCipher. Each
	 * call overwrites the same file, so the last writer wins.
	 */
	private SASDSConfig config(SASDSConfig config, Properties platform) throws Exception {
		Path file = folder.resolve("engine.properties");
		Files.writeString(file, "sasds.test.fromFile=file value\nsasds.test.shared=file\nsasds.test.password="
				+ RDMCipher.encrypt("s3cret") + "\n");
		config.setLocation(new FileSystemResource(file.toFile()));
		config.setConfigLoader(new ConfigServiceConfigLoader(new PropertiesConfigurationService(platform)));
		return config;
	}

	@Test
	void valuesResolveFromServiceThenFileThenSystemAndAreDecryptedAndCached() throws Exception {
		Properties platform = new Properties();
		platform.setProperty(CONFIG + "sasds.test.shared", "service");
		platform.setProperty(CONFIG + "sasds.test.token", RDMCipher.encrypt("t0ken"));
		platform.setProperty("platform.app." + SASDSVersion.ENGINE_SERVER_NAME + ".url", "http://127.0.0.1:1/internal");
		platform.setProperty("platform.app." + SASDSVersion.ENGINE_SERVER_NAME + ".externalUrl", "http://127.0.0.1:1/external");
		System.setProperty("sasds.test.fromSystem", "system value");
		System.setProperty("sasds.test.shared", "system");
		CacheFactory caches = new CacheFactory(new SingletonBackingCacheFactory(new SimpleBackingCacheFactory()),
				new ResourceFactory(), new ActivityFactory());
		SASDSCachedConfig config = (SASDSCachedConfig) config(new SASDSCachedConfig(), platform);
		config.setCacheFactory(caches);

		// The shared key is set in all three sources and the service wins, so the order is
		// service, then file, then system properties.
		assertEquals("service", config.resolveStringValue("sasds.test.shared"));
		assertEquals("file value", config.resolveStringValue("sasds.test.fromFile"));
		assertEquals("system value", config.resolveStringValue("sasds.test.fromSystem"));
		// Encrypted values come back decrypted whether they come from the file or the service.
		// `getProperties()` still holds the encrypted text, which starts with `{sas002}`.
		assertEquals("s3cret", config.resolveStringValue("sasds.test.password"));
		assertEquals("t0ken", config.resolveStringValue("sasds.test.token"));
		assertTrue(config.getProperties().getProperty("sasds.test.password").startsWith("{sas002}"));
		// `getUrl` returns the service's externalUrl and `getInternalUrl` its url.
		assertEquals("http://127.0.0.1:1/external", config.getUrl());
		assertEquals("http://127.0.0.1:1/internal", config.getInternalUrl());

		// a second engine on the same cache takes the service's values and URLs from the cache
		SASDSCachedConfig second = (SASDSCachedConfig) config(new SASDSCachedConfig(), new Properties());
		// Passing the same CacheFactory instance is what links the second config to the first
		// one's cached values.
		second.setCacheFactory(caches);
		assertEquals("t0ken", second.resolveStringValue("sasds.test.token"));
		assertEquals("http://127.0.0.1:1/external", second.getUrl());

		// the configuration's name may come from the file; the service then answers under that name
		Properties named = new Properties();
		named.setProperty("platform.config.Other.sasds.test.shared", "other");
		SASDSConfig other = config(new SASDSConfig(), named);
		// The file is rewritten after `config` set it up and before the first lookup, and the
		// lookup below sees the new name. The service is then queried under
		// `platform.config.Other.`.
		Files.writeString(folder.resolve("engine.properties"), "sasds.engine.configuration.name=Other\n");
		assertEquals("other", other.resolveStringValue("sasds.test.shared"));
		// No url is set for Other, so there is none to return.
		assertNull(other.getUrl());
	}

	@Test
	void missingKeyOrUndecodableValueFails() throws Exception {
		Properties platform = new Properties();
		platform.setProperty(CONFIG + "sasds.test.broken", "{sas002}not base64!");
		SASDSConfig config = config(new SASDSConfig(), platform);
		// A key defined nowhere resolves to null rather than throwing.
		assertNull(config.resolveStringValue("sasds.test.missing"));
		// The value carries the encrypted-value prefix, but its body cannot be decoded, so
		// resolution fails.
		assertThrows(RTDMException.class, () -> config.resolveStringValue("sasds.test.broken"));
	}

	@Test
	void aPlaceholderDefaultAppliesToAKeyNothingDefines() throws Exception {
		SASDSConfig config = config(new SASDSConfig(), new Properties());
		DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
		beans.registerBeanDefinition("value", BeanDefinitionBuilder.genericBeanDefinition(String.class)
				.addConstructorArgValue("${sasds.test.missing:fallback}").getBeanDefinition());
		// The delegate resolves `${key:default}` placeholders in bean definitions; the key is
		// undefined in every source, so the default is used.
		config.getDelegate().postProcessBeanFactory(beans);
		assertEquals("fallback", beans.getBean("value"));
	}

	@Test
	void metadataLoaderReadsTheSoftwareComponentAndItsServersConnection() {
		Properties settings = new Properties();
		// The component's properties and deployed server are found by these key prefixes. The
		// server's SourceConnections names TCPIPConnection entries, each giving protocol, host,
		// port and service path.
		String component = "platform.metadata.SoftwareComponent.Decision Services Engine.";
		settings.setProperty(component + "Properties.sasds.engine.port", "8181");
		settings.setProperty(component + "DeployedComponents", "EngineServer");
		settings.setProperty("platform.metadata.ServerComponent.EngineServer.SourceConnections", "internal,external");
		for (String c : new String[] { "internal", "external" }) {
			String conn = "platform.metadata.TCPIPConnection." + c + ".";
			settings.setProperty(conn + "CommunicationProtocol", "http");
			settings.setProperty(conn + "HostName", "127.0.0.1");
			settings.setProperty(conn + "Port", c.equals("internal") ? "8181" : "8282");
			settings.setProperty(conn + "Service", "/RTDM");
		}
		OMRConfigLoader loader = new OMRConfigLoader(new LocalUserContext(settings).getSessionContext());

		assertEquals("8181", loader.getConfig("Decision Services Engine").getProperty("sasds.engine.port"));
		// The external connection gives the public URL: http, host, port 8282 and service /RTDM,
		// followed by `/rest`. The internal connection builds the same way on port 8181.
		assertEquals("http://127.0.0.1:8282/RTDM/rest", loader.getUrl("Decision Services Engine"));
		assertEquals("http://127.0.0.1:8181/RTDM/rest", loader.getInternalUrl("Decision Services Engine"));
		// An unknown component is an error whose message names it.
		RTDMException unknown = assertThrows(RTDMException.class, () -> loader.getConfig("No Such Component"));
		assertTrue(unknown.getMessage().contains("No Such Component"));
	}
}
