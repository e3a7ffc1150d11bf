/*
 * Exposes a connection pool as a JDBC DataSource. The constructor hands the factory to the
 * inherited pool through setFactory. getConnection then allocates an item from that pool, casts it
 * to JPooledConnection and returns the Connection it wraps. Pool failures are logged to
 * commons-logging and to the optional PrintWriter, then rethrown as SQLException. Login timeout
 * and log writer are only stored on the instance, and this class reads neither value for anything
 * except its own logging.
 */
package com.sylelix.sql;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.pool.AbstractPool;
import com.sylelix.pool.PoolException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;

/**
 * <code>JDataSource</code>是一个<code>DataSource</code>的实现。他同时支持JDBC Connection Pool
 * <p>
 * <code>JDataSource</code>是用户和Connection Pool交互的第一接口
 * <p>
 * 
 * @see DataSource
 */
public class JDataSource extends AbstractPool implements DataSource{
	/**
	 * Shared by every instance; getLog returns it.
	 */
	protected static Log LOG = LogFactory.getLog(JDataSource.class.getName());
	
	private String _name;

	private int _loginTimeout;

	/**
	 * Transient, so Java serialization skips it; while it is null, log writes nothing.
	 */
	private transient PrintWriter _logWriter;

	/**
	 * Creates a new instance of JDataSource
	 */
	public JDataSource(JPooledConnectionFactory factory, String name) {
		Assert.notNull(factory, "factory");
		setFactory(factory);
		_name = name;
		_loginTimeout = 0;
		_logWriter = null;
		getLog().info(getName() + " is create");
		// _logWriter was just set to null, so this call prints nothing when an instance is built.
		log(getName() + " is create");
	}

	public Log getLog() {
		return LOG;
	}

	public String getName() {
		// For example, name "main" gives "JDataSource[main]", and a null name gives
		// "JDataSource[null]".
		return "JDataSource["+_name+"]";
	}

	/**
	 * Allocates a pooled connection and returns its JDBC connection
	 * 
	 * @return The connection
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		try {
			// Assumes the factory's items implement JPooledConnection; a ClassCastException would
			// pass through, because only PoolException is caught.
			return ((JPooledConnection) allocate()).getConnection();
		} catch (PoolException e) {
			getLog().error(getName(), e);
			log(getName() + " failed to allocate a connection because of "+e.toString());
			// The message repeats e.toString(), so callers see the pool's reason in the
			// SQLException text.
			throw new SQLException(getName() + " failed to allocate a connection because of "+e.toString());
		}
	}

	public Connection getConnection(String username, String password)throws SQLException {
		// Always throws; connections come only from the pool's own factory settings.
		throw new SQLException("Unsupported method");
	}

	public int getLoginTimeout() {
		return _loginTimeout;
	}

	public PrintWriter getLogWriter() {
		return _logWriter;
	}

	public void setLoginTimeout(int seconds) {
		_loginTimeout = seconds;
	}

	public void setLogWriter(PrintWriter out) {
		_logWriter = out;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("Logs through commons-logging");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The only object ever returned is this instance.
		if (iface.isInstance(this)) { return iface.cast(this); }
		throw new SQLException(getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

	/**
	 * Writes a line only when a writer has been set through setLogWriter.
	 */
	protected void log(String msg) {
		if (getLogWriter() == null)
			return;
		getLogWriter().println(msg);
	}


}
