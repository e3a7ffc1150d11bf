/*
 * Declares every call a pooled SQL operator exposes: binding parameters, batching, executing,
 * moving a cursor over a result and reading values back. SQLBatch passes binding positions
 * straight to PreparedStatement, so there they follow JDBC parameter numbering. Every call reports
 * failure through ESQLException except close and isClosed, which declare no checked exception. The
 * factory returns operators typed as this interface, and callers use them until they call close.
 */
package com.sylelix.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;

public interface SQLOperation
{
    /**
     * In SQLBatch, addBatch() queues the current parameters under the prepared SQL, and
     * addBatch(String) queues a separate text. clearBatch drops both kinds of queued command along
     * with the recorded texts.
     */
    public void addBatch() throws ESQLException;

    public void addBatch(String sql) throws ESQLException;

    public void clearBatch() throws ESQLException;

    public int[] executeBatch() throws ESQLException;

    /**
     * The three overloads differ only in what comes with the SQL type: nothing, a scale, or a type
     * name.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws ESQLException;

    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws ESQLException;

    public void registerOutParameter(int parameterIndex, int sqlType,
            String typeName) throws ESQLException;

    public void clearParameters() throws ESQLException;

    public int getFetchSize() throws ESQLException;

    public void setFetchSize(int size) throws ESQLException;

    /**
     * SQLBatch answers execute by running its batch and returning false.
     */
    public boolean execute() throws ESQLException;

    public int executeQuery() throws ESQLException;

    public int executeUpdate() throws ESQLException;

    public ResultSetMetaData getMetaData() throws ESQLException;

    public boolean wasNull() throws ESQLException;

    /**
     * recordsCount gives a single count, while batchRecordsCount gives one entry per queued
     * command. SQLBatch keeps that array from its last executeBatch and returns null before one
     * has run.
     */
    public int recordsCount() throws ESQLException;

    public int[] batchRecordsCount() throws ESQLException;

    /**
     * Cursor calls that move over the current result and test where the cursor stands.
     */
    public void beforeFirst() throws ESQLException;

    public boolean first() throws ESQLException;

    public boolean previous() throws ESQLException;

    public boolean absolute(int row) throws ESQLException;

    public boolean relative(int rows) throws ESQLException;

    public boolean next() throws ESQLException;

    public boolean last() throws ESQLException;

    public void afterLast() throws ESQLException;

    public boolean isLast() throws ESQLException;

    public boolean isFirst() throws ESQLException;

    public boolean isAfterLast() throws ESQLException;

    public boolean isBeforeFirst() throws ESQLException;

    /**
     * SQLEmpty's isClosed always returns true.
     */
    public void close();

    public boolean isClosed();

    public void setBoolean(int position, boolean value) throws ESQLException;

    public void setByte(int position, byte value) throws ESQLException;

    public void setBytes(int position, byte[] value) throws ESQLException;

    public void setShort(int position, short value) throws ESQLException;

    public void setInt(int position, int value) throws ESQLException;

    public void setLong(int position, long value) throws ESQLException;

    public void setFloat(int position, float value) throws ESQLException;

    public void setDouble(int position, double value) throws ESQLException;

    public void setString(int position, String value) throws ESQLException;

    public void setDate(int position, Date value) throws ESQLException;

    public void setTime(int position, Time value) throws ESQLException;

    public void setTimestamp(int position, Timestamp value)
            throws ESQLException;

    public void setBigDecimal(int position, BigDecimal value)
            throws ESQLException;

    public void setBlob(int position, Blob value) throws ESQLException;

    public void setClob(int position, Clob value) throws ESQLException;

    public void setArray(int position, Array value) throws ESQLException;

    public void setBinaryStream(int position, InputStream inputStream,
            int length) throws ESQLException;

    public void setCharacterStream(int position, Reader reader, int length)
            throws ESQLException;

    public void setAsciiStream(int position, InputStream inputStream, int length)
            throws ESQLException;

    public void setObject(int position, Object value) throws ESQLException;

    public void setRef(int position, Ref value) throws ESQLException;

    public void setNull(int position, int sqlType) throws ESQLException;

    /**
     * In SQLBatch, setBean binds props[i] to position start + i, reading each value from the bean.
     * A null value is bound as SQL NULL with a type derived from the property.
     */
    public void setBean(Object bean, int start, String[] props)
            throws ESQLException;

    public boolean getBoolean(int position) throws ESQLException;

    public byte getByte(int position) throws ESQLException;

    public byte[] getBytes(int position) throws ESQLException;

    public short getShort(int position) throws ESQLException;

    public int getInt(int position) throws ESQLException;

    public long getLong(int position) throws ESQLException;

    public float getFloat(int position) throws ESQLException;

    public double getDouble(int position) throws ESQLException;

    public String getString(int position) throws ESQLException;

    public Date getDate(int position) throws ESQLException;

    public Time getTime(int position) throws ESQLException;

    public Timestamp getTimestamp(int position) throws ESQLException;

    public BigDecimal getBigDecimal(int position) throws ESQLException;

    public Blob getBlob(int position) throws ESQLException;

    public Clob getClob(int position) throws ESQLException;

    public Array getArray(int position) throws ESQLException;

    public InputStream getBinaryStream(int position) throws ESQLException;

    public Reader getCharacterStream(int position) throws ESQLException;

    public InputStream getAsciiStream(int position) throws ESQLException;

    public Object getObject(int position) throws ESQLException;

    public Ref getRef(int position) throws ESQLException;

    public void getBean(Object bean, int start, String[] props)
            throws ESQLException;

    public Object[] getBeans(String key, int start, String[] props)
            throws ESQLException;
}
