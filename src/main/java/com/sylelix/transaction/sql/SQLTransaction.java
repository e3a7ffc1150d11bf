package com.sylelix.transaction.sql;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.sql.DataSourceLocator;
import com.sylelix.sql.ESQLException;
import com.sylelix.transaction.Transaction;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

/**
 * Transaction on one connection of the data source the locator finds. The connection is taken on
 * the first getConnection or begin and kept until close, so every statement of a manager runs on
 * it. Outside begin/commit the connection is in auto-commit mode.
 */
public class SQLTransaction implements Transaction {

	private static final Log LOG = LogFactory.getLog(SQLTransaction.class.getName());

	private DataSourceLocator _dslocator;
	private Connection _conn;
	private boolean _active;

	public SQLTransaction(DataSourceLocator dslocator) {
		Assert.notNull(dslocator, "dslocator");
		_dslocator = dslocator;
	}

	/**
	 * Returns the connection of this transaction, taking it from the data source on first use.
	 */
	public Connection getConnection() throws ESQLException {
		if (_conn == null) {
			try {
				_conn = _dslocator.getDataSource().getConnection();
				_conn.setAutoCommit(true);
			} catch (SQLException e) {
				ESQLException x = new ESQLException(e);
				x.context().add("database", _dslocator.getDatabaseIdentifier());
				throw x;
			}
		}
		return _conn;
	}

	public void begin() throws ESQLException {
		if (_active)
			throw new ESQLException("Transaction already begun");
		try {
			getConnection().setAutoCommit(false);
		} catch (SQLException e) {
			throw new ESQLException(e);
		}
		_active = true;
	}

	public void commit() throws ESQLException {
		if (!_active)
			throw new ESQLException("Transaction not begun");
		try {
			_conn.commit();
			_active = false;
			_conn.setAutoCommit(true);
		} catch (SQLException e) {
			throw new ESQLException(e);
		}
	}

	public void rollback() throws ESQLException {
		if (!_active)
			throw new ESQLException("Transaction not begun");
		try {
			_conn.rollback();
			_conn.setAutoCommit(true);
		} catch (SQLException e) {
			throw new ESQLException(e);
		} finally {
			_active = false;
		}
	}

	/**
	 * This transaction always commits and rolls back its own connection: no container takes part
	 * in it, so the manager closes it.
	 */
	public boolean isContainerManaged() {
		return false;
	}

	/**
	 * Rolls back work still pending, then gives the connection back to the data source.
	 */
	public void close() {
		if (_conn == null)
			return;
		try {
			if (_active)
				_conn.rollback();
			_conn.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.warn("Rollback on close", e);
		} finally {
			_active = false;
			try {
				_conn.close();
			} catch (SQLException e) {
				LOG.warn("Close connection", e);
			}
			_conn = null;
		}
	}
}
