package com.ralnoro.tap.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryFactory;
import com.ralnoro.rtdm.smartobj.impl.OMRServices;
import com.ralnoro.rtdm.smartobj.impl.RDMArtifactImporter;
import com.ralnoro.services.PlatformSettings;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.LocalUserContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The activation tool over the repository folder, its engine found in the platform metadata settings. */
class ActivationToolTest {
	@TempDir
	Path folder;

	private Path settings;
	private SessionContextInterface session;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	@BeforeEach
	void repository() throws Exception {
		Properties platform = new Properties();
		platform.setProperty(OMRServices.FOLDER_SETTING, folder.resolve("repository").toString());
		platform.setProperty("platform.user", "activator");
		session = new LocalUserContext(platform).getSessionContext();
		System.setProperty(OMRServices.FOLDER_SETTING, platform.getProperty(OMRServices.FOLDER_SETTING));
		RDMArtifactImporter.importFolder("Dev", session, new File("src/test/resources/artifacts"));
		System.clearProperty(OMRServices.FOLDER_SETTING);
	}

	@AfterEach
	void clear() {
		System.clearProperty(PlatformSettings.FILE_PROPERTY);
	}

	/** Settings naming engine Engine1 on repository Dev, served at the admin URL given. */
	private void settings(String adminUrl, String capabilities) throws Exception {
		settings = folder.resolve("activator.properties");
		Files.writeString(settings, String.join("\n",
				OMRServices.FOLDER_SETTING + "=" + folder.resolve("repository").toString().replace('\\', '/'),
				"platform.user=activator", "platform.user.capabilities=" + capabilities,
				"platform.metadata.ServerComponent.Engine1.ClassIdentifier=5C498B69-E34F-4e89-9B6A-C4744DF115EC",
				"platform.metadata.ServerComponent.Engine1.Properties.EngineRepository=Dev",
				"platform.metadata.ServerComponent.Engine1.SourceConnections=Engine1Connection",
				"platform.metadata.TCPIPConnection.Engine1Connection.Properties.SOAPAddress=" + adminUrl,
				"activator.engine=Engine1", "activator.user=activator", "activator.password=",
				"activator.domain=DefaultAuth", ""));
	}

	private boolean run(String... args) throws Exception {
		output.reset();
		return ActivationTool.run(args, new PrintStream(output, true, StandardCharsets.UTF_8));
	}

	private String flows(String... names) throws Exception {
		Path file = folder.resolve("flows.txt");
		Files.writeString(file, String.join("\n", names) + "\n\n");
		return file.toString();
	}

	private boolean active(String flow) {
		return RDMRepositoryFactory.connect("Dev", session).getFlow(flow).isSetActivated();
	}

	private static String closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/RTDM/Manager";
		}
	}

	@Test
	void refusesNamesThatAreNoInactiveFlowAndRollsBackWhenTheEngineIsDown() throws Exception {
		settings(closedPort(), "DSVCManageActivation");
		String s = settings.toString();

		assertTrue(run(s, "list"));
		assertEquals("OfferFlow", output.toString(StandardCharsets.UTF_8).trim());

		assertFalse(run(s, "activate", flows("OfferFlow")));
		assertTrue(output.toString(StandardCharsets.UTF_8).contains("Flow OfferFlow is already active"), output.toString(StandardCharsets.UTF_8));
		assertFalse(run(s, "deactivate", flows("DraftFlow")));
		assertFalse(run(s, "activate", flows("NoSuchFlow")));

		assertFalse(run(s, "activate", flows("DraftFlow")));
		assertTrue(output.toString(StandardCharsets.UTF_8).contains("rolled back"), output.toString(StandardCharsets.UTF_8));
		assertTrue(active("OfferFlow"));
		assertFalse(active("DraftFlow"));
	}

	@Test
	void userWithoutTheCapabilityIsRefused() throws Exception {
		settings(closedPort(), "");
		assertFalse(run(settings.toString(), "deactivate", flows("OfferFlow")));
		assertEquals("User activator may not activate or deactivate flows", output.toString(StandardCharsets.UTF_8).trim());
		assertTrue(active("OfferFlow"));
	}
}
