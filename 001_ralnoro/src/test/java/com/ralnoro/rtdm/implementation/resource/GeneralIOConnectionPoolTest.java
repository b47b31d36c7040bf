package com.ralnoro.rtdm.implementation.resource;

import static com.ralnoro.rtdm.implementation.DataJobs.messages;
import static com.ralnoro.rtdm.implementation.DataJobs.reply;
import static com.ralnoro.rtdm.implementation.DataJobs.string;
import static com.ralnoro.rtdm.implementation.DataJobs.table;
import static com.ralnoro.rtdm.implementation.DataJobs.tableRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionTarget;
import com.ralnoro.analytics.ph.common.jaxb.RefreshJDBCConnections;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.implementation.DataJobs;
import com.ralnoro.rtdm.implementation.GioFlowServer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The pooled connections of the General I/O activity (flow GioFlow on the started engine server)
 * on the local PostgreSQL, one pool for each live URL of resource GioDB: a read on a session that
 * died fails over to the other pool, and EngineAdmin.refreshJDBCConnections, asked over HTTP,
 * renews the pools of the resource it names.
 */
class GeneralIOConnectionPoolTest extends GioFlowServer {
	/** The server process of the pooled connection the activity reads with. */
	private static String session() {
		// One read returning pg_backend_pid(): the PostgreSQL process id identifies the pooled
		// session.
		return tableRows(reply(DataJobs.gio(engine, "readsql", string("sql", "SELECT pg_backend_pid() AS pid"), table("result", "")), "result")).get(0);
	}

	/** The sessions of ten reads, each read on one of the resource's two live servers. */
	private static Set<String> sessions() {
		// A set, so reads that land on the same pooled session count once.
		Set<String> sessions = new HashSet<String>();
		for (int i = 0; i < 10; i++) {
			sessions.add(session());
		}
		return sessions;
	}

	/** The sessions once the pools have looked for commands (every second) and are renewed. */
	private static Set<String> sessionsAfterSync() throws InterruptedException {
		// 2.5 s covers at least two of the one-second polls. While a pool is being renewed a read
		// throws, so retry for up to 50 × 100 ms = 5 s and let a last failure propagate.
		Thread.sleep(2500);
		for (int i = 0; i < 50; i++) {
			try {
				return sessions();
			} catch (RTDMException poolBeingRenewed) {
				Thread.sleep(100);
			}
		}
		return sessions();
	}

	private static RefreshJDBCConnections refresh(String resource) {
		RefreshJDBCConnections command = new RefreshJDBCConnections();
		command.setConnectionResourceName(resource);
		command.setType(JDBCConnectionTarget.GENERAL_IO_CONNECTION);
		return command;
	}

	@Test
	void theNamedResourcesPoolsAreRenewedAndNoOther() throws Exception {
		EngineAdmin admin = DataJobs.admin(server);
		Set<String> pooled = sessions();

		admin.refreshJDBCConnections(refresh("Other"));
		// A refresh of another resource must leave every session as it was.
		assertTrue(pooled.containsAll(sessionsAfterSync()));

		admin.refreshJDBCConnections(refresh("GioDB"));
		Set<String> renewed = sessionsAfterSync();
		// No old session may survive a refresh of GioDB: the intersection must be empty.
		renewed.retainAll(pooled);
		assertEquals(Set.of(), renewed);
	}

	@Test
	void aRefreshNamingTheResourceAloneRenewsItsPoolsAndOneNamingNothingIsRefused() throws Exception {
		EngineAdmin admin = DataJobs.admin(server);
		Set<String> pooled = sessions();

		RefreshJDBCConnections byName = refresh("GioDB");
		// With no type, the resource name alone must select the pools.
		byName.setType(null);
		admin.refreshJDBCConnections(byName);
		Set<String> renewed = sessionsAfterSync();
		renewed.retainAll(pooled);
		assertEquals(Set.of(), renewed);

		// A command with neither a name nor a type is refused with "must be specified".
		RTDMException noTarget = assertThrows(RTDMException.class, () -> admin.refreshJDBCConnections(new RefreshJDBCConnections()));
		assertTrue(messages(noTarget).contains("must be specified"), messages(noTarget));
	}

	@Test
	void aRefreshRenewsThePoolsOnceThoughACommandOfAnotherTypeIsPosted() throws Exception {
		EngineAdmin admin = DataJobs.admin(server);
		Set<String> pooled = sessions();

		RefreshJDBCConnections fed = refresh("Fed");
		fed.setType(JDBCConnectionTarget.FED_SERVER_CONNECTION);
		admin.refreshJDBCConnections(fed);
		// Two of the type, so its sequence number is never the FED command's 0.
		admin.refreshJDBCConnections(refresh("Other"));
		admin.refreshJDBCConnections(refresh("GioDB"));
		Set<String> renewed = sessionsAfterSync();
		// Renewed exactly once: a second sync finds only sessions of the first renewal.
		assertTrue(Collections.disjoint(pooled, renewed));
		assertTrue(renewed.containsAll(sessionsAfterSync()));
	}

	@Test
	void aReadOnASessionThatDiedFailsOverToTheOtherServer() throws Exception {
		String died = session();
		// The pid from session() goes to pg_terminate_backend, killing that pooled connection.
		DataJobs.sql("SELECT pg_terminate_backend(" + died + ")");
		// Ten further reads must succeed without ever seeing the dead pid.
		assertFalse(sessions().contains(died));
	}
}
