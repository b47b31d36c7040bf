/*
 * Runs each General I/O operation against a small table and checks both the flow's outputs and the
 * table's contents afterwards. items runs before every test and issues the CREATE and INSERT
 * statements, so each test expects to start from rows (1,a,1), (2,b,2) and (3,c,3). Each test
 * sends an op name and input variables through run, reads single outputs with reply or count, and
 * checks the table directly with rows. Table outputs are compared as rows rendered to comma-joined
 * strings, and failures are caught as RTDMException and matched on their message text.
 */
package com.ralnoro.rtdm.implementation.activity.generalio;

import static com.ralnoro.rtdm.implementation.DataJobs.integer;
import static com.ralnoro.rtdm.implementation.DataJobs.messages;
import static com.ralnoro.rtdm.implementation.DataJobs.reply;
import static com.ralnoro.rtdm.implementation.DataJobs.rows;
import static com.ralnoro.rtdm.implementation.DataJobs.string;
import static com.ralnoro.rtdm.implementation.DataJobs.table;
import static com.ralnoro.rtdm.implementation.DataJobs.tableRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.rtdm.implementation.DataJobs;
import com.ralnoro.rtdm.implementation.GioFlowServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The General I/O activity on the local PostgreSQL, called from flow GioFlow (one node per
 * method, chosen by the request variable op) on the engine of the started engine server, through
 * library resource GioLib naming schema generalioexectest on connection resource GioDB (a dead
 * URL, then two live ones).
 */
class GeneralIOExecTest extends GioFlowServer {
	/**
	 * Schema-qualified table name, used both in SQL sent to the activity and in the verifying
	 * queries given to rows.
	 */
	private static final String ITEM = "generalioexectest.item";

	@BeforeEach
	void items() throws Exception {
		// The at column has SQL type time, which the last test selects to trigger the
		// unsupported-type failure.
		DataJobs.schema("generalioexectest", "CREATE TABLE " + ITEM + " (id int PRIMARY KEY, name varchar(20), qty int, at time)",
				"INSERT INTO " + ITEM + " VALUES (1, 'a', 1, '10:00'), (2, 'b', 2, '11:00'), (3, 'c', 3, '12:00')");
	}

	/**
	 * Every op goes through the shared engine inherited from GioFlowServer, and a failing event
	 * surfaces as an RTDMException thrown from here.
	 */
	private static EventResponseType run(String op, DataType... data) {
		return DataJobs.gio(engine, op, data);
	}

	private static long count(EventResponseType response) {
		// The write ops report their affected-row count in the integer output n, so count turns a
		// response into that number.
		return reply(response, "n").getInt().getVal();
	}

	@Test
	void readsTheRowsTheWhereClauseSelectsOrThoseOfTheGivenSql() throws Exception {
		// With key 2 the read returns rows 2 and 3, and only membership is checked, so the rows
		// are compared as sets.
		EventResponseType read = run("read", integer("key", 2L), table("result", "id:Int,name:String"));
		assertEquals(Set.of("2,b", "3,c"), Set.copyOf(tableRows(reply(read, "result"))));

		// The result table is declared with no columns: the passthrough builds them from the
		// query, which the check on the second column's name qty confirms. The params table's
		// single row binds the ? to 1.
		EventResponseType passthrough = run("readsql", string("sql", "SELECT name, qty FROM " + ITEM + " WHERE id = ?"),
				table("params", "id:Int", new Object[] { 1L }), table("result", ""));
		assertEquals(List.of("a,1"), tableRows(reply(passthrough, "result")));
		assertEquals("qty", reply(passthrough, "result").getTable().getVal().getColumn().get(1).getName());
	}

	@Test
	void passthroughResultColumnsTakeTheTypeTheirSqlTypeMapsTo() throws Exception {
		// Both numeric casts map by scale: numeric(10,0) comes back as Int while numeric(4,2)
		// comes back as Float.
		DataType result = reply(run("readsql", string("sql", "SELECT 12::numeric(10,0) AS i, 1.5::numeric(4,2) AS d, 2.5::float8 AS f,"
				+ " true AS b, timestamp '2020-01-02 03:04:05' AS t, 'x'::text AS s"), table("result", "")), "result");
		List<String> types = new ArrayList<String>();
		for (TableColumnType column : result.getTable().getVal().getColumn()) {
			types.add(column.getType().value());
		}
		assertEquals(List.of("Int", "Float", "Float", "Boolean", "DateTime", "String"), types);
		// The timestamp is rendered in ISO form with milliseconds and a Z suffix.
		assertEquals(List.of("12,1.5,2.5,true,2020-01-02T03:04:05.000Z,x"), tableRows(result));
	}

	@Test
	void updatesTheSelectedRowsOrRunsTheGivenUpdate() throws Exception {
		assertEquals(1, count(run("update", integer("key", 2L), table("vals", "name:String", new Object[] { "z" }))));
		// The first update renamed row 2 to z, so this update matches by name z and sets qty 9 on
		// that same row, giving 2,z,9.
		assertEquals(1, count(run("updatesql", string("sql", "UPDATE " + ITEM + " SET qty = ? WHERE name = ?"),
				table("params", "qty:Int,name:String", new Object[] { 9L, "z" }))));
		assertEquals(List.of("1,a,1", "2,z,9", "3,c,3"), rows("SELECT id, name, qty FROM " + ITEM + " ORDER BY id"));
	}

