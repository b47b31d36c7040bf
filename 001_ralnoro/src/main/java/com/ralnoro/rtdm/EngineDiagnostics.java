package com.ralnoro.rtdm;

import com.ralnoro.analytics.ph.common.session.PFSHelper;
import com.ralnoro.analytics.ph.common.session.RTDMSession;
import com.ralnoro.analytics.ph.common.session.RTDMSessionFactory;
import com.ralnoro.analytics.ph.common.session.RTDMSessionFactoryImpl;
import com.ralnoro.rtdm.server.EngineServer;
import com.ralnoro.svcs.config.client.PropertiesConfigurationService;
import com.ralnoro.tap.configuration.SASDSConfig;
import com.ralnoro.tap.configuration.data.internal.ConfigServiceConfigLoader;

import java.io.IOException;
import java.util.Properties;

/**
 * Diagnostics of an engine's installation: its configuration and logging, and a connection test
 * of each resource of the repository it runs. Run {@code EngineDiagnostics <engine settings> [log
 * configuration file name]} with -Dcom.ralnoro.log.config.url naming the log configuration's folder.
 */
public class EngineDiagnostics extends SASDSDiagnostics {

	private final RTDMSessionFactory _sessionFactory;
	private final String _repositoryName;

	public EngineDiagnostics(String logConfigFileName, SASDSConfig dsConfig, RTDMSessionFactory sessionFactory, String repositoryName) throws IOException {
		super(logConfigFileName, dsConfig);
		_sessionFactory = sessionFactory;
		_repositoryName = repositoryName;
	}

	@Override
	protected String getTitleTemplate() {
		return "Decision Services {0} diagnostics on {1} ({2})";
	}

	/** The report of the repository's resources; configuration and logging are reported in the log. */
	@Override
	public String runDiagnostics() {
		StringBuilder report = new StringBuilder(getTitle()).append('\n').append(STARS).append('\n');
		// These two report to the log only. The text returned covers the repository.
		checkConfiguration();
		checkLoggingDetails();
		report.append(REPOSITORY_HEAD).append(SEPARATOR).append(_repositoryName).append('\n');
		// The session is closed on leaving the block, also when the check throws.
		try (RTDMSession session = _sessionFactory.getSession()) {
			report.append(checkOneRepositoryResourceDetails(_repositoryName, session.getRepository(_repositoryName), session.getCredentialLookup()));
		} catch (Exception e) {
			setSuceeded(false);
			report.append(REPOSITORY_FAILED).append('\n');
			_logger.error(REPOSITORY_FAILED, e);
		}
		_logger.info(isSucceeded() ? SUCCESS_MESSAGE_LOG : FAILURE_MESSAGE_LOG);
		return report.append(STARS).append('\n').append(isSucceeded() ? SUCCESS_MESSAGE : FAILURE_MESSAGE).toString();
	}

	/** Diagnoses the engine of the settings file, read over the engine server's sample (engine.repository, platform.* entries); exit status 1 on failure. */
	public static void main(String[] args) throws Exception {
		// The settings file is the first argument and is required.
		Properties settings = EngineServer.loadSettings(args[0]);
		for (String key : settings.stringPropertyNames()) {
			// platform.* entries become system properties before the configuration is built.
			if (key.startsWith("platform.")) {
				System.setProperty(key, settings.getProperty(key));
			}
		}
		SASDSConfig config = new SASDSConfig();
		config.setProperties(settings);
		config.setConfigLoader(new ConfigServiceConfigLoader(new PropertiesConfigurationService()));
		for (String key : settings.stringPropertyNames()) {
			config.resolveStringValue(key);
		}
		// Without a second argument, the log configuration file is log4j2.xml.
		EngineDiagnostics diagnostics = new EngineDiagnostics(args.length > 1 ? args[1] : "log4j2.xml", config,
				new RTDMSessionFactoryImpl(new PFSHelper()), config.resolveStringValue("engine.repository"));
		System.out.println(diagnostics.runDiagnostics());
		// The exit status follows the report: 0 on success, 1 on failure.
		System.exit(diagnostics.isSucceeded() ? 0 : 1);
	}
}
