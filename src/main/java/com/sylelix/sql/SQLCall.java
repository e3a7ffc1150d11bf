/*
 * Wraps a JDBC CallableStatement and the ResultSet it returns in one object, and turns every
 * failure into an ESQLException that carries the SQL text and the arguments involved, calling
 * close() before it throws. The expected order is init with a connection and call text, then
 * parameter setters or registerOutParameter, then execute, then row navigation and column getters.
 * Every reader and navigator first checks that execute has run and produced a result set. Two
 * flags and a record count carry state between these steps, and init resets them so one instance
 * can be reused for another call. setBean and getBean map named bean properties to consecutive
 * parameter or column positions, and getBeans builds one bean per remaining row.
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
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.commons.logging.Log;

/**
 * Extends SQLPoolableOperator; the logicalClose override below releases this class's own result
 * set and statement and then hands over to the superclass.
 */
public class SQLCall extends SQLPoolableOperator
 {

    /**
     * Logger shared by the whole class, assigned in the static block at the bottom; getLog returns
     * it and logicalClose writes close failures to it under the instance id.
     */
    protected static Log LOG;
    /**
     * Monitor for COUNTER, assigned in the static block; class initialization finishes before any
     * constructor runs, so the constructor never synchronizes on null.
     */
    protected static Object LOCK;
    /**
     * Next id suffix; it is read and incremented only while LOCK is held, so two threads building
     * instances at the same time cannot get the same id.
     */
    protected static int COUNTER = 0;

    /**
     * Message used when a reader or navigator is called before execute has succeeded on the
     * current statement.
     */
    private static String MSG_NO_QUERY = "Invalid state,you have not called execute()";
    /**
     * Message used when execute ran but the call's first result was an update count or nothing,
     * not a ResultSet.
     */
    private static String MSG_NO_RESULTSET = "Invalid state,the result of stored precedure had not resulted in ResultSet object";

    /**
     * Label of the form "#" followed by the counter value, for example "#0" for the first
     * instance; logicalClose uses it as the message when it logs a close failure.
     */
    private String _id = null;

    /**
     * Statement created by init; it is null before init and after logicalClose.
     */
    private CallableStatement _call = null;
    /**
     * Result set from the latest execute; init, a new execute and logicalClose set it back to
     * null.
     */
    private ResultSet _resultSet = null;

    /**
     * Call text from the last successful init, returned by sql() so that each exception can record
     * it.
     */
    private String _sql = null;
    /**
     * Row count computed by execute for scrollable result sets; -1 means the rows were not
     * counted.
     */
    private int _recordsCount = -1;

    /**
     * Set only after _call.execute() returns, so after a failed execute, or before any execute,
     * the guards keep rejecting reads.
     */
    private boolean _executed = false;
    /**
     * Return value of the last execute: true when the call's first result is a ResultSet.
     */
    private boolean _hasResultSet = false;
    /**
     * Chosen at init; it decides the result set type of the statement and whether execute counts
     * rows.
     */
    private boolean _forwardOnly = false;

    /**
     * Builds the id while holding LOCK, so reading and incrementing COUNTER happen as one step.
     */
    public SQLCall()
     {
        super();
        synchronized (LOCK)
         {
            // With COUNTER at 5 this produces "#5" and leaves COUNTER at 6.
            _id = new StringBuffer("#").append(COUNTER ++).toString();
        }
    }

    /**
     * Returns the class-wide logger, so every instance logs under the same name.
     */
    public Log getLog()
     {
        return LOG;
    }

    /**
     * Returns the label built in the constructor; it does not change for the life of the instance.
     */
    public String getId()
     {
        return _id;
    }

    /**
     * Exposes the call text as Serializable so it can be stored in an exception context; it is
     * null before the first successful init.
     */
    protected Serializable sql()
     {
        return _sql;
    }

    /**
     * Prepares a new statement on the given connection after discarding any earlier statement and
     * result set, so a reused instance does not hold them. forwardOnly true uses the plain
     * prepareCall, whose result sets JDBC defines as forward-only and read-only. false asks for a
     * scroll-insensitive, read-only result set, so execute can count rows and the scrolling
     * methods work.
     */
    public void init(Connection connection, String sql, boolean forwardOnly) throws ESQLException
     {
        try
         {
            // The old result set is closed before the statement that produced it, and each field
            // is nulled right after its close.
            if (_resultSet != null) _resultSet.close();
            _resultSet = null;
            if (_call != null) _call.close();
            _call = null;
            if (forwardOnly)
                _call = connection.prepareCall(sql);
            else
                _call = connection.prepareCall(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (Throwable t)
         {
            // Any failure here, including one from closing the old objects, closes this operator.
            // The requested sql is reported because _sql still holds the previous text at this
            // point.
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql);
            throw e;
        }

        // Reached only when preparation succeeded; clearing the flags makes every reader fail with
        // MSG_NO_QUERY until execute runs on the new statement.
        _sql = sql;

        _resultSet = null;
        _recordsCount = -1;
        _executed = false;
        _hasResultSet = false;

        // Stored so that execute knows whether it may scroll the result set to count rows.
        _forwardOnly = forwardOnly;

    }

    /**
     * Releases the result set and then the statement. Each close failure is logged instead of
     * thrown, so the second release and the superclass step still run, and both fields end up null
     * either way. isInitiative is passed to the superclass unchanged.
     */
    protected void logicalClose(boolean isInitiative)
     {
        if (_resultSet != null)
         {
            try
             {
                _resultSet.close();
            } catch (Throwable t)
             {
                getLog().warn(getId(), t);
            }
            _resultSet = null;
        }
        if (_call != null)
         {
            try
             {
                _call.close();
            } catch (Throwable t)
             {
                getLog().warn(getId(), t);
            }
            _call = null;
        }
        super.logicalClose(isInitiative);
    }

    /////////////////////////////////////////////////////////////////
    //    java.sql.CallableStatement operations, with failures
    //   rethrown as ESQLException
    /////////////////////////////////////////////////////////////////
    public void registerOutParameter(int position, int sqlType, int scale) throws ESQLException
     {
        // Registers an out parameter with a scale for numeric types. Like every wrapper in this
        // section, any Throwable closes this operator and is rethrown as ESQLException, with each
        // argument recorded under its own name. That includes the NullPointerException raised when
        // init has not run and _call is null.
        try
         {
            _call.registerOutParameter(position, sqlType, scale);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("sqlType", sqlType);
            e.context().add("scale", scale);
            throw e;
        }
    }

    /**
     * Variant for types named by typeName, such as user-defined or ref types; typeName is recorded
     * on failure instead of a scale.
     */
    public void registerOutParameter(int position, int sqlType, String typeName) throws ESQLException
     {
        try
         {
            _call.registerOutParameter(position, sqlType, typeName);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("sqlType", sqlType);
            e.context().add("typeName", typeName);
            throw e;
        }
    }

    /**
     * Plain variant with only a position and a java.sql.Types code.
     */
    public void registerOutParameter(int position, int sqlType) throws ESQLException
     {
        try
         {
            _call.registerOutParameter(position, sqlType);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("sqlType", sqlType);
            throw e;
        }
    }

    /**
     * Positions are 1-based, as in JDBC. Like every setter here, a failed bind calls close()
     * before throwing.
     */
    public void setBoolean(int position, boolean value) throws ESQLException
     {
        try
         {
            _call.setBoolean(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * The byte is recorded under "value" on failure.
     */
    public void setByte(int position, byte value) throws ESQLException
     {
        try
         {
            _call.setByte(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * The array itself, null included, goes into the context under "value" on failure.
     */
    public void setBytes(int position, byte[] value) throws ESQLException
     {
        try
         {
            _call.setBytes(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * Same pattern as setInt: bind, or close and wrap with position and value.
     */
    public void setShort(int position, short value) throws ESQLException
     {
        try
         {
            _call.setShort(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * Binds an int at position; on failure, sql, position and value are recorded.
     */
    public void setInt(int position, int value) throws ESQLException
     {
        try
         {
            _call.setInt(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * The long value is recorded on failure, as with the other numeric setters.
     */
    public void setLong(int position, long value) throws ESQLException
     {
        try
         {
            _call.setLong(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * Binds a float; the driver converts it to the parameter's SQL type.
     */
    public void setFloat(int position, float value) throws ESQLException
     {
        try
         {
            _call.setFloat(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * Binds a double; the value is recorded on failure.
     */
    public void setDouble(int position, double value) throws ESQLException
     {
        try
         {
            _call.setDouble(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * The string, even when null, is recorded under "value" on failure; setNull is the explicit
     * way to bind SQL NULL with a given type.
     */
    public void setString(int position, String value) throws ESQLException
     {
        try
         {
            _call.setString(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * Takes java.sql.Date, not java.util.Date, so callers convert before binding.
     */
    public void setDate(int position, Date value) throws ESQLException
     {
        try
         {
            _call.setDate(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * Takes java.sql.Time; the value is recorded on failure.
     */
    public void setTime(int position, Time value) throws ESQLException
     {
        try
         {
            _call.setTime(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * Takes java.sql.Timestamp; the value is recorded on failure.
     */
    public void setTimestamp(int position, Timestamp value) throws ESQLException
     {
        try
         {
            _call.setTimestamp(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * The BigDecimal keeps its scale when passed to the driver and is recorded on failure.
     */
    public void setBigDecimal(int position, BigDecimal value) throws ESQLException
     {
        try
         {
            _call.setBigDecimal(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    /**
     * Unlike the scalar setters, the Blob, Clob and Array setters record only sql and position on
     * failure, not the value.
     */
    public void setBlob(int position, Blob value) throws ESQLException
     {
        try
         {
            _call.setBlob(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Binds a Clob; on failure only sql and position go into the context.
     */
    public void setClob(int position, Clob value) throws ESQLException
     {
        try
         {
            _call.setClob(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Binds a java.sql.Array; on failure only sql and position go into the context.
     */
    public void setArray(int position, Array value) throws ESQLException
     {
        try
         {
            _call.setArray(position, value);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * length is the number of bytes the driver is told to read from the stream; on failure length
     * is recorded but the stream is not.
     */
    public void setBinaryStream(int position, InputStream inputStream, int length) throws ESQLException
     {
        try
         {
            _call.setBinaryStream(position, inputStream, length);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    /**
     * Here length counts characters from the reader, not bytes.
     */
    public void setCharacterStream(int position, Reader reader, int length) throws ESQLException
     {

        try
         {
            _call.setCharacterStream(position, reader, length);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    /**
     * length counts bytes of ASCII data; it is recorded on failure.
     */
    public void setAsciiStream(int position, InputStream inputStream, int length) throws ESQLException
     {
        try
         {
            _call.setAsciiStream(position, inputStream, length);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    /**
     * The driver maps the value's Java class to an SQL type. The value is added to the context
     * only when it is Serializable, through a cast to that type.
     */
    public void setObject(int position, Object value) throws ESQLException
     {
        try
         {
            _call.setObject(position, value);
        } catch (Throwable t)
         {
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
     * Same as setObject: the Ref is recorded only when it happens to be Serializable.
     */
    public void setRef(int position, Ref value) throws ESQLException
     {
        try
         {
            _call.setRef(position, value);
        } catch (Throwable t)
         {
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
     * sqlType is a java.sql.Types code. setBean gets this code from the property's declared type
     * when the property reads as null.
     */
    public void setNull(int position, int sqlType) throws ESQLException
     {
        try
         {
            _call.setNull(position, sqlType);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("sqlType", sqlType);
            throw e;
        }

    }

    /**
     * Binds props[i] of bean to parameter start + i; for example, start 3 and props {"id","name"}
     * bind id to 3 and name to 4. A SelfDescribed bean supplies its own description; any other
     * bean is looked up by class name. Null values go through setNull with a type code derived
     * from the declared property type, because a null has no class for setObject to map.
     */
    public void setBean(Object bean, int start, String[] props) throws ESQLException
     {
        // Argument checks also close this operator, the same as the other failure paths.
        if (bean == null)
         {
            close();
            ESQLException e = new ESQLException(" Parameter bean must not be null", null);
            e.context().add("sql", sql());
            throw e;
        }
        if (props == null)
         {
            close();
            ESQLException e = new ESQLException(" Parameter props must not be null", null);
            e.context().add("sql", sql());
            throw e;
        }
        try
         {
            BeanClass bc = null;
            if (bean instanceof SelfDescribed)
                bc = ((SelfDescribed) bean).introspect();
            else
                bc = BeanClassUtil.getBeanClass(bean.getClass().getName());
            for (int i = 0; i < props.length; i++)
             {
                // A name that the description does not define stops the loop; parameters bound for
                // earlier names stay bound.
                Property p = bc.get(props[i]);
                if (p == null)
                 {
                    throw new Exception(new StringBuffer("Property ").append(props[i]).append(" had not been defined in ").append(bean.getClass()).toString());
                }
                Object o = p.read(bean);
                if (o != null)
                 {
                    setObject(start + i, o);
                } else
                 {
                    // The connection is taken from the statement itself, so the type lookup uses
                    // the same connection that the bind will go through.
                    setNull(start + i, SQLTypeUtil.getType(_call.getConnection(), p.getType().getQulifiedName()));
                }
            }
        } catch (ESQLException e)
         {
            // setObject and setNull have already closed this operator before throwing, so this
            // path only wraps the error to add start and props.
            ESQLException se = new ESQLException(e);
            se.context().add("start", start);
            se.context().add("props", props);
            throw se;
        } catch (Throwable t)
         {
            // Other failures, such as an undefined property or a failing property read, close the
            // operator here and record sql, start and props.
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("start", start);
            e.context().add("props", props);
            throw e;
        }
    }

    /**
     * Removes every bound value so the prepared call can be executed again with new ones.
     */
    public void clearParameters() throws ESQLException
     {
        try
         {
            _call.clearParameters();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Returns the statement's fetch-size hint, the number of rows the driver fetches per round
     * trip.
     */
    public int getFetchSize() throws ESQLException
     {
        try
         {
            return _call.getFetchSize();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Set this before execute: JDBC applies a statement's fetch size to the result sets it creates
     * afterwards.
     */
    public void setFetchSize(int size) throws ESQLException
     {
        try
         {
            _call.setFetchSize(size);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("size", size);
            throw e;
        }
    }

    /**
     * Runs the call and returns what CallableStatement.execute returned. When that first result is
     * a ResultSet, it is kept and, on a scrollable statement, its rows are counted. A false return
     * means an update count or no result, and every reader and navigator then throws
     * MSG_NO_RESULTSET.
     */
    public boolean execute() throws ESQLException
     {
        try
         {
            // The previous result set is closed first, so repeated execute calls on one statement
            // do not leave it open.
            if (_resultSet != null)
             {
                _resultSet.close();
                _resultSet = null;
            }
            // Both flags are cleared before the call so that, if execute throws, the guards treat
            // this instance as not executed.
            _executed = false;
            _hasResultSet = false;
            _hasResultSet = _call.execute();
            _executed = true;
            // On a forward-only statement the count is not touched here, so it keeps the -1 set by
            // init.
            if (_hasResultSet)
             {
                _resultSet = _call.getResultSet();
                if (!_forwardOnly)
                 { //only count the records when resultSet can be scrolled
                    // next() comes first so an empty result set is not moved to last. With three
                    // rows, last() puts the cursor on row 3 and getRow() gives 3. With no rows the
                    // cursor has no current row, getRow() gives 0 and the count is 0.
                    if (_resultSet.next()) _resultSet.last();
                    _recordsCount = _resultSet.getRow();
                    // Rewinding puts the cursor where a fresh result set starts, so the caller's
                    // first next() lands on row 1.
                    _resultSet.beforeFirst(); // go back before the first record
                }
            }
            return _hasResultSet;
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Returns the column descriptions of the kept result set; it needs both guards, like every
     * reader below.
     */
    public ResultSetMetaData getMetaData() throws ESQLException
     {
        // Each guard closes this operator before throwing, the same as a failing JDBC call does.
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
         }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
         }
        try
         {
            return _resultSet.getMetaData();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Reads column position of the current row of the result set kept by execute, not an out
     * parameter of the statement. The cursor must be on a row, so call next() or another navigator
     * first.
     */
    public boolean getBoolean(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getBoolean(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Same guards and wrapping as getBoolean; only position is added to the context.
     */
    public byte getByte(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getByte(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Returns the column's raw bytes, or null when the column is SQL NULL.
     */
    public byte[] getBytes(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getBytes(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * SQL NULL reads as 0; check wasNull afterwards to tell it from a stored 0.
     */
    public short getShort(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getShort(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * SQL NULL reads as 0 under JDBC, so call wasNull right after this getter to tell it from a
     * real 0.
     */
    public int getInt(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getInt(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * As with getInt, SQL NULL comes back as 0.
     */
    public long getLong(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getLong(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * SQL NULL comes back as 0.0; use wasNull to tell them apart.
     */
    public float getFloat(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getFloat(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * SQL NULL comes back as 0.0; use wasNull to tell them apart.
     */
    public double getDouble(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getDouble(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * SQL NULL comes back as null here, so wasNull is not needed.
     */
    public String getString(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getString(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * SQL NULL comes back as null.
     */
    public BigDecimal getBigDecimal(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getBigDecimal(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Returns java.sql.Date, or null for SQL NULL.
     */
    public Date getDate(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getDate(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Returns java.sql.Time, or null for SQL NULL.
     */
    public Time getTime(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getTime(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Returns java.sql.Timestamp, or null for SQL NULL.
     */
    public Timestamp getTimestamp(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getTimestamp(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * getBean wraps a Blob read this way in CachedBlob when the target property is declared as
     * that class.
     */
    public Blob getBlob(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getBlob(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }

    }

    /**
     * getBean wraps a Clob read this way in CachedClob when the target property is declared as
     * that class.
     */
    public Clob getClob(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getClob(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Returns the column as a java.sql.Array, or null for SQL NULL.
     */
    public Array getArray(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.getArray(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * JDBC requires the returned stream to be fully read before another column is read or the
     * cursor moves.
     */
    public InputStream getBinaryStream(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }
        try
         {
            return _resultSet.getBinaryStream(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * The same reading rule applies to this Reader as to the byte streams.
     */
    public Reader getCharacterStream(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }
        try
         {
            return _resultSet.getCharacterStream(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Returns the column as ASCII bytes; read it before moving on, as with getBinaryStream.
     */
    public InputStream getAsciiStream(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }
        try
         {
            return _resultSet.getAsciiStream(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * The driver chooses the Java type for the column; getBean reads every property through this
     * method.
     */
    public Object getObject(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }
        try
         {
            return _resultSet.getObject(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Returns a Ref for the column, or null for SQL NULL.
     */
    public Ref getRef(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }
        try
         {
            return _resultSet.getRef(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * Refers to the last column read through one of the getters, so call it right after that
     * getter.
     */
    public boolean wasNull() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }
        try
         {
            return _resultSet.wasNull();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Copies column start + i into property props[i] of bean for the current row; for example,
     * start 1 and props {"id","name"} read columns 1 and 2. A Blob or Clob is wrapped in
     * CachedBlob or CachedClob when the property's declared type has exactly that class name.
     * Every other value, null included, is written unchanged.
     */
    public void getBean(Object bean, int start, String[] props) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }
        // The bean and props checks come after the execution guards, so a call before execute
        // reports MSG_NO_QUERY even when the arguments are also null.
        if (bean == null)
         {
            close();
            ESQLException e = new ESQLException(" Parameter bean must not be null", null);
            e.context().add("sql", sql());
            throw e;
        }
        if (props == null)
         {
            close();
            ESQLException e = new ESQLException(" Parameter props must not be null", null);
            e.context().add("sql", sql());
            throw e;
        }
        try
         {
            BeanClass bc = null;
            if (bean instanceof SelfDescribed)
                bc = ((SelfDescribed) bean).introspect();
            else
                bc = BeanClassUtil.getBeanClass(bean.getClass().getName());
            for (int i = 0; i < props.length; i++)
             {
                Property p = bc.get(props[i]);
                if (p == null)
                 {
                    throw new Exception(new StringBuffer("Property ").append(props[i]).append(" had not been defined in ").append(bean.getClass()).toString());
                }
                // getObject applies the guards again and closes on failure; its ESQLException is
                // wrapped below with start and props added.
                Object o = getObject(start + i);
                // The match is on the qualified type name, so a property declared as plain Blob or
                // Clob gets the driver's object unwrapped.
                if (o instanceof Blob && CachedBlob.class.getName().equals(p.getType().getQulifiedName()))
                    p.write(bean, new CachedBlob((Blob) o));
                else if (o instanceof Clob && CachedClob.class.getName().equals(p.getType().getQulifiedName()))
                    p.write(bean, new CachedClob((Clob) o));
                else
                    p.write(bean, o);
            }

        } catch (ESQLException e)
         {
            // getObject has already closed this operator, so this path only adds start and props.
            ESQLException se = new ESQLException(e);
            se.context().add("start", start);
            se.context().add("props", props);
            throw se;
        } catch (Throwable t)
         {
            // Other failures close here, for example an undefined property or a write that the
            // property rejects.
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("start", start);
            e.context().add("props", props);
            throw e;
        }
    }

    /**
     * Builds one new instance of className per row, from the cursor's current place to the end,
     * filling each with getBean, and leaves the cursor after the last row. The returned array's
     * element type is the first bean's runtime class. When no row is left it returns null, not an
     * empty array.
     */
    public Object[] getBeans(String className, int start, String[] props) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (className == null)
         {
            close();
            ESQLException e = new ESQLException("Parameter className must not be null", null);
            e.context().add("sql", sql());
            throw e;
        }
        if (props == null)
         {
            close();
            ESQLException e = new ESQLException("Parameter props must not be null", null);
            e.context().add("sql", sql());
            throw e;
        }

        // i counts the beans completed, so on failure it equals the 0-based index of the row being
        // filled, recorded as "records index".
        int i = 0;
        ArrayList list = new ArrayList();
        try
         {
            // Starts wherever the cursor is; right after execute that is before the first row,
            // since execute rewinds after counting.
            while (next())
             {
                // A fresh instance per row is needed because each bean is kept in the list.
                Object bean = BeanClassUtil.getBeanClass(className).newInstance();
                getBean(bean, start, props);
                list.add(bean);
                i++;
            }
            if (list.size() == 0) return null;
            // For example, three beans of class Foo produce a Foo[3], which the Object[] cast
            // accepts because Foo is a reference type.
            Object[] a = (Object[]) java.lang.reflect.Array.newInstance(list.get(0).getClass(), list.size());
            return list.toArray(a);
        } catch (ESQLException e)
         {
            // ESQLExceptions here come from next or getBean, which have already closed; only the
            // row index is added.
            ESQLException se = new ESQLException(e);
            se.context().add("records index", i);
            throw se;
        } catch (Throwable t)
         {
            // Other failures, such as a class that cannot be instantiated, close here and record
            // sql, start and props.
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("start", start);
            e.context().add("props", props);
            throw e;
        } finally
         {
            // The list is passed to Cleaner.clean on every exit; on success toArray has already
            // copied the beans into the returned array.
            Cleaner.clean(list);
        }

    }

    /**
     * Returns the count made by execute: the row total for a scrollable result set, 0 for an empty
     * one, and -1 after a forwardOnly init or when no result set has been counted since init.
     * Unlike the navigators it has no guards and never closes.
     */
    public int recordsCount() throws ESQLException
     {
        return _recordsCount;
    }

    /**
     * The scrolling methods need the scroll-insensitive statement that init creates with
     * forwardOnly false. On a forward-only result set JDBC throws, which closes this operator.
     */
    public void beforeFirst() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            _resultSet.beforeFirst();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Returns false when the result set has no rows.
     */
    public boolean first() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.first();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Returns false once the cursor moves before the first row.
     */
    public boolean previous() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.previous();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Positive positions count from the first row and negative ones from the last, per JDBC; for
     * example, absolute(-1) is the last row and absolute(0) moves before the first.
     */
    public boolean absolute(int position) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.absolute(position);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * JDBC returns false here for an empty result set, so this alone cannot detect emptiness;
     * recordsCount or first() can.
     */
    public boolean isAfterLast() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.isAfterLast();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Also false for an empty result set, per JDBC.
     */
    public boolean isBeforeFirst() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.isBeforeFirst();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * True only while the cursor is on row 1.
     */
    public boolean isFirst() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.isFirst();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * True only while the cursor is on the final row.
     */
    public boolean isLast() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.isLast();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Moves rows rows from the current row, backwards when negative; for example, from row 2,
     * relative(3) lands on row 5, or returns false if fewer rows exist.
     */
    public boolean relative(int rows) throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.relative(rows);
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("rows", rows);
            throw e;
        }
    }

    /**
     * The only navigator that works on forward-only result sets; it returns false after the final
     * row, which ends the loop in getBeans.
     */
    public boolean next() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.next();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Returns false when there are no rows.
     */
    public boolean last() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            return _resultSet.last();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Positions the cursor past the final row, so a following previous() reaches it.
     */
    public void afterLast() throws ESQLException
     {
        if (!_executed)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_QUERY, null);
            e.context().add("sql", sql());
            throw e;
        }
        if (!_hasResultSet)
         {
            close();
            ESQLException e = new ESQLException(MSG_NO_RESULTSET, null);
            e.context().add("sql", sql());
            throw e;
        }

        try
         {
            _resultSet.afterLast();
        } catch (Throwable t)
         {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    /**
     * Class handle, set once by the static block.
     */
    static Class sqlCallClass;

    /**
     * Runs once when the class initializes and before any constructor, which is what lets the
     * constructor lock on LOCK and getLog return LOG.
     */
    static
     {
        // sqlCallClass has no initializer, so it is null here and Class.forName looks up this same
        // class by name. A ClassNotFoundException becomes NoClassDefFoundError, an Error that
        // static initialization lets propagate.
        Class c = sqlCallClass;
        if (c == null)
         {
            try
             {
                c = Class.forName("com.sylelix.sql.SQLCall");
            } catch (ClassNotFoundException e)
             {
                throw new NoClassDefFoundError(e.getMessage());
            }
            sqlCallClass = c;
        }

        // The logger is named after the class's fully qualified name.
        LOG = LogFactory.getLog(c.getName());
        LOCK = new Object();
    }
}