	@Test
	void aPassthroughUpdateWithoutParameterTableIsRefused() {
		// With no params table the passthrough update is refused, and the message requires exactly
		// one parameter row.
		RTDMException noParams = assertThrows(RTDMException.class, () -> run("updatesql", string("sql", "UPDATE " + ITEM + " SET qty = 0")));
		assertTrue(messages(noParams).contains("1 and only 1 row"), messages(noParams));
	}

	@Test
	void insertsEveryRowOrRunsTheGivenInsert() throws Exception {
		// The second row's null name, and the qty absent from ins, are both stored as SQL null, as
		// the 5,null,null row shows.
		run("insert", table("ins", "id:Int,name:String", new Object[] { 4L, "d" }, new Object[] { 5L, null }));
		assertEquals(1, count(run("insertsql", string("sql", "INSERT INTO " + ITEM + " (id, qty) VALUES (?, ?)"),
				table("params", "id:Int,qty:Int", new Object[] { 6L, 6L }))));
		assertEquals(List.of("4,d,null", "5,null,null", "6,null,6"), rows("SELECT id, name, qty FROM " + ITEM + " WHERE id > 3 ORDER BY id"));
		// The rows-updated output is optional and, when mapped, gets the count of inserted rows.
		assertEquals(2, count(run("insertcount", table("ins", "id:Int", new Object[] { 7L }, new Object[] { 8L }))));
	}

	@Test
	void deletesTheSelectedRowsOrRunsTheGivenDelete() throws Exception {
		// Key 2 deletes row 2, then qty > 2 deletes row 3, leaving only id 1.
		assertEquals(1, count(run("delete", integer("key", 2L))));
		assertEquals(1, count(run("deletesql", string("sql", "DELETE FROM " + ITEM + " WHERE qty > ?"),
				table("params", "qty:Int", new Object[] { 2L }))));
		assertEquals(List.of("1"), rows("SELECT id FROM " + ITEM));
	}

	@Test
	void incrementsAndInsertsOrUpdatesOneRow() throws Exception {
		DataType name = table("vals", "name:String", new Object[] { "y" });
		DataType tenMore = table("incr", "qty:Int", new Object[] { 10L });
		// On row 1 the increment sets name y and adds 10 to qty 1, giving 11; the upsert below
		// adds 10 again, giving 21.
		assertEquals(1, count(run("increment", integer("key", 1L), name, tenMore)));
		// The row exists: the insert fails and the update runs.
		assertEquals(1, count(run("upsert", integer("key", 1L), name, tenMore, table("ins", "id:Int", new Object[] { 1L }))));
		// Key 7 is new, so the insert succeeds and n is 0; the new row still ends up with name y
		// and qty 10.
		assertEquals(0, count(run("upsert", integer("key", 7L), name, tenMore, table("ins", "id:Int", new Object[] { 7L }))));
		assertEquals(List.of("1,y,21", "7,y,10"), rows("SELECT id, name, qty FROM " + ITEM + " WHERE id IN (1, 7) ORDER BY id"));

		// An ins table with two rows is refused with the same one-row message as the passthrough
		// update.
		RTDMException twoRows = assertThrows(RTDMException.class, () -> run("upsert", integer("key", 8L), name, tenMore,
				table("ins", "id:Int", new Object[] { 8L }, new Object[] { 9L })));
		assertTrue(messages(twoRows).contains("1 and only 1 row"), messages(twoRows));
	}

	@Test
	void aValueTableLeftOutIsNotApplied() throws Exception {
		// Without vals the name b stays and qty goes 2 + 5 = 7; the upsert below, without incr,
		// renames row 3 but leaves qty 3.
		assertEquals(1, count(run("increment", integer("key", 2L), table("incr", "qty:Int", new Object[] { 5L }))));
		assertEquals(1, count(run("upsert", integer("key", 3L), table("vals", "name:String", new Object[] { "x" }))));
		assertEquals(List.of("2,b,7", "3,x,3"), rows("SELECT id, name, qty FROM " + ITEM + " WHERE id IN (2, 3) ORDER BY id"));
	}

	@Test
	void anUnknownTableOrAColumnTypeWithoutMappingFailsTheEvent() {
		// The tbl variable points the read at a table that does not exist, and the database error
		// naming it is carried into the exception.
		RTDMException unknown = assertThrows(RTDMException.class, () -> run("read", string("tbl", "nothing"), integer("key", 1L),
				table("result", "id:Int")));
		assertTrue(messages(unknown).contains("generalioexectest.nothing\" does not exist"), messages(unknown));

		// Selecting the time column fails while building the result table, even though params and
		// result are supplied.
		RTDMException time = assertThrows(RTDMException.class, () -> run("readsql", string("sql", "SELECT at FROM " + ITEM),
				table("params", ""), table("result", "")));
		assertTrue(messages(time).contains("Unsupported SQL type"), messages(time));
	}
}
