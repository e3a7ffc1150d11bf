/*
 * Wraps a JDBC Connection and forwards each SQLOperation method it overrides to one current
 * operation object. startStatement and startBatch close the previous operation and replace it, and
 * close() resets it to SQLEmpty.INSTANCE. Strings passing in or out are re-encoded between the
 * platform default charset and a server charset looked up per database URL and user when the
 * object is built. This covers SQL text, string parameters, string columns and String results of
 * getObject. The constructor also checks for an Oracle product name, which changes how getObject
 * returns date values. A caller starts a statement or batch, sets parameters, executes, then reads
 * or moves through results on this same object.
 */
package com.sylelix.sql;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalSystem;
import com.sylelix.lang.LogFactory;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class SQLBase implements SQLOperation {

    /**
     * Prefix of the LocalSystem property key that the constructor builds. It appends a carriage
     * return, the database URL, another carriage return and the user name, so each URL and user
     * pair can carry its own charset setting.
     */
    public static final String ORCUS_SERVER_CHARSET = "ORCUS_SERVER_CHARSET";

    /**
     * Shared by all instances; here it only records a metadata failure in the constructor.
     */
    protected static Log LOG = LogFactory.getLog(SQLBase.class.getName());

    /**
     * Passed to the factory for every new statement or batch and asked for metadata. Nothing in
     * this class closes it.
     */
    private Connection _connection;
    /**
     * Target of almost every method below. The constructor, close() and both failure paths of
     * startStatement and startBatch put SQLEmpty.INSTANCE here, so outside finalize() delegation
     * never meets null.
     */
    private SQLOperation _operation;
    /**
     * Stays null unless a non-empty property value is found. While null, both revise methods
     * return their input unchanged.
     */
    private String _serverCharset;
    /**
     * Read only by getObject, to decide whether a java.sql.Date result is re-read as a timestamp.
     */
    private boolean _oracle;

    public SQLBase(final Connection connection) {
        Assert.notNull(connection, "connection");
        _connection = connection;
        // Calls made before any startStatement or startBatch go to SQLEmpty.INSTANCE rather than
        // to a null reference.
        _operation = SQLEmpty.INSTANCE;
        try {
            final DatabaseMetaData meta = connection.getMetaData();
            // server charset is configured per database URL and user
            String s = LocalSystem
                .getProperty(new StringBuffer(ORCUS_SERVER_CHARSET)
                    .append('\r').append(meta.getURL()).append('\r')
                    .append(meta.getUserName()).toString());
            // An empty property value counts the same as a missing one, so no conversion is set
            // up.
            if (s != null && s.length() > 0) {
                _serverCharset = s;
            }
            s = meta.getDatabaseProductName();
            // Case-insensitive substring match, so a product name such as "Oracle" sets the flag.
            if (s != null && s.toLowerCase().indexOf("oracle") >= 0) {
                _oracle = true;
            } else {
                _oracle = false;
            }
        } catch (final SQLException e) {
            // Logged, not rethrown, so construction still succeeds. Fields not yet assigned keep
            // their defaults (null charset, not Oracle), which means no conversion and no date
            // handling.
            LOG.warn(e.getMessage(), e);
        }
    }

    /**
     * Decodes a value read from the server: it encodes the string with the server charset, then
     * decodes those bytes with the platform default. With ISO-8859-1 as server charset and a UTF-8
     * default, "Ã©" becomes bytes C3 A9 and then "é".
     */
    protected String reviseCharsetForGet(final String s) throws ESQLException {
        try {
            // Null, empty or no configured charset all return the input as is, so null column
            // values stay null.
            if (s == null || s.equals("") || _serverCharset == null) {
                return s;
            }
            // Raises UnsupportedEncodingException for an unknown charset name, which is wrapped
            // below with the string as message.
            return new String(s.getBytes(_serverCharset));
        } catch (final UnsupportedEncodingException ex) {
            throw new ESQLException(s, ex);
        }
    }

    /**
     * Inverse of reviseCharsetForGet: it encodes with the platform default, then decodes with the
     * server charset. With the same settings, "é" becomes C3 A9 and then "Ã©", which
     * reviseCharsetForGet turns back into "é".
     */
    protected String reviseCharsetForSet(final String s) throws ESQLException {
        try {
            if (s == null || s.equals("") || _serverCharset == null) {
                return s;
            }
            return new String(s.getBytes(), _serverCharset);
        } catch (final UnsupportedEncodingException ex) {
            throw new ESQLException(s, ex);
        }
    }

    public final void startStatement(final String sql,
        final boolean forwardOnly) throws ESQLException {
        // Closes and drops any previous operation before a new one is built, so only one operation
        // is ever held.
        close();
        try {
            // The factory receives the re-encoded SQL, while the error context below records the
            // caller's original text.
            _operation = SQLOperatorFactory.getInstance().startStatement(
                _connection, reviseCharsetForSet(sql), forwardOnly);
        } catch (final ESQLException e) {
            // Leaves SQLEmpty.INSTANCE as the current operation after any failure, so later calls
            // never reach a half-built operation.
            _operation = SQLEmpty.INSTANCE;
            throw e;
        } catch (final Throwable ex) {
            _operation = SQLEmpty.INSTANCE;
            // Any other failure is wrapped, with the SQL and the forwardOnly flag attached for
            // diagnosis.
            final ESQLException e = new ESQLException(ex);
            e.context().add("sql", sql);
            e.context().add("forwardOnly", forwardOnly);
            throw e;
        }
    }

    public final void startBatch(final String sql) throws ESQLException {
        close();
        try {
            // Same sequence as startStatement, with false passed as the factory's third argument.
            _operation = SQLOperatorFactory.getInstance().startBatch(
                _connection, reviseCharsetForSet(sql), false);
        } catch (final ESQLException e) {
            _operation = SQLEmpty.INSTANCE;
            throw e;
        } catch (final Throwable ex) {
            _operation = SQLEmpty.INSTANCE;
            final ESQLException e = new ESQLException(ex);
            e.context().add("sql", sql);
            throw e;
        }
    }

    public DatabaseMetaData getDatabaseMetaData() throws ESQLException {
        try {
            return _connection.getMetaData();
        } catch (final Throwable ex) {
            // A metadata failure also closes the current operation, leaving SQLEmpty.INSTANCE in
            // place.
            close();
            throw new ESQLException(ex);
        }
    }

    @Override
    public void close() {
        _operation.close();
        // A second close() calls close on SQLEmpty.INSTANCE rather than on the already closed
        // operation.
        _operation = SQLEmpty.INSTANCE;
    }

    @Override
    public boolean isClosed() {
        return _operation.isClosed();
    }

    @Override
    public void addBatch() throws ESQLException {
        _operation.addBatch();
    }

    @Override
    public void addBatch(final String sql) throws ESQLException {
        // Unlike addBatch(), this form carries SQL text, so it gets the same re-encoding as
        // startStatement.
        _operation.addBatch(reviseCharsetForSet(sql));
    }

    @Override
    public void clearBatch() throws ESQLException {
        _operation.clearBatch();
    }

    @Override
    public int[] executeBatch() throws ESQLException {
        return _operation.executeBatch();
    }

    @Override
    public void registerOutParameter(final int position, final int sqlType)
        throws ESQLException {
        _operation.registerOutParameter(position, sqlType);
    }

    @Override
    public void registerOutParameter(final int position, final int sqlType,
        final int scale) throws ESQLException {
        _operation.registerOutParameter(position, sqlType, scale);
    }

    @Override
    public void registerOutParameter(final int position, final int sqlType,
        final String typeName) throws ESQLException {
        _operation.registerOutParameter(position, sqlType, typeName);
    }

    @Override
    public void clearParameters() throws ESQLException {
        _operation.clearParameters();
    }

    @Override
    public int getFetchSize() throws ESQLException {
        return _operation.getFetchSize();
    }

    @Override
    public void setFetchSize(final int size) throws ESQLException {
        _operation.setFetchSize(size);
    }

    @Override
    public boolean execute() throws ESQLException {
        return _operation.execute();
    }

    @Override
    public int executeQuery() throws ESQLException {
        return _operation.executeQuery();
    }

    @Override
    public int executeUpdate() throws ESQLException {
        return _operation.executeUpdate();
    }

    @Override
    public ResultSetMetaData getMetaData() throws ESQLException {
        return _operation.getMetaData();
    }

    @Override
    public boolean wasNull() throws ESQLException {
        return _operation.wasNull();
    }

    @Override
    public int recordsCount() throws ESQLException {
        return _operation.recordsCount();
    }

    @Override
    public int[] batchRecordsCount() throws ESQLException {
        return _operation.batchRecordsCount();
    }

    @Override
    public void beforeFirst() throws ESQLException {
        _operation.beforeFirst();
    }

    @Override
    public boolean first() throws ESQLException {
        return _operation.first();
    }

    @Override
    public boolean previous() throws ESQLException {
        return _operation.previous();
    }

    @Override
    public boolean absolute(final int position) throws ESQLException {
        return _operation.absolute(position);
    }

    @Override
    public boolean relative(final int rows) throws ESQLException {
        return _operation.relative(rows);
    }

    @Override
    public boolean next() throws ESQLException {
        return _operation.next();
    }

    @Override
    public boolean last() throws ESQLException {
        return _operation.last();
    }

    @Override
    public void afterLast() throws ESQLException {
        _operation.afterLast();
    }

    @Override
    public boolean isLast() throws ESQLException {
        return _operation.isLast();
    }

    @Override
    public boolean isFirst() throws ESQLException {
        return _operation.isFirst();
    }

    @Override
    public boolean isAfterLast() throws ESQLException {
        return _operation.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws ESQLException {
        return _operation.isBeforeFirst();
    }

    @Override
    public void setBoolean(final int position, final boolean value)
        throws ESQLException {
        _operation.setBoolean(position, value);
    }

    @Override
    public void setByte(final int position, final byte value)
        throws ESQLException {
        _operation.setByte(position, value);
    }

    @Override
    public void setBytes(final int position, final byte[] value)
        throws ESQLException {
        _operation.setBytes(position, value);
    }

    @Override
    public void setShort(final int position, final short value)
        throws ESQLException {
        _operation.setShort(position, value);
    }

    @Override
    public void setInt(final int position, final int value)
        throws ESQLException {
        _operation.setInt(position, value);
    }

    @Override
    public void setLong(final int position, final long value)
        throws ESQLException {
        _operation.setLong(position, value);
    }

    @Override
    public void setFloat(final int position, final float value)
        throws ESQLException {
        _operation.setFloat(position, value);
    }

    @Override
    public void setDouble(final int position, final double value)
        throws ESQLException {
        _operation.setDouble(position, value);
    }

    @Override
    public void setString(final int position, final String value)
        throws ESQLException {
        // setString, string setObject, getString and string getObject are the only value paths
        // that change charset; byte, stream and Clob values pass through untouched.
        _operation.setString(position, reviseCharsetForSet(value));
    }

    @Override
    public void setDate(final int position, final Date value)
        throws ESQLException {
        _operation.setDate(position, value);
    }

    @Override
    public void setTime(final int position, final Time value)
        throws ESQLException {
        _operation.setTime(position, value);
    }

    @Override
    public void setTimestamp(final int position, final Timestamp value)
        throws ESQLException {
        _operation.setTimestamp(position, value);
    }

    @Override
    public void setBigDecimal(final int position, final BigDecimal value)
        throws ESQLException {
        _operation.setBigDecimal(position, value);
    }

    @Override
    public void setBlob(final int position, final Blob value)
        throws ESQLException {
        _operation.setBlob(position, value);
    }

    @Override
    public void setClob(final int position, final Clob value)
        throws ESQLException {
        _operation.setClob(position, value);
    }

    @Override
    public void setArray(final int position, final Array value)
        throws ESQLException {
        _operation.setArray(position, value);
    }

    @Override
    public void setBinaryStream(final int position,
        final InputStream inputStream, final int length) throws ESQLException {
        _operation.setBinaryStream(position, inputStream, length);
    }

    @Override
    public void setCharacterStream(final int position, final Reader reader,
        final int length) throws ESQLException {
        _operation.setCharacterStream(position, reader, length);
    }

    @Override
    public void setAsciiStream(final int position,
        final InputStream inputStream, final int length) throws ESQLException {
        _operation.setAsciiStream(position, inputStream, length);
    }

    @Override
    public void setObject(final int position, final Object value)
        throws ESQLException {
        // Only String values are re-encoded; null and any other type go through unchanged.
        if (value != null && value instanceof String) {
            _operation.setObject(position, reviseCharsetForSet((String)value));
        } else {
            _operation.setObject(position, value);
        }
    }

    @Override
    public void setRef(final int position, final Ref value)
        throws ESQLException {
        _operation.setRef(position, value);
    }

    @Override
    public void setNull(final int position, final int type)
        throws ESQLException {
        _operation.setNull(position, type);
    }

    @Override
    public void setBean(final Object bean, final int start,
        final String[] props) throws ESQLException {
        _operation.setBean(bean, start, props);
    }

    @Override
    public boolean getBoolean(final int position) throws ESQLException {
        return _operation.getBoolean(position);
    }

    @Override
    public byte getByte(final int position) throws ESQLException {
        return _operation.getByte(position);
    }

    @Override
    public byte[] getBytes(final int position) throws ESQLException {
        return _operation.getBytes(position);
    }

    @Override
    public short getShort(final int position) throws ESQLException {
        return _operation.getShort(position);
    }

    @Override
    public int getInt(final int position) throws ESQLException {
        return _operation.getInt(position);
    }

    @Override
    public long getLong(final int position) throws ESQLException {
        return _operation.getLong(position);
    }

    @Override
    public float getFloat(final int position) throws ESQLException {
        return _operation.getFloat(position);
    }

    @Override
    public double getDouble(final int position) throws ESQLException {
        return _operation.getDouble(position);
    }

    @Override
    public String getString(final int position) throws ESQLException {
        // Converts after fetching, so a SQL NULL comes back as null.
        return reviseCharsetForGet(_operation.getString(position));
    }

    @Override
    public Date getDate(final int position) throws ESQLException {
        return _operation.getDate(position);
    }

    @Override
    public Time getTime(final int position) throws ESQLException {
        return _operation.getTime(position);
    }

    @Override
    public Timestamp getTimestamp(final int position) throws ESQLException {
        return _operation.getTimestamp(position);
    }

    @Override
    public BigDecimal getBigDecimal(final int position) throws ESQLException {
        return _operation.getBigDecimal(position);
    }

    @Override
    public Blob getBlob(final int position) throws ESQLException {
        return _operation.getBlob(position);
    }

    @Override
    public Clob getClob(final int position) throws ESQLException {
        return _operation.getClob(position);
    }

    @Override
    public Array getArray(final int position) throws ESQLException {
        return _operation.getArray(position);
    }

    @Override
    public InputStream getBinaryStream(final int position) throws ESQLException {
        return _operation.getBinaryStream(position);
    }

    @Override
    public Reader getCharacterStream(final int position) throws ESQLException {
        return _operation.getCharacterStream(position);
    }

    @Override
    public InputStream getAsciiStream(final int position) throws ESQLException {
        return _operation.getAsciiStream(position);
    }

    @Override
    public Object getObject(final int position) throws ESQLException {
        // The order of checks matters: a String is converted whether or not the database is
        // Oracle, and only non-String values reach the date case.
        final Object v = _operation.getObject(position);
        if (v != null && v instanceof String) {
            return reviseCharsetForGet((String)v);
        } else if (_oracle && v != null && v instanceof java.sql.Date) {
            // on Oracle, date values are fetched again as timestamps
            return _operation.getTimestamp(position);
        } else {
            // On non-Oracle databases, date values and all non-String objects are returned as
            // fetched.
            return v;
        }
    }

    @Override
    public Ref getRef(final int position) throws ESQLException {
        return _operation.getRef(position);
    }

    @Override
    public void getBean(final Object bean, final int start,
        final String[] props) throws ESQLException {
        _operation.getBean(bean, start, props);
    }

    @Override
    public Object[] getBeans(final String className, final int start,
        final String[] props) throws ESQLException {
        return _operation.getBeans(className, start, props);
    }

    @Override
    public void finalize() throws Throwable {
        // Only drops the references; it does not call close(), so the caller still has to close
        // the operation.
        _operation = null;
        _connection = null;
        super.finalize();
    }

}
