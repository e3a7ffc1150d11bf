/*
 * Wraps one JDBC PreparedStatement and the ResultSet it produces, giving typed parameter setters,
 * typed column getters, cursor movement and mapping between bean properties and consecutive
 * parameters or columns. The expected order is init() to prepare the SQL, the set methods to bind
 * parameters, executeQuery() to run it, then next() or the cursor methods with the get methods,
 * getBean() or getBeans() to read rows. _statement, _resultSet, _sql, _recordsCount and
 * _forwardOnly are the state every method shares. Failure paths call the inherited close() and
 * throw an ESQLException whose context records the SQL and the arguments involved. A class-wide
 * counter guarded by LOCK gives each instance an id that labels the warnings logicalClose()
 * writes.
 */
package com.sylelix.sql;

import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.commons.logging.Log;

public class SQLQuery extends SQLPoolableOperator {
	/**
	 * Message for any result-set operation attempted while _resultSet is null: before
	 * executeQuery(), after init() or after logicalClose().
	 */
	private static String MSG_NO_QUERY = "Invalid state,you have not called execute() or executeQuery()";
	/**
	 * Assigned once by the static initializer below and shared by all instances through getLog().
	 */
	protected static Log LOG = null;
	/**
	 * Guards COUNTER so that constructors running on different threads never receive the same id.
	 */
	protected static Object LOCK = new Object();
	protected static int COUNTER = 0;
	/**
	 * Built as "#" followed by the counter value; the first instance created gets "#0", the third
	 * gets "#2".
	 */
	private String _id = null;
	/**
	 * Null until init() succeeds and again after logicalClose(). The set methods call it without a
	 * null check, so init() must come first.
	 */
	private PreparedStatement _statement = null;
	/**
	 * Null until executeQuery() runs. Every getter and cursor method tests it and reports
	 * MSG_NO_QUERY instead of calling the driver.
	 */
	private ResultSet _resultSet = null;
	private String _sql = null;
	/**
	 * Row count found by executeQuery(); -1 means unknown, which is the value before execution and
	 * for forward-only queries.
	 */
	private int _recordsCount = -1;
	/**
	 * Selects the statement type in init() and decides whether executeQuery() counts the rows.
	 */
	private boolean _forwardOnly = false;

	public SQLQuery() {
		synchronized (LOCK) {
			// COUNTER++ is a post-increment, so the id uses the value from before the increment.
			_id = new StringBuffer("#").append(COUNTER++).toString();
		}
	}

	public Log getLog() {
		return LOG;
	}

	public String getId() {
		return _id;
	}

	/**
	 * Returns the SQL accepted by the last successful init(), or null before it. Every error path
	 * adds it to the exception context under "sql".
	 */
	protected Serializable sql() {
		return _sql;
	}

