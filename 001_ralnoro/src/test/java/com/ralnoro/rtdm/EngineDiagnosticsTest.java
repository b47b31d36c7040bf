/*
 * Imports JDBC resource artifacts into repository Diag through a session from
 * RTDMSessionFactoryImpl, then runs EngineDiagnostics over that repository and inspects its text
 * report and its success flag. System properties set the repository folder and the logging
 * configuration location. The @AfterEach step ends the sessions and clears those properties so
 * they do not carry over into later tests.
 */
package com.ralnoro.rtdm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.common.session.PFSHelper;
import com.ralnoro.analytics.ph.common.session.RTDMSessionFactoryImpl;
import com.ralnoro.rtdm.smartobj.impl.OMRServices;
import com.ralnoro.rtdm.smartobj.impl.RDMArtifactImporter;
import com.ralnoro.tap.configuration.SASDSConfig;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Diagnostics of an engine's repository resources through the platform session. */
class EngineDiagnosticsTest {
	@TempDir
	Path folder;

	/**
	 * JUnit creates a new test instance for each test, so each test gets its own factory, which
	 * clear then ends.
	 */
	private final RTDMSessionFactoryImpl sessions = new RTDMSessionFactoryImpl(new PFSHelper());

	@AfterEach
	void clear() {
		sessions.term();
		System.clearProperty(OMRServices.FOLDER_SETTING);
		System.clearProperty("com.ralnoro.log.config.url");
	}

	/**
	 * Builds a resource whose server URL points at the given loopback port. Its 5000 ms connection
	 * timeout bounds how long a test waits on a port that does not answer.
	 */
	private static String resource(String name, int port) {
		return "<JDBCConnectionResource xmlns=\"urn:ralnoro:ph:rttypes\" name=\"" + name + "\" type=\"JDBC_CONNECTION_RESOURCE\""
				+ " connectionTimeoutInMilliseconds=\"5000\"><details><driverClassName>org.postgresql.Driver</driverClassName>"
				+ "<serverURL>jdbc:postgresql://127.0.0.1:" + port + "/test</serverURL><user>postgres</user></details>"
				+ "</JDBCConnectionResource>";
	}

	/**
	 * Configures the engine repository as Diag and runs the diagnostics once. The report is
	 * prefixed with succeeded or failed from isSucceeded, so callers can assert on a single
	 * string.
	 */
	private String diagnose() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("engine.repository", "Diag");
		settings.setProperty("db.password", "s3cret");
		SASDSConfig config = new SASDSConfig();
		config.setProperties(settings);
		config.resolveStringValue("db.password");
		EngineDiagnostics diagnostics = new EngineDiagnostics("log4j2-test.xml", config, sessions,
				config.resolveStringValue("engine.repository"));
		String report = diagnostics.runDiagnostics();
		// Every report opens with a fixed heading line before any per-resource lines.
		assertTrue(report.startsWith("Decision Services 1.0 diagnostics on "), report);
		return (diagnostics.isSucceeded() ? "succeeded\n" : "failed\n") + report;
	}

	@Test
	void eachResourceIsConnectTestedAndOneThatCannotConnectFailsTheRun() throws Exception {
		// Set before any session is opened, so that the import and the diagnostics share this
		// temporary repository folder.
		System.setProperty(OMRServices.FOLDER_SETTING, folder.resolve("repository").toString());
		// Creates the logging file that EngineDiagnostics is given by name, inside the folder that
		// the log config URL property points at.
		Files.createFile(folder.resolve("log4j2-test.xml"));
		System.setProperty("com.ralnoro.log.config.url", folder.toUri().toString());
		Path artifacts = Files.createDirectory(folder.resolve("artifacts"));
		// Port 5432 on loopback must accept a connection for the CONNECTED check below, so this
		// test needs a database listening there.
		Files.writeString(artifacts.resolve("ScoringDB.xml"), resource("ScoringDB", 5432));
		RDMArtifactImporter.importFolder("Diag", sessions.getSession().getSessionContext(), artifacts.toFile());

		String report = diagnose();
		assertTrue(report.startsWith("succeeded\n"), report);
		assertTrue(report.contains("ScoringDB : CONNECTED\n"), report);

		int closed;
		// Binding port 0 on loopback obtains a free port, and closing the socket at once leaves
		// nothing listening on it, so the Broken resource is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		Files.writeString(artifacts.resolve("Broken.xml"), resource("Broken", closed));
		// ScoringDB.xml is deleted before the second import, yet the report still lists ScoringDB
		// as CONNECTED, so the import does not remove resources already in the repository.
		Files.delete(artifacts.resolve("ScoringDB.xml"));
		RDMArtifactImporter.importFolder("Diag", sessions.getSession().getSessionContext(), artifacts.toFile());

		report = diagnose();
		assertTrue(report.startsWith("failed\n"), report);
		assertTrue(report.contains("Broken : FAILED\n"), report);
		assertTrue(report.contains("ScoringDB : CONNECTED\n"), report);
		// One failed resource fails the whole run and ends the report with the failure message,
		// while the repository itself is not reported as failed.
		assertTrue(report.endsWith(SASDSDiagnostics.FAILURE_MESSAGE), report);
		assertFalse(report.contains(SASDSDiagnostics.REPOSITORY_FAILED), report);
	}
}
