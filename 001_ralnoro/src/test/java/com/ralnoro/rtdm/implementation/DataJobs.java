package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.HeaderType;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.Table;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.analytics.ph.common.jaxb.TableDataType;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.EngineConnector;
import com.ralnoro.rtdm.server.EngineServer;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.web.HttpRequestHandler;

/**
 * What the data-job tests share: the engine server started over the artifacts of
 * src/test/resources/datajobs, event data, and plain SQL on the local PostgreSQL.
 */
public final class DataJobs {
	/**
	 * Local PostgreSQL on the default port. connect() sets only the user postgres and no password.
	 */
	public static final String PG = "jdbc:postgresql://127.0.0.1:5432/test";
	private static final ObjectFactory JAXB = new ObjectFactory();

	private DataJobs() {
	}

	public static Connection connect() throws SQLException {
		Properties props = new Properties();
		props.setProperty("user", "postgres");
		return DriverManager.getConnection(PG, props);
	}

	/** Recreates the schema, then runs the statements. */
	public static void schema(String schema, String... statements) throws SQLException {
		// The drop comes first, so a rerun starts with an empty schema. The name is concatenated
		// unquoted, so it must be a plain SQL identifier.
		List<String> all = new ArrayList<String>(List.of("DROP SCHEMA IF EXISTS " + schema + " CASCADE", "CREATE SCHEMA " + schema));
		all.addAll(List.of(statements));
		sql(all.toArray(new String[0]));
	}

