package com.ralnoro.rtdm.implementation.resource;

import static com.ralnoro.rtdm.implementation.DataJobs.reply;
import static com.ralnoro.rtdm.implementation.DataJobs.string;
import static com.ralnoro.rtdm.implementation.DataJobs.table;
import static com.ralnoro.rtdm.implementation.DataJobs.tableRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionTarget;
import com.ralnoro.analytics.ph.common.jaxb.RefreshJDBCConnections;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.implementation.DataJobs;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.server.EngineServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EngineAdmin.refreshJDBCConnections, asked of the started engine server over HTTP, resets the
 * pool of the connection resource it names: the General I/O activity of flow GioFlow then reads
 * from another PostgreSQL session.
 */
class RefreshJDBCConnectionsTest {
	@TempDir
	static Path dir;
	private static EngineServer server;
	private static Engine engine;

	@BeforeAll
	static void start() throws Exception {
		server = DataJobs.server(dir, "REALTIME", "GioDB", "GioLib", "Gio", "GioEvent", "GioFlow");
		engine = DataJobs.engine(server);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** The server process of the pooled connection the activity reads with; null while the pool is being renewed. */
	private static String session() {
		try {
			return tableRows(reply(DataJobs.gio(engine, "readsql", string("sql", "SELECT pg_backend_pid() AS pid"), table("result", "")), "result")).get(0);
		} catch (RTDMException e) {
			return null;
		}
	}

	private static RefreshJDBCConnections refresh(String resource) {
		RefreshJDBCConnections command = new RefreshJDBCConnections();
		command.setConnectionResourceName(resource);
		command.setType(JDBCConnectionTarget.GENERAL_IO_CONNECTION);
		return command;
	}

	/** The session after the pools have looked for commands (every second), waiting while a pool is renewed. */
	private static String sessionAfterSync() throws InterruptedException {
		Thread.sleep(2500);
		String session = session();
		for (int i = 0; i < 50 && session == null; i++) {
			Thread.sleep(100);
			session = session();
		}
		return session;
	}

	@Test
	void theNamedResourcesPoolIsRenewedAndNoOther() throws Exception {
		EngineAdmin admin = DataJobs.admin(server);
		String pooled = session();
		assertNotNull(pooled);
		assertEquals(pooled, session());

		admin.refreshJDBCConnections(refresh("Other"));
		assertEquals(pooled, sessionAfterSync());

		admin.refreshJDBCConnections(refresh("GioDB"));
		String renewed = sessionAfterSync();
		assertNotEquals(pooled, renewed);
		assertEquals(renewed, session());
	}
}
