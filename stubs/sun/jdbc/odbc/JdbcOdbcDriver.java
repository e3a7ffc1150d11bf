/*
 * Stand-in for the JDBC-ODBC bridge driver sun.jdbc.odbc.JdbcOdbcDriver, which was part of the
 * JRE up to Java 7 and is served by no registry. Only the form the project uses is supported:
 * "jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ=<file>", handed on to UCanAccess, so
 * the .mdb file is really read and written (and created, in Access 2000 format, when missing).
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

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
		return _ucanaccess.connect("jdbc:ucanaccess://" + file + ";newDatabaseVersion=V2000", info);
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
