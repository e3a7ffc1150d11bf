/*
 * Wraps a single Connection, given at construction, in a minimal DataSource. Each getDataSource
 * call creates a new inner DataSourceImpl, but all of them return that same Connection object.
 * Credential-based getConnection and getParentLogger throw. The log writer and login timeout are
 * fixed at null and 0, and their setters do nothing.
 */
package com.sylelix.sql;

import com.sylelix.lang.Assert;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * <code>RuntimeDataSourceLocator</code>是<code>DataSourceLocator</code>的实现
 * <p>
 * 
 * @see DataSource
 */
public class RuntimeDataSourceLocator implements DataSourceLocator
{
    /**
     * Create new RuntimeDataSourceLocator initialized to use the database
     * access connection provided.
     *
     * @param conn the connection
     */
    public RuntimeDataSourceLocator( final Connection conn, final String databaseIdentifier )
    {
    	// Both values are required up front, so later getters never return null for them.
    	Assert.notNull(conn, "conn");
    	Assert.notNull(databaseIdentifier, "databaseIdentifier");
        _conn = conn;
        _databaseIdentifier = databaseIdentifier;
    }

    private Connection _conn;

    private String _databaseIdentifier;

    public DataSource getDataSource()
        throws ESQLException
    {
        // A new wrapper on every call, but the inner class reads the outer fields, so every
        // wrapper shares one _conn.
        return new DataSourceImpl();
    }

    public String getDatabaseIdentifier()
    {
        return _databaseIdentifier;
    }

    private class DataSourceImpl
        implements DataSource
    {
        public DataSourceImpl()
        {
        }

        public Connection getConnection()
            throws SQLException
        {
            // Returns the same instance each time with no pooling, so closing it closes it for
            // every later caller.
            return _conn;
        }

        public Connection getConnection( final String username, final String password )
            throws SQLException
        {
            // Always throws; only the wrapped connection is available.
            throw new SQLException( "Not supported" );
        }

        public PrintWriter getLogWriter()
            throws SQLException
        {
            return null;
        }

        public int getLoginTimeout()
            throws SQLException
        {
            return 0;
        }

        /**
         * Setters ignore their arguments, so the getters keep returning null and 0.
         */
        public void setLogWriter(PrintWriter out) throws SQLException {
		}

		public void setLoginTimeout(int seconds) throws SQLException {
		}

		public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			throw new SQLFeatureNotSupportedException("Not supported");
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			// Returns only this wrapper itself, never the underlying connection.
			if (iface.isInstance(this)) { return iface.cast(this); }
			throw new SQLException("Not a wrapper for " + iface.getName());
		}

		public boolean isWrapperFor(Class<?> iface) {
			return iface.isInstance(this);
		}
    }
}