	public static void sql(String... statements) throws SQLException {
		// All statements run on one connection, which auto-commits by default. The first statement
		// that fails throws, the ones after it never run, and the ones before it stay applied.
		try (Connection c = connect(); Statement s = c.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	/** The rows of a query, each as a comma-joined string. */
	public static List<String> rows(String query) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				List<String> cells = new ArrayList<String>();
				// JDBC columns are numbered from 1. A SQL NULL cell is joined as the text "null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					cells.add(rs.getString(i));
				}
				rows.add(String.join(",", cells));
			}
		}
		return rows;
	}

	/**
	 * Starts the engine server on port 0 in the given mode, over a settings file and an artifact
	 * folder written under dir from the named files of src/test/resources/datajobs (and
	 * ActivityResource, which the engine reads at start); the resource
	 * pools look for refresh commands every second.
	 */
	public static EngineServer server(Path dir, String mode, String... artifacts) throws Exception {
		Path folder = Files.createDirectories(dir.resolve("artifacts"));
		List<String> all = new ArrayList<String>(List.of(artifacts));
		// ActivityResource is always copied. If a caller also names it, the second copy throws
		// because the target already exists.
		all.add("ActivityResource");
		for (String artifact : all) {
			Files.copy(Path.of("src/test/resources/datajobs", artifact + ".xml"), folder.resolve(artifact + ".xml"));
		}
		Path settings = dir.resolve("engine.properties");
		// Port 0 lets the system pick a free port. The platform repository store lives under dir,
		// so each server starts on its own store.
		Files.writeString(settings, "server.port=0\nengine.mode=" + mode + "\nengine.repository=DataJobs\nengine.artifacts=" + folder
				+ "\nengine.resourcePoolSyncSeconds=1\nplatform.repository.folder=" + dir.resolve("store") + "\nplatform.user=tester\n");
		EngineServer server = new EngineServer(EngineServer.loadSettings(settings.toString()));
		server.start();
		return server;
	}

	/** The server's EngineAdmin, reached over HTTP as EngineConnector reaches it. */
	public static EngineAdmin admin(EngineServer server) throws Exception {
		return new EngineConnector(server.getUrl() + "/RDM/Event", null, 5000, 5000).getObject();
	}

	/** The engine of the server's context, the one behind the licence gate. */
	public static Engine engine(EngineServer server) {
		return server.getContext().getBean("engine", Engine.class);
	}

	/** Serves the handler at /path on 127.0.0.1, on a port of the system's choosing. */
	public static Tomcat serve(String path, HttpRequestHandler handler) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("datajobs").toString());
		// Port 0 here too. Setting the address binds the connector to loopback only.
		tomcat.getConnector().setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// With the empty context path, the servlet is reached at the given path as it stands.
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "handler", new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				handler.handleRequest(req, resp);
			}
		});
		context.addServletMappingDecoded(path, "handler");
		tomcat.start();
		return tomcat;
	}

	/**
	 * Runs event Gio of flow GioFlow: the General I/O method op on library GioLib, table item
	 * unless the data name another, the request variables not given left null.
	 */
	public static EventResponseType gio(Engine engine, String op, DataType... data) {
		List<DataType> all = new ArrayList<DataType>(List.of(data));
		all.add(string("op", op));
		all.add(string("lib", "GioLib"));
		// These defaults are added only for names the caller did not pass, so a caller's value
		// always wins. sql and key are null values, and the tables carry no value.
		List<DataType> unset = List.of(string("tbl", "item"), string("sql", null), integer("key", null), nullTable("vals"),
				nullTable("incr"), nullTable("ins"), nullTable("params"), nullTable("result"));
		for (DataType d : unset) {
			if (all.stream().noneMatch(given -> given.getName().equals(d.getName()))) {
				all.add(d);
			}
		}
		return engine.execute(event("Gio", all.toArray(new DataType[0])));
	}

	public static EventType event(String name, DataType... data) {
		EventType event = JAXB.createEventType();
		HeaderType header = JAXB.createHeaderType();
		// Every event of the same name gets the same identity, name plus "-1".
		header.setIdentity(name + "-1");
		header.setClientTimeZoneID("UTC");
		event.setHeader(header);
		event.setName(name);
		event.setBody(JAXB.createBody());
		event.getBody().getData().addAll(List.of(data));
		return event;
	}

	private static DataType named(String name) {
		DataType data = JAXB.createDataType();
		data.setName(name);
		return data;
	}

	public static DataType string(String name, String value) {
		DataType data = named(name);
		data.setString(JAXB.createString());
		data.getString().setVal(value);
		return data;
	}

	public static DataType integer(String name, Long value) {
		DataType data = named(name);
		data.setInt(JAXB.createInt());
		data.getInt().setVal(value);
		return data;
	}

	/**
	 * A table of String and Int columns given as "name:String,qty:Int" with rows of String and
	 * Long cells (null for a missing value).
	 */
	public static DataType table(String name, String columns, Object[]... rows) {
		TableType table = new TableType();
		List<DataTypes> types = new ArrayList<DataTypes>();
		// An empty column string gives a table with no columns. Any row cell would then find no
		// type and throw.
		if (!columns.isEmpty()) {
			for (String column : columns.split(",")) {
				String[] nameType = column.split(":");
				TableColumnType col = new TableColumnType();
				col.setName(nameType[0]);
				// The type text must match the XML value of a DataTypes constant, for example
				// "String" or "Int".
				col.setType(DataTypes.fromValue(nameType[1]));
				table.getColumn().add(col);
				types.add(col.getType());
			}
		}
		for (Object[] row : rows) {
			TableRowType r = new TableRowType();
			for (int i = 0; i < row.length; i++) {
				TableDataType cell = new TableDataType();
				// A cell's type comes from the column at the same position. A row must not have
				// more cells than there are columns. INT cells must be Long or null, and every
				// other type is filled as a String.
				if (types.get(i) == DataTypes.INT) {
					Int v = JAXB.createInt();
					v.setVal((Long) row[i]);
					cell.setInt(v);
				} else {
					cell.setString(JAXB.createString());
					cell.getString().setVal((String) row[i]);
				}
				r.getCol().add(cell);
			}
			table.getRow().add(r);
		}
		DataType data = named(name);
		data.setTable(new Table());
		data.getTable().setVal(table);
		return data;
	}

	public static DataType nullTable(String name) {
		DataType data = named(name);
		// The Table is set but its value is not, which is how a null table is sent rather than an
		// empty one.
		data.setTable(new Table());
		return data;
	}

	/** The messages of an exception and its causes. */
	public static String messages(Throwable t) {
		StringBuilder all = new StringBuilder();
		for (; t != null; t = t.getCause()) {
			// An exception without a message adds the line "null". The loop ends at the first null
			// cause.
			all.append(t.getMessage()).append('\n');
		}
		return all.toString();
	}

	public static DataType reply(EventResponseType response, String name) {
		// The first data item with the name is returned. If none matches, orElseThrow throws
		// NoSuchElementException.
		return response.getBody().getData().stream().filter(d -> name.equals(d.getName())).findFirst().orElseThrow();
	}

	/** The rows of a reply table, each as a comma-joined string of its cells. */
	public static List<String> tableRows(DataType data) {
		List<String> rows = new ArrayList<String>();
		for (TableRowType row : data.getTable().getVal().getRow()) {
			List<String> cells = new ArrayList<String>();
			for (TableDataType cell : row.getCol()) {
				// Cells are checked in the order Int, Float, String, DateTime. A cell with none of
				// these set is read as Boolean.
				cells.add(cell.isSetInt() ? String.valueOf(cell.getInt().getVal())
						: cell.isSetFloat() ? String.valueOf(cell.getFloat().getVal())
						: cell.isSetString() ? cell.getString().getVal()
						: cell.isSetDateTime() ? String.valueOf(cell.getDateTime().getVal()) : String.valueOf(cell.getBoolean().isVal()));
			}
			rows.add(String.join(",", cells));
		}
		return rows;
	}
}
