package com.ralnoro.rtdm.implementation;

import com.ralnoro.rtdm.server.EngineServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * For tests of flow GioFlow: the engine server started in real-time mode over the General I/O
 * artifacts (activity Gio, library GioLib, resource GioDB, event Gio), and its engine.
 */
public abstract class GioFlowServer {
	/**
	 * A static temporary directory is shared by every test of a subclass and serves the one server
	 * started for the class.
	 */
	@TempDir
	static Path dir;
	protected static EngineServer server;
	protected static Engine engine;

	@BeforeAll
	static void start() throws Exception {
		// The artifact names passed here are the ones the class comment lists; the flow's nodes
		// are reached through them.
		server = DataJobs.server(dir, "REALTIME", "GioDB", "GioLib", "Gio", "GioEvent", "GioFlow");
		engine = DataJobs.engine(server);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}
}
