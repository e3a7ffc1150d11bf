/*
 * Stand-in for the JDBC-ODBC bridge driver sun.jdbc.odbc.JdbcOdbcDriver, which was part of the
 * JRE up to Java 7 and is served by no registry. Only the form the project uses is supported:
 * "jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ=<file>", handed on to UCanAccess, so
 * the .mdb file is really read and written (and created, in Access 2000 format, when missing).
 * As the Access driver does, it reads Jet's INTEGER in DDL as a 4-byte Long column.
 */
package sun.jdbc.odbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.ucanaccess.jdbc.UcanaccessDriver;

public class JdbcOdbcDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final UcanaccessDriver _ucanaccess = new UcanaccessDriver();

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith("jdbc:odbc:");
	}

	public Connection connect(String url, Properties info) throws SQLException {
		// not acceptsURL(url): a subclass narrows that to its own URLs, which it hands on rewritten
		if (url == null || !url.startsWith("jdbc:odbc:")) {
			return null;
		}
		String file = null;
		// the attributes are name=value pairs split by ';'
		String[] attrs = url.substring("jdbc:odbc:".length()).split(";");
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].trim().toUpperCase().startsWith("DBQ=")) {
				file = attrs[i].trim().substring(4).trim();
			}
		}
		if (file == null || file.length() == 0) {
			throw new SQLException("Only Access files given by DBQ=<file> can be opened: " + url);
		}
		Connection conn = _ucanaccess.connect("jdbc:ucanaccess://" + file + ";newDatabaseVersion=V2000", info);
		return (Connection) jetSizes(conn, Connection.class);
	}

	/** UCanAccess makes a 2-byte column of INTEGER, which is a 4-byte Long in Jet SQL. */
	private static final Pattern JET_INTEGER = Pattern.compile("\\bINTEGER\\b", Pattern.CASE_INSENSITIVE);

	/** Hands on each DDL text given to the object with Jet's sizes, also for the statements it makes. */
	private static Object jetSizes(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String) {
					String sql = ((String) args[0]).trim().toUpperCase();
					if (sql.startsWith("CREATE") || sql.startsWith("ALTER"))
						args[0] = JET_INTEGER.matcher((String) args[0]).replaceAll("LONG");
				}
				try {
					Object result = method.invoke(target, args);
					return method.getName().equals("createStatement") ? jetSizes(result, Statement.class) : result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 2;
	}

	public int getMinorVersion() {
		return 1;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("Not supported");
	}
}
