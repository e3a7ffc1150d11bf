/*
 * Wraps one JDBC PreparedStatement for batch execution and records every SQL text it receives, so
 * that a failure can report them. init closes any earlier statement, prepares the new SQL and
 * resets the recorded texts and counts. The setters and addBatch then feed the statement, and
 * executeBatch runs it and keeps the per-command counts for batchRecordsCount. Every delegating
 * method handles failure the same way: on any Throwable it calls close(), then throws an
 * ESQLException whose context holds the joined SQL text and the call's arguments. The factory
 * pools instances, so logicalClose releases the statement while the object itself is reused.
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
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.commons.logging.Log;

public class SQLBatch extends SQLPoolableOperator
{
    protected static Log LOG = LogFactory.getLog(SQLBatch.class.getName());
    /**
     * LOCK and COUNTER are shared by all instances, and LOCK guards COUNTER so that batches built
     * at the same time never get the same id. COUNTER is an int, so it wraps to negative after
     * Integer.MAX_VALUE constructions.
     */
    protected static Object LOCK = new Object();
    protected static int COUNTER = 0;

    /**
     * Set once in the constructor as "#" plus the counter value, so the third batch built gets
     * "#2". It tags the warning logged when closing the statement fails.
     */
    private String _id = null;
    /**
     * Null before init and again after logicalClose. Every delegating method dereferences it, so
     * calling one in either state throws inside its try, and the catch turns that into close()
     * plus an ESQLException.
     */
    private PreparedStatement _statement = null;
    /**
     * Holds, in order, the SQL given to init followed by each text added with addBatch(String).
     * sql() joins these texts for error contexts.
     */
    private ArrayList _sqlList = new ArrayList();
    /**
     * Update counts from the last successful executeBatch, reset to null by each successful init.
     */
    private int[] _recordsCount = null;

    /**
     * 构造函数
     */
    public SQLBatch()
    {
        super();
        synchronized (LOCK)
        {
            // Holding the lock makes reading and incrementing COUNTER a single step, so two
            // constructors never read the same value.
            _id = new StringBuffer("#").append(COUNTER++).toString();
        }
    }

    public Log getLog()
    {
        return LOG;
    }

    public String getId()
    {
        return _id;
    }

    protected Serializable sql()
    {
        // Appends ";\r\n" after every recorded text, so ["INSERT a", "INSERT b"] gives "INSERT
        // a;\r\nINSERT b;\r\n" and an empty list gives "". The result is a String, which satisfies
        // the Serializable return type that error contexts take.
        String sql = "";
        int size = _sqlList.size();
        for (int i = 0; i < size; i++)
        {
            sql = new StringBuffer(sql).append(_sqlList.get(i)).append(";\r\n")
                    .toString();
        }
        return sql;
    }

    public void init(Connection connection, String sql, boolean forwardOnly)
            throws ESQLException
    {
        try
        {
            // The previous statement is closed first, so a reused pooled object never holds two
            // statements. A failure in this close lands in the same catch as a failed prepare.
            if (_statement != null) _statement.close();
            _statement = connection.prepareStatement(sql);
        }
        catch (Throwable t)
        {
            close();
            // The context gets the raw sql argument rather than sql(), because at this point the
            // list still holds the previous statement's texts.
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql);
            throw e;
        }
        // Counts and texts are reset only after a successful prepare, and the list is then
        // refilled starting with this SQL.
        _recordsCount = null;
        Cleaner.clean(_sqlList);
        _sqlList.add(sql);
    }

    /**
     * A failure while closing the statement is only logged under this id. _statement is set to
     * null either way, so a repeated call skips the close. The recorded text stays until the next
     * init, so sql() still gives it to the error context that a failed call builds after close().
     */
    protected void logicalClose(boolean isInitiative)
    {
        if (_statement != null)
        {
            try
            {
                _statement.close();
            }
            catch (Throwable t)
            {
                getLog().warn(getId(), t);
            }
            _statement = null;
        }
        // The superclass part runs after the statement is released, whether or not closing the
        // statement failed.
        super.logicalClose(isInitiative);
    }

    /**
     * Binds a value on the current statement. Like every setter below, if the driver refuses the
     * value or init was never called, it closes this operator and rethrows as ESQLException with
     * sql, position and value in the context.
     */
    public void setBoolean(int position, boolean value) throws ESQLException
    {
        try
        {
            _statement.setBoolean(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setByte(int position, byte value) throws ESQLException
    {
        try
        {
            _statement.setByte(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setBytes(int position, byte[] value) throws ESQLException
    {
        try
        {
            _statement.setBytes(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setShort(int position, short value) throws ESQLException
    {
        try
        {
            _statement.setShort(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setInt(int position, int value) throws ESQLException
    {
        try
        {
            _statement.setInt(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setLong(int position, long value) throws ESQLException
    {
        try
        {
            _statement.setLong(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setFloat(int position, float value) throws ESQLException
    {
        try
        {
            _statement.setFloat(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setDouble(int position, double value) throws ESQLException
    {
        try
        {
            _statement.setDouble(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setString(int position, String value) throws ESQLException
    {
        try
        {
            _statement.setString(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setDate(int position, Date value) throws ESQLException
    {
        try
        {
            _statement.setDate(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setTime(int position, Time value) throws ESQLException
    {
        try
        {
            _statement.setTime(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setTimestamp(int position, Timestamp value) throws ESQLException
    {
        try
        {
            _statement.setTimestamp(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("value", value);
            throw e;
        }
    }

    public void setBigDecimal(int position, BigDecimal value)
            throws ESQLException
    {
        try
        {
            _statement.setBigDecimal(position, value);
        }
        catch (Throwable t)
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
     * Blob, Clob and Array setters leave the value out of the error context and record only sql
     * and position.
     */
    public void setBlob(int position, Blob value) throws ESQLException
    {
        try
        {
            _statement.setBlob(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    public void setClob(int position, Clob value) throws ESQLException
    {
        try
        {
            _statement.setClob(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    public void setArray(int position, Array value) throws ESQLException
    {
        try
        {
            _statement.setArray(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            throw e;
        }
    }

    /**
     * The stream setters record length instead of the stream, because the stream object itself is
     * not added to the context.
     */
    public void setBinaryStream(int position, InputStream inputStream,
            int length) throws ESQLException
    {
        try
        {
            _statement.setBinaryStream(position, inputStream, length);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    public void setCharacterStream(int position, Reader reader, int length)
            throws ESQLException
    {
        try
        {
            _statement.setCharacterStream(position, reader, length);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    public void setAsciiStream(int position, InputStream inputStream, int length)
            throws ESQLException
    {
        try
        {
            _statement.setAsciiStream(position, inputStream, length);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            e.context().add("length", length);
            throw e;
        }
    }

    public void setObject(int position, Object value) throws ESQLException
    {
        try
        {
            _statement.setObject(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            // value goes into the context only when it is Serializable, since the context entry is
            // added through a Serializable cast.
            if (value instanceof Serializable)
            {
                e.context().add("value", (Serializable) value);
            }
            throw e;
        }
    }

    public void setRef(int position, Ref value) throws ESQLException
    {
        try
        {
            _statement.setRef(position, value);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("position", position);
            if (value instanceof Serializable)
            {
                e.context().add("value", (Serializable) value);
            }
            throw e;
        }
    }

    public void setNull(int position, int sqlType) throws ESQLException
    {
        try
        {
            // The error context records the requested sqlType, because there is no value to
            // report.
            _statement.setNull(position, sqlType);
        }
        catch (Throwable t)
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
     * Binds the named bean properties to consecutive parameters: props[i] goes to position start +
     * i. With start = 1 and {"name", "age"}, name binds to 1 and age to 2.
     */
    public void setBean(Object bean, int start, String[] props)
            throws ESQLException
    {
        // A null bean or null props closes the operator before throwing, just as a failed bind
        // does.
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
            // 获得元类
            BeanClass bc = null;
            // A SelfDescribed bean supplies its own metadata; for any other bean the metadata is
            // looked up by class name.
            if (bean instanceof SelfDescribed)
            {
                bc = ((SelfDescribed) bean).introspect();
            }
            else
            {
                bc = BeanClassUtil.getBeanClass(bean.getClass().getName());
            }
            for (int i = 0; i < props.length; i++)
            {
                Property p = bc.get(props[i]);
                // An unknown name stops the loop. Properties already bound before it stay set
                // until the generic catch below closes the operator.
                if (p == null)
                {
                    throw new Exception(new StringBuffer("Property ").append(
                            props[i]).append(" had not been defined in ")
                            .append(bean.getClass()).toString());
                }
                Object o = p.read(bean);
                if (o != null)
                {
                    setObject(start + i, o);
                }
                else
                {
                    // A null property value is bound through setNull, with the SQL type that
                    // SQLTypeUtil derives from the statement's connection and the property's type
                    // name.
                    setNull(start + i, SQLTypeUtil.getType(_statement
                            .getConnection(), p.getType().getQulifiedName()));
                }
            }
        }
        catch (ESQLException e)
        {
            // setObject and setNull have already closed the operator and put sql in the context,
            // so this layer only wraps the exception and adds start and props.
            ESQLException se = new ESQLException(e);
            se.context().add("start", start);
            se.context().add("props", props);
            throw se;
        }
        catch (Throwable t)
        {
            // Any other failure, such as an undefined property or a metadata error, closes the
            // operator here and records sql, start and props.
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("start", start);
            e.context().add("props", props);
            throw e;
        }
    }

    public void clearParameters() throws ESQLException
    {
        try
        {
            _statement.clearParameters();
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    public int getFetchSize() throws ESQLException
    {
        try
        {
            return _statement.getFetchSize();
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    public void setFetchSize(int size) throws ESQLException
    {
        try
        {
            _statement.setFetchSize(size);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("size", size);
            throw e;
        }
    }

    public void addBatch() throws ESQLException
    {
        try
        {
            // Queues the current parameter values as one more command. _sqlList is left alone, so
            // the error text shows the prepared SQL once however many rows are queued.
            _statement.addBatch();
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    public void addBatch(String sql) throws ESQLException
    {
        try
        {
            _statement.addBatch(sql);
            // The text is recorded only after the driver accepts it, so a rejected text shows up
            // under "add" and not inside "sql".
            _sqlList.add(sql);
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            e.context().add("add", sql);
            throw e;
        }
    }

    public void clearBatch() throws ESQLException
    {
        try
        {
            _statement.clearBatch();
            // The clear also drops the SQL given to init, so after clearBatch sql() returns ""
            // until more texts are added.
            _sqlList.clear();
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    public boolean execute() throws ESQLException
    {
        // Always returns false after running the batch; the counts can then be read through
        // batchRecordsCount.
        executeBatch();
        return false;
    }

    public int[] executeBatch() throws ESQLException
    {
        try
        {
            // The counts are stored before returning so batchRecordsCount can give them later. A
            // failed run leaves the field as it was.
            _recordsCount = _statement.executeBatch();
            return _recordsCount;
        }
        catch (Throwable t)
        {
            close();
            ESQLException e = new ESQLException(t);
            e.context().add("sql", sql());
            throw e;
        }
    }

    public int[] batchRecordsCount() throws ESQLException
    {
        // Returns null before the first successful executeBatch after an init. The array returned
        // is the field itself, so a caller's changes to it show in later calls.
        return _recordsCount;
    }
}
