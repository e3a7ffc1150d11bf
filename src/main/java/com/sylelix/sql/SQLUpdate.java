/*
 * Wraps one JDBC PreparedStatement for data-changing SQL: init prepares it, the set methods bind
 * parameters, and executeUpdate runs it and stores the row count for recordsCount. Every wrapped
 * call follows the same failure rule: on any Throwable the operator is closed through the
 * inherited close() and an ESQLException is thrown. The context of that exception carries the SQL
 * text and, where known, the position, value, length or type. setBean binds several bean
 * properties at once by calling setObject or setNull, and uses SQLTypeUtil to choose the type for
 * null values. Each instance gets an id from a static counter, which it uses for logging.
 */
package com.sylelix.sql;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class SQLUpdate extends SQLPoolableOperator {

    // ------------------------------------------------------------ Constructor

    public SQLUpdate() {
        // COUNTER is static and shared by all instances, so the increment is done under LOCK to
        // give each instance a distinct id: "#0" for the first, "#1" for the next, and so on.
        synchronized (LOCK) {
            this._id = new StringBuffer("#").append(COUNTER++).toString();
        }
    }

    // -------------------------------------------------------- Abstract methods

    public Log getLog() {
        return LOG;
    }

    public String getId() {
        return this._id;
    }

    /**
     * Returns the text passed to the last successful init, or null before that; each exception
     * context reports it.
     */
    protected Serializable sql() {
        return this._sql;
    }

    public void init(
            final Connection connection,
            final String sql,
            boolean forwardOnly) throws ESQLException {
        // The forwardOnly flag is not read here; only the connection and the SQL text are used.
        try {
            // Closes any statement from an earlier init before preparing a new one, so
            // re-initialising an instance does not leave the old statement open.
            if (_statement != null) _statement.close();
            _statement = connection.prepareStatement(sql);
        } catch (Throwable t) {
            // A failed prepare closes the whole operator, and the exception reports the SQL that
            // failed to prepare.
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql);
            throw e;
        }
        // _sql and _recordsCount change only after prepareStatement succeeds.
        _sql = sql;
        // The row count is reset so that recordsCount returns -1 until the new statement has been
        // executed.
        _recordsCount = -1;
    }

    /** Do logical close */
    protected void logicalClose(boolean isInitiative) {
        // Statement close failures are logged as warnings under this instance's id instead of
        // thrown, so closing always reaches the superclass step.
        if (_statement != null) {
            try {
                _statement.close();
            } catch (Throwable t) {
                getLog().warn(getId(), t);
            }
            // Clearing the field makes a second logicalClose skip the statement. A later set or
            // execute call then hits a null statement, and that failure is caught like any other.
            _statement = null;
        }
        super.logicalClose(isInitiative);
    }

    public void setBoolean(int position, boolean value) throws ESQLException {
        // Every setter has this shape: delegate to the statement, and on any Throwable close the
        // operator and throw an ESQLException with the SQL, the 1-based JDBC parameter position
        // and the value.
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

    public void setTimestamp(int position, Timestamp value) throws ESQLException {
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

    public void setBigDecimal(int position, BigDecimal value) throws ESQLException {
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
     * For Blob, Clob and Array values only the SQL and position go into the error context, not the
     * value.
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
     * Stream setters record the declared length in the error context instead of the stream itself.
     */
    public void setBinaryStream(int position, InputStream inputStream, int length) throws ESQLException {
        try {
            _statement.setBinaryStream(position, inputStream, length);
        } catch (Throwable t) {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    public void setCharacterStream(int position, Reader reader, int length) throws ESQLException {
        try {
            _statement.setCharacterStream(position, reader, length);
        } catch (Throwable t) {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    public void setAsciiStream(int position, InputStream inputStream, int length) throws ESQLException {
        try {
            _statement.setAsciiStream(position, inputStream, length);
        } catch (Throwable t) {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    public void setObject(int position, Object value) throws ESQLException {
        try {
            _statement.setObject(position, value);
        } catch (Throwable t) {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            // The context accepts only Serializable values, so a value that is not Serializable is
            // left out of the error report.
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

    public void setNull(int position, int sqlType) throws ESQLException {
        try {
            _statement.setNull(position, sqlType);
        } catch (Throwable t) {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            // The requested JDBC type code is recorded so that a rejected type can be seen in the
            // error.
            e.context().add("sqlType", sqlType);
            throw e;
        }
    }

    /**
     * Set bean to sql statement.
     */
    public void setBean(Object bean, int start, String[] props) throws ESQLException {
        // Both argument checks close the operator before throwing, as a failed bind would, and
        // build the exception with a null cause.
        if (bean == null) {
            close();
            ESQLException e = new ESQLException(" Parameter bean must not be null", null);
            e.context().add("sql", sql());
            throw e;
        }
        if (props == null) {
            close();
            ESQLException e = new ESQLException(" Parameter props must not be null", null);
            e.context().add("sql", sql());
            throw e;
        }

        try {
            BeanClass bc = null;
            // A SelfDescribed bean supplies its own property model; any other bean is described
            // from its class name through BeanClassUtil.
            if (bean instanceof SelfDescribed) {
                SelfDescribed sd = (SelfDescribed) bean;
                bc = sd.introspect();
            } else {
                bc = BeanClassUtil.getBeanClass(bean.getClass().getName());
            }
            // Property props[i] is bound at parameter start+i. For example, start 1 with props
            // {"name","age"} binds name at 1 and age at 2.
            for (int i = 0; i < props.length; i++) {
                Property p = bc.get(props[i]);
                if (p == null) {
                    // An unknown property name raises a plain Exception, which the Throwable
                    // handler below turns into a closed operator and an ESQLException.
                    throw new Exception(
                            new StringBuffer("Property ").append(
                                    props[i]).append(
                                    " had not been defined in ").append(
                                    bean.getClass()).toString());
                }
                Object o = p.read(bean);
                if (o != null) {
                    setObject(start + i, o);
                } else {
                    // For a null property value, the SQL type comes from the property's declared
                    // Java type, mapped for this statement's connection. If no mapping exists,
                    // Integer.MIN_VALUE is passed to setNull as it is.
                    setNull(start + i, SQLTypeUtil.getType(_statement.getConnection(), p.getType().getQulifiedName()));
                }
            }
        } catch (ESQLException e) {
            // An ESQLException from setObject or setNull has already closed the operator and
            // recorded the SQL, so this wrapper only adds start and props and does not close
            // again.
            ESQLException se = new ESQLException(e);
            se.context().add("start", start);
            se.context().add("props", props);
            throw se;
        } catch (Throwable t) {
            // Other failures, for example in introspection, in reading a property or in
            // getConnection, have not closed anything yet, so they are closed and reported here.
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("start", start);
            e.context().add("props", props);
            throw e;
        }
    }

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
     * Runs executeUpdate() and always returns false.
     */
    public boolean execute() throws ESQLException {
        // The update count is kept in _recordsCount but not returned here. Returning false follows
        // the JDBC meaning that the result is an update count rather than a ResultSet.
        executeUpdate();
        return false;
    }

    /**
     * Call sql statement's executeUpdate() method.
     */
    public int executeUpdate() throws ESQLException {
        try {
            // The count is stored before it is returned so that recordsCount can report it later;
            // on failure the previous value is kept.
            _recordsCount = _statement.executeUpdate();
            return _recordsCount;
        } catch (Throwable t) {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    public int recordsCount() throws ESQLException {
        // Gives -1 after init and before any successful executeUpdate, and otherwise the count
        // from the last executeUpdate.
        return _recordsCount;
    }

    // ----------------------------------------------------- Instance Variables

    /**
     * Class Log.
     */
    protected static Log LOG = LogFactory.getLog(SQLUpdate.class.getName());

    /**
     * Lock.
     */
    protected static Object LOCK = new Object();

    /**
     * Counter.
     */
    protected static int COUNTER = 0;

    /**
     * This SQLUpdate's logger id.
     */
    private String _id = null;

    /**
     * This SQLUpdate's inner prepared statement.
     */
    private PreparedStatement _statement = null;

    /**
     * The sql string.
     */
    private String _sql = null;

    /**
     * Row count returned by the last executeUpdate(), -1 until it has run.
     */
    private int _recordsCount = -1;

}