	/**
	 * Closes any previous result set and statement, then prepares the new SQL. With forwardOnly
	 * true, the one-argument prepareStatement gives the JDBC default forward-only, read-only type.
	 * With false, the statement is scroll-insensitive and read-only, which lets executeQuery()
	 * jump to the last row and back to count rows. The fields change only after preparation
	 * succeeds.
	 */
	public void init(Connection connection, String sql, boolean forwardOnly)
			throws ESQLException {
		try {
			// The old result set is closed before its statement. Either call can throw, and the
			// catch below then closes the whole query.
			if (_resultSet != null) _resultSet.close();
			if (_statement != null) _statement.close();
			if (forwardOnly)
				_statement = connection.prepareStatement(sql);
			else
				_statement = connection.prepareStatement(sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			// _sql still holds the previous SQL at this point, so the context takes the sql
			// argument instead of sql().
			e.context().add("sql", sql);
			throw e;
		}
		_sql = sql;
		// The old result set is already closed. Clearing the field makes the getters report
		// MSG_NO_QUERY until executeQuery() runs again.
		_resultSet = null;
		_recordsCount = -1;
		_forwardOnly = forwardOnly;
	}

	/**
	 * Releases the result set and then the statement. A failing close is logged as a warning under
	 * this query's id and does not stop the remaining steps. Afterwards a set method hits a null
	 * _statement, and its catch turns the NullPointerException into an ESQLException. The same
	 * flag is passed on to the superclass.
	 */
	protected void logicalClose(boolean isInitiative) {
		if (_resultSet != null) {
			try {
				_resultSet.close();
			} catch (Throwable t) {
				getLog().warn(getId(), t);
			}
			// Cleared even if close() threw, so a later call never closes the same result set
			// twice.
			_resultSet = null;
		}
		if (_statement != null) {
			try {
				_statement.close();
			} catch (Throwable t) {
				getLog().warn(getId(), t);
			}
			_statement = null;
		}
		super.logicalClose(isInitiative);
	}

	/**
	 * Each set method binds one value at a 1-based parameter index, as JDBC numbers parameters. On
	 * any failure it closes the query and throws an ESQLException whose context holds the sql,
	 * position and value. The primitive, String, date/time and BigDecimal setters that follow use
	 * the same pattern.
	 */
	public void setBoolean(int position, boolean value) throws ESQLException {
		try {
			_statement.setBoolean(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setByte(int position, byte value) throws ESQLException {
		try {
			_statement.setByte(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setBytes(int position, byte[] value) throws ESQLException {
		try {
			_statement.setBytes(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setShort(int position, short value) throws ESQLException {
		try {
			_statement.setShort(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setInt(int position, int value) throws ESQLException {
		try {
			_statement.setInt(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setLong(int position, long value) throws ESQLException {
		try {
			_statement.setLong(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setFloat(int position, float value) throws ESQLException {
		try {
			_statement.setFloat(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setDouble(int position, double value) throws ESQLException {
		try {
			_statement.setDouble(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setString(int position, String value) throws ESQLException {
		try {
			_statement.setString(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setDate(int position, Date value) throws ESQLException {
		try {
			_statement.setDate(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setTime(int position, Time value) throws ESQLException {
		try {
			_statement.setTime(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setTimestamp(int position, Timestamp value)
			throws ESQLException {
		try {
			_statement.setTimestamp(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	public void setBigDecimal(int position, java.math.BigDecimal value)
			throws ESQLException {
		try {
			_statement.setBigDecimal(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("value", value);
			throw e;
		}
	}

	/**
	 * The Blob itself is not put into the exception context, only sql and position. setClob and
	 * setArray do the same.
	 */
	public void setBlob(int position, Blob value) throws ESQLException {
		try {
			_statement.setBlob(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public void setClob(int position, Clob value) throws ESQLException {
		try {
			_statement.setClob(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public void setArray(int position, Array value) throws ESQLException {
		try {
			_statement.setArray(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	/**
	 * For the stream setters the context records the declared length instead of the stream.
	 */
	public void setBinaryStream(int position, java.io.InputStream value,
			int length) throws ESQLException {
		try {
			_statement.setBinaryStream(position, value, length);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("length", length);
			throw e;
		}
	}

	public void setCharacterStream(int position, java.io.Reader value,
			int length) throws ESQLException {
		try {
			_statement.setCharacterStream(position, value, length);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("length", length);
			throw e;
		}
	}

	public void setAsciiStream(int position, java.io.InputStream value,
			int length) throws ESQLException {
		try {
			_statement.setAsciiStream(position, value, length);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("length", length);
			throw e;
		}
	}

	/**
	 * The value is added to the context only when it is Serializable. A non-serializable argument
	 * is left out instead of being cast.
	 */
	public void setObject(int position, Object value) throws ESQLException {
		try {
			_statement.setObject(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			if (value instanceof Serializable)
				e.context().add("value", (Serializable) value);
			throw e;
		}
	}

	public void setRef(int position, Ref value) throws ESQLException {
		try {
			_statement.setRef(position, value);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			if (value instanceof Serializable)
				e.context().add("value", (Serializable) value);
			throw e;
		}
	}

	/**
	 * sqlType is a java.sql.Types code telling the driver the type of the NULL being bound.
	 */
	public void setNull(int position, int sqlType) throws ESQLException {
		try {
			_statement.setNull(position, sqlType);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			e.context().add("sqlType", sqlType);
			throw e;
		}
	}

	/**
	 * Binds the named bean properties to consecutive parameters, with props[i] going to index
	 * start + i. With start 1 and props {"name", "age"}, name binds to 1 and age to 2. Non-null
	 * values go through setObject(). Null values go through setNull(), using the SQL type that
	 * SQLTypeUtil resolves from the connection and the property's type name. An empty props array
	 * binds nothing.
	 */
	public void setBean(Object bean, int start, String[] props)
			throws ESQLException {
		// The argument checks also close the query before throwing, like a driver failure would.
		if (bean == null) {
			close();
			ESQLException e = new ESQLException(
					" Parameter bean must not be null", null);
			e.context().add("sql", sql());
			throw e;
		}
		if (props == null) {
			close();
			ESQLException e = new ESQLException(
					" Parameter props must not be null", null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			BeanClass bc = null;
			// A SelfDescribed bean supplies its own property metadata. Other beans are looked up
			// by class name.
			if (bean instanceof SelfDescribed) {
				bc = ((SelfDescribed) bean).introspect();
			} else {
				bc = BeanClassUtil.getBeanClass(bean.getClass().getName());
			}
			for (int i = 0; i < props.length; i++) {
				Property p = bc.get(props[i]);
				// An unknown property name raises a plain Exception. The Throwable branch below
				// catches it, closes the query and wraps it.
				if (p == null)
					throw new Exception(new StringBuffer("Property ").append(
							props[i]).append(" had not been defined in ")
							.append(bean.getClass()).toString());
				Object o = p.read(bean);
				if (o != null) {
					setObject(start + i, o);
				} else {
					// null values need the SQL type of the property
					setNull(start + i, SQLTypeUtil.getType(_statement
							.getConnection(), p.getType().getQulifiedName()));
				}
			}
		} catch (ESQLException e) {
			// Failures from setObject() or setNull() have already closed the query and recorded
			// sql and position. This branch only wraps them and adds start and props.
			ESQLException se = new ESQLException(e);
			se.context().add("start", start);
			se.context().add("props", props);
			throw se;
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("start", start);
			e.context().add("props", props);
			throw e;
		}
	}

	/**
	 * Clears every bound parameter so the prepared statement can be rebound and executed again.
	 */
	public void clearParameters() throws ESQLException {
		try {
			_statement.clearParameters();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}

	}

	public int getFetchSize() throws ESQLException {
		try {
			return _statement.getFetchSize();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	/**
	 * Passes a row-fetch hint to the driver; failures are wrapped like the other statement calls.
	 */
	public void setFetchSize(int size) throws ESQLException {
		try {
			_statement.setFetchSize(size);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("size", size);
			throw e;
		}
	}

	/**
	 * Always returns true when executeQuery() succeeds. The row count is discarded.
	 */
	public boolean execute() throws ESQLException {
		executeQuery();
		return true;
	}

	/**
	 * Runs the prepared statement and returns _recordsCount. For scrollable queries the count
	 * comes from moving to the last row and reading its number. Three rows: next() succeeds,
	 * last() lands on row 3, getRow() gives 3. No rows: next() fails and getRow() gives 0, because
	 * JDBC reports 0 when there is no current row. Forward-only queries return the -1 that init()
	 * set.
	 */
	public int executeQuery() throws ESQLException {
		try {
			// A result set left from an earlier execution is closed before the statement runs
			// again.
			if (_resultSet != null) {
				_resultSet.close();
				_resultSet = null;
			}
			_resultSet = _statement.executeQuery();
			if (!_forwardOnly) {
				// count the rows by moving to the last one, then rewind
				if (_resultSet.next())
					_resultSet.last();
				_recordsCount = _resultSet.getRow();
				// Rewinds so callers can start reading with next() as they would after a fresh
				// query.
				_resultSet.beforeFirst();
			}
			return _recordsCount;
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	/**
	 * Describes the columns of the current result set. It needs executeQuery() to have run, like
	 * every read below.
	 */
	public ResultSetMetaData getMetaData() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getMetaData();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	/**
	 * Each get method reads the column at a 1-based index from the current row. With no result set
	 * it closes the query and throws MSG_NO_QUERY. On a driver failure it closes the query and
	 * adds sql and position to the context. The typed getters that follow use the same pattern.
	 */
	public boolean getBoolean(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getBoolean(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public byte getByte(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getByte(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public byte[] getBytes(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getBytes(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public short getShort(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getShort(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public int getInt(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getInt(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public long getLong(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getLong(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public float getFloat(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getFloat(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public double getDouble(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getDouble(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public String getString(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getString(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public java.math.BigDecimal getBigDecimal(int position)
			throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getBigDecimal(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public Date getDate(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getDate(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public Time getTime(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getTime(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public Timestamp getTimestamp(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getTimestamp(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public Blob getBlob(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getBlob(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public Clob getClob(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getClob(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public Array getArray(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getArray(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public InputStream getBinaryStream(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getBinaryStream(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public Reader getCharacterStream(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getCharacterStream(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public InputStream getAsciiStream(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getAsciiStream(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	/**
	 * The Java type returned is the driver's mapping for the column. getBean() relies on this to
	 * detect Blob and Clob values.
	 */
	public Object getObject(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getObject(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public Ref getRef(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.getRef(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	/**
	 * Tells whether the column most recently read by a get method was SQL NULL, which matters
	 * after primitive getters that return 0 or false for NULL.
	 */
	public boolean wasNull() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.wasNull();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	/**
	 * Class handles resolved on first use and then reused by the static initializer and getBean().
	 */
	private static Class sqlQueryClass = null;
	private static Class cachedBlobClass = null;
	private static Class cachedClobClass = null;

	static {
		// Static initializers run in textual order, so sqlQueryClass is still null here and the
		// class is loaded by name. The logger is then created under that class name.
		Class clazz = sqlQueryClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.sylelix.sql.SQLQuery");
			} catch (ClassNotFoundException e) {
				// A missing class becomes a NoClassDefFoundError, which fails class initialization
				// instead of being caught by callers.
				throw new NoClassDefFoundError(e.getMessage());
			}
			sqlQueryClass = clazz;
		}
		LOG = LogFactory.getLog(clazz.getName());
	}

	/**
	 * Copies columns of the current row into bean properties, reading column start + i into
	 * property props[i]. When a column holds a Blob or Clob and the property's declared type name
	 * is that of CachedBlob or CachedClob, the value is wrapped in a new CachedBlob or CachedClob
	 * before it is written. Any other value, including null, is written unchanged. The cursor must
	 * already be on a row.
	 */
	public void getBean(Object bean, int start, String[] props)
			throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		if (bean == null) {
			close();
			ESQLException e = new ESQLException(
					" Parameter bean must not be null", null);
			e.context().add("sql", sql());
			throw e;
		}
		if (props == null) {
			close();
			ESQLException e = new ESQLException(
					" Parameter props must not be null", null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			BeanClass bc = null;
			if (bean instanceof SelfDescribed) {
				bc = ((SelfDescribed) bean).introspect();
			} else {
				bc = BeanClassUtil.getBeanClass(bean.getClass().getName());
			}
			for (int i = 0; i < props.length; i++) {
				Property p = bc.get(props[i]);
				if (p == null)
					throw new Exception(new StringBuffer("Property ").append(
							props[i]).append(" had not been defined in ")
							.append(bean.getClass()).toString());
				// getObject() closes the query on failure and records the column position. The
				// ESQLException branch below then wraps it and adds start and props.
				Object o = getObject(start + i);
				// LOBs are copied when the property expects a cached variant
				if (o instanceof Blob) {
					// The class is resolved once and cached in a static field. Matching is done by
					// comparing the qualified name strings.
					Class clazz = cachedBlobClass;
					if (clazz == null) {
						try {
							clazz = Class.forName("com.sylelix.sql.CachedBlob");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						cachedBlobClass = clazz;
					}
					if (clazz.getName().equals(
							p.getType().getQulifiedName())) {
						p.write(bean, new CachedBlob((Blob) o));
						// Skips the plain write below, so the property receives the wrapper and
						// not the driver's Blob.
						continue;
					}
				}
				if (o instanceof Clob) {
					Class clazz = cachedClobClass;
					if (clazz == null) {
						try {
							clazz = Class.forName("com.sylelix.sql.CachedClob");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						cachedClobClass = clazz;
					}
					if (clazz.getName().equals(
							p.getType().getQulifiedName())) {
						p.write(bean, new CachedClob((Clob) o));
						continue;
					}
				}
				// Reached for every value that was not wrapped, including Blob or Clob values
				// whose property type is not the cached variant.
				p.write(bean, o);
			}
		} catch (ESQLException e) {
			ESQLException se = new ESQLException(e);
			se.context().add("start", start);
			se.context().add("props", props);
			throw se;
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("start", start);
			e.context().add("props", props);
			throw e;
		}
	}

	/**
	 * Reads every remaining row from the current cursor position. For each row it creates an
	 * instance through the bean class found by className and fills it with getBean(). After
	 * executeQuery() the cursor sits before the first row, so an untouched query yields all rows,
	 * and the cursor ends after the last row. Returns null instead of an empty array when no rows
	 * remain.
	 */
	public Object[] getBeans(String className, int start, String[] props)
			throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		if (className == null) {
			close();
			ESQLException e = new ESQLException(
					"Parameter className must not be null", null);
			e.context().add("sql", sql());
			throw e;
		}
		if (props == null) {
			close();
			ESQLException e = new ESQLException(
					" Parameter props must not be null", null);
			e.context().add("sql", sql());
			throw e;
		}
		int i = 0;
		ArrayList list = new ArrayList();
		try {
			// next() closes the query and throws if there is no result set. The list stays empty
			// only when the rows are exhausted.
			while (next()) {
				Object bean = BeanClassUtil.getBeanClass(className)
						.newInstance();
				getBean(bean, start, props);
				list.add(bean);
				i++;
			}
			if (list.size() == 0)
				return null;
			// typed after the class of the first bean
			Object[] a = (Object[]) java.lang.reflect.Array
					.newInstance(list.get(0).getClass(), list.size());
			list.toArray(a);
			return a;
		} catch (ESQLException e) {
			ESQLException se = new ESQLException(e);
			// i is the number of beans completed before the failure, so it is the zero-based index
			// of the failing row within this call.
			se.context().add("records index", i);
			throw se;
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("start", start);
			e.context().add("props", props);
			throw e;
		} finally {
			// Runs on every exit path, after toArray() has already copied the bean references into
			// the returned array.
			Cleaner.clean(list);
		}
	}

	/**
	 * Returns the cached count from the last executeQuery(). It is not recomputed, and it stays -1
	 * for forward-only queries or before execution.
	 */
	public int recordsCount() throws ESQLException {
		return _recordsCount;
	}

	/**
	 * This method and the other scrolling methods below, except next(), need the scrollable type
	 * chosen when init() got forwardOnly false. On a forward-only result set JDBC rejects them,
	 * and the failure closes the query.
	 */
	public void beforeFirst() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			_resultSet.beforeFirst();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	public boolean first() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.first();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	public boolean previous() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.previous();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	/**
	 * Follows JDBC: a positive position counts from the first row and a negative one from the end,
	 * so -1 is the last row.
	 */
	public boolean absolute(int position) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.absolute(position);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("position", position);
			throw e;
		}
	}

	public boolean isAfterLast() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.isAfterLast();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	public boolean isBeforeFirst() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.isBeforeFirst();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	public boolean isFirst() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.isFirst();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	public boolean isLast() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.isLast();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	/**
	 * Moves by a signed offset from the current row; the context records the requested offset when
	 * the move fails.
	 */
	public boolean relative(int rows) throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.relative(rows);
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			e.context().add("rows", rows);
			throw e;
		}
	}

	/**
	 * Advances one row and returns false once the rows are exhausted. getBeans() drives its loop
	 * with it.
	 */
	public boolean next() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.next();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	public boolean last() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			return _resultSet.last();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}

	/**
	 * Places the cursor after the last row, where previous() can then walk backwards through the
	 * rows.
	 */
	public void afterLast() throws ESQLException {
		if (_resultSet == null) {
			close();
			ESQLException e = new ESQLException(MSG_NO_QUERY, null);
			e.context().add("sql", sql());
			throw e;
		}
		try {
			_resultSet.afterLast();
		} catch (Throwable t) {
			close();
			ESQLException e = new ESQLException(t);
			e.context().add("sql", sql());
			throw e;
		}
	}
}
