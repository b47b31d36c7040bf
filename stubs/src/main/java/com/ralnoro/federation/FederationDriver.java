// Stand-in for the maker's JDBC driver to the DS2 federation server, which can't be had. URL
// jdbc:fedstub://host:port names the data source the IOM workspace stand-in (com.ralnoro.iom.SAS.LanguageService)
// publishes PROC DS2 packages to. It runs no DS2: it accepts "{call PKG.METHOD(?, CAST(? AS type), ...)}" only for a
// package published there that declares METHOD with that many parameters, checks that OUT parameters are IN_OUT ones
// and that every parameter is set, and answers as a method whose body changes nothing: each IN_OUT parameter comes
// back as it was sent. "Select 1" (the pools' validation query) answers 1. Anything else is refused.
package com.ralnoro.federation;

import com.ralnoro.iom.SAS.LanguageService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FederationDriver implements Driver {
	public static final String PREFIX = "jdbc:fedstub://";

	private static final Pattern CALL = Pattern.compile("\\{\\s*call\\s+(\"[^\"]+\"|\\w+)\\.(\"[^\"]+\"|\\w+)\\s*\\((.*)\\)\\s*\\}",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern ARGUMENT = Pattern.compile("\\?|CAST\\s*\\(\\s*\\?\\s+AS\\s+[\\w() ]+\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern METHOD = Pattern.compile("method\\s+(\"[^\"]+\"|\\w+)\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static {
		try {
			java.sql.DriverManager.registerDriver(new FederationDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String dataSource = url.substring(PREFIX.length()).split("[/;?]", 2)[0];
		if (!dataSource.matches("[^:]+:\\d+")) {
			throw new SQLException("The URL names no federation server host:port: " + url, "08001");
		}
		return (Connection) proxy(Connection.class, new Session(dataSource));
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(FederationDriver.class.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			try {
				return handler.invoke(p, m, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static String undelimit(String name) {
		return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name;
	}

	/** The parameter list split at commas outside parentheses and quotes. */
	private static List<String> split(String list) {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		char quote = 0;
		StringBuilder current = new StringBuilder();
		for (char c : list.toCharArray()) {
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				parts.add(current.toString().trim());
				current.setLength(0);
				continue;
			}
			current.append(c);
		}
		if (!current.toString().isBlank()) {
			parts.add(current.toString().trim());
		}
		return parts;
	}

	/** One connection to a data source. */
	private static final class Session implements InvocationHandler {
		private final String _dataSource;
		private boolean _closed;
		private boolean _autoCommit = true;

		Session(String dataSource) {
			_dataSource = dataSource;
		}

		@Override
		public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
			switch (m.getName()) {
			case "close": _closed = true; return null;
			case "isClosed": return _closed;
			case "isValid": return !_closed;
			case "getAutoCommit": return _autoCommit;
			case "setAutoCommit": _autoCommit = (Boolean) args[0]; return null;
			case "commit": case "rollback": case "clearWarnings": case "setReadOnly": return null;
			case "isReadOnly": return false;
			case "getWarnings": return null;
			case "getTransactionIsolation": return Connection.TRANSACTION_NONE;
			case "toString": return "Connection to " + _dataSource;
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == args[0];
			case "unwrap": throw new SQLException("Not a wrapper");
			case "isWrapperFor": return false;
			default: break;
			}
			if (_closed) {
				throw new SQLException("Connection to " + _dataSource + " is closed", "08003");
			}
			if (m.getName().equals("prepareCall")) {
				return proxy(CallableStatement.class, new Call(this, (Connection) proxy, (String) args[0]));
			}
			if (m.getName().equals("createStatement") && (args == null || args.length == 0)) {
				return proxy(Statement.class, new Query((Connection) proxy));
			}
			throw new SQLFeatureNotSupportedException("The federation server stand-in does not support " + m.getName());
		}

		/** The declaration of PKG.METHOD with this many parameters: true for each IN_OUT one. */
		boolean[] declaration(String pkg, String method, int count) throws SQLException {
			String code = LanguageService.getPublishedPackages(_dataSource).get(pkg);
			if (code == null) {
				throw new SQLException("Package " + pkg + " does not exist on " + _dataSource + ".", "42S02");
			}
			for (String statement : code.split(";\n")) {
				Matcher header = METHOD.matcher(statement.trim());
				if (header.matches() && undelimit(header.group(1)).equalsIgnoreCase(method)) {
					List<String> parameters = split(header.group(2));
					if (parameters.size() == count) {
						boolean[] inOut = new boolean[count];
						for (int i = 0; i < count; i++) {
							inOut[i] = parameters.get(i).toLowerCase(Locale.ROOT).startsWith("in_out");
						}
						return inOut;
					}
				}
			}
			throw new SQLException("Package " + pkg + " has no method " + method + " with " + count + " parameters.", "42000");
		}
	}

	/** A prepared {call PKG.METHOD(...)}. */
	private static final class Call implements InvocationHandler {
		private final Session _session;
		private final Connection _connection;
		private final String _sql;
		private final String _package;
		private final String _method;
		private final boolean[] _inOut;
		private final Map<Integer, Object> _values = new HashMap<>();
		private final Map<Integer, Integer> _outTypes = new HashMap<>();
		private Map<Integer, Object> _results;
		private boolean _wasNull;
		private boolean _closed;

		Call(Session session, Connection connection, String sql) throws SQLException {
			Matcher call = CALL.matcher(sql.trim());
			if (!call.matches()) {
				throw new SQLException("Not a {call PACKAGE.METHOD(...)} statement: " + sql, "42000");
			}
			List<String> arguments = split(call.group(3));
			for (String argument : arguments) {
				if (!ARGUMENT.matcher(argument).matches()) {
					throw new SQLException("Only parameter markers are accepted as arguments: " + argument, "42000");
				}
			}
			_session = session;
			_connection = connection;
			_sql = sql;
			_package = undelimit(call.group(1));
			_method = undelimit(call.group(2));
			_inOut = session.declaration(_package, _method, arguments.size());
		}

		private int index(Object[] args) throws SQLException {
			if (!(args[0] instanceof Integer)) {
				throw new SQLFeatureNotSupportedException("Parameters are set by index only");
			}
			int i = (Integer) args[0];
			if (i < 1 || i > _inOut.length) {
				throw new SQLException("Parameter index " + i + " is out of range for " + _sql, "07009");
			}
			return i;
		}

		@Override
		public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
			String name = m.getName();
			switch (name) {
			case "close": _closed = true; return null;
			case "isClosed": return _closed;
			case "getConnection": return _connection;
			case "clearParameters": _values.clear(); return null;
			case "clearWarnings": case "clearBatch": case "setQueryTimeout": case "setFetchSize": case "setMaxRows":
				return null;
			case "getWarnings": return null;
			case "toString": return _sql;
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == args[0];
			case "unwrap": throw new SQLException("Not a wrapper");
			case "isWrapperFor": return false;
			case "wasNull": return _wasNull;
			default: break;
			}
			if (_closed) {
				throw new SQLException("Statement is closed", "HY010");
			}
			if (name.equals("registerOutParameter")) {
				int i = index(args);
				if (!_inOut[i - 1]) {
					throw new SQLException("Parameter " + i + " of " + _sql + " is not an IN_OUT parameter", "HY105");
				}
				_outTypes.put(i, (Integer) args[1]);
				return null;
			}
			if (name.equals("setNull")) {
				_values.put(index(args), null);
				return null;
			}
			if (name.startsWith("set") && args != null && args.length == 2) {
				_values.put(index(args), args[1]);
				return null;
			}
			if (name.equals("execute") && args == null) {
				// the package may have been dropped since the statement was prepared
				_session.declaration(_package, _method, _inOut.length);
				for (int i = 1; i <= _inOut.length; i++) {
					if (!_values.containsKey(i)) {
						throw new SQLException("Parameter " + i + " of " + _sql + " is not set", "07002");
					}
				}
				_results = new HashMap<>();
				for (Map.Entry<Integer, Integer> out : _outTypes.entrySet()) {
					_results.put(out.getKey(), convert(_values.get(out.getKey()), out.getValue()));
				}
				return false;
			}
			if (name.startsWith("get") && args != null && args.length == 1) {
				int i = index(args);
				if (_results == null || !_results.containsKey(i)) {
					throw new SQLException("Parameter " + i + " of " + _sql + " is no executed OUT parameter", "HY010");
				}
				Object value = _results.get(i);
				_wasNull = value == null;
				return name.equals("getObject") || value == null && !m.getReturnType().isPrimitive() ? value
						: convert(value, name.equals("getString") ? Types.VARCHAR : name.equals("getDouble") ? Types.DOUBLE
								: name.equals("getInt") ? Types.INTEGER : Types.BIGINT);
			}
			throw new SQLFeatureNotSupportedException("The federation server stand-in does not support " + name);
		}

		/** The value as the registered SQL type returns it; null stays null. */
		private static Object convert(Object value, int type) throws SQLException {
			if (value == null) {
				return null;
			}
			switch (type) {
			case Types.BIGINT: return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
			case Types.INTEGER: return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
			case Types.DOUBLE: return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
			case Types.VARCHAR: return value.toString();
			default: throw new SQLException("Unsupported OUT parameter type " + type, "HY004");
			}
		}
	}

	/** A plain statement: only the validation query "Select 1". */
	private static final class Query implements InvocationHandler {
		private final Connection _connection;
		private boolean _closed;

		Query(Connection connection) {
			_connection = connection;
		}

		@Override
		public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
			switch (m.getName()) {
			case "close": _closed = true; return null;
			case "isClosed": return _closed;
			case "getConnection": return _connection;
			case "setQueryTimeout": return null;
			case "execute": case "executeQuery":
				if (!((String) args[0]).trim().equalsIgnoreCase("select 1")) {
					throw new SQLException("The federation server stand-in runs no SQL but Select 1: " + args[0], "42000");
				}
				ResultSet one = (ResultSet) proxy(ResultSet.class, new One());
				return m.getName().equals("execute") ? (Object) true : one;
			default:
				throw new SQLFeatureNotSupportedException("The federation server stand-in does not support " + m.getName());
			}
		}
	}

	/** The one row, one column result of Select 1. */
	private static final class One implements InvocationHandler {
		private int _row;

		@Override
		public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws SQLException {
			switch (m.getName()) {
			case "next": return ++_row == 1;
			case "getInt": return 1;
			case "getLong": return 1L;
			case "getObject": return 1;
			case "wasNull": case "isClosed": return false;
			case "close": return null;
			default: throw new SQLFeatureNotSupportedException("The federation server stand-in does not support " + m.getName());
			}
		}
	}
}
