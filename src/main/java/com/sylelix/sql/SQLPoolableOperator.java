/*
 * Serves as the base for pooled SQL operators: every statement, cursor, parameter and
 * column-access call of SQLOperator gets a default body that closes the operator and throws
 * ESQLException, so a subclass overrides only the calls that fit its own kind of operation. Each
 * default first runs close(), which goes to the inherited logicalClose(). It then builds the
 * exception from MSG_INVALID_STATE and attaches the runtime class name and the statement from
 * sql() under the keys "operator" and "sql". isClosed() reads the same inherited logical-close
 * state, and finalize() warns about and logically closes an operator dropped while still open.
 */
package com.sylelix.sql;

import com.sylelix.pool.AbstractPoolable;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;

public abstract class SQLPoolableOperator extends AbstractPoolable 
 implements SQLOperator{
   
   /**
    * Instance field, not a constant, read each time an exception is built, so a subclass that
    * assigns new text in its constructor changes the message of every default method below.
    */
   protected String MSG_INVALID_STATE="Invalid invoking,called method is not match SQL operation you declared";
   
  /**
   * Releases nothing here; any resource a subclass holds is freed on this path only if that
   * subclass overrides this method.
   */
  public void physicalClose() {

  }
  /**
   * Reports healthy in every state, including after close, because no condition is checked.
   */
  public boolean isHealth() {
    return true;
  }
  /**
   * Closing from a caller's view is the inherited logical close; every default method below calls
   * this before it builds its exception.
   */
  public void close() {
    this.logicalClose();
  }
  /**
   * Answers from the inherited logical-close state that close() acts on; no separate flag is kept
   * in this class.
   */
  public boolean isClosed() {
    return this.isLogicalClosed();
  }
  /**
   * Supplies the concrete operator's statement as a Serializable; it is called after close() in
   * every default method and again in finalize, so it has to answer on an operator that is already
   * closed.
   */
  protected abstract Serializable sql();
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#absolute(int)
   */
  public boolean absolute(int position) throws ESQLException {
    // Default for a cursor move: the operator is closed before the exception exists, so a caller
    // that catches it is left with a closed operator. For example, a subclass that overrides only
    // executeUpdate() closes and throws here on absolute(3), with "operator" set to that
    // subclass's name.
    this.close();
    // The second argument is passed as null, so the message and the two context entries below are
    // all that describe the failure.
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    // getClass() returns the runtime subclass rather than this base class, so the context names
    // the operator that was actually misused.
    e.context().add("operator",getClass().getName());
    // sql() runs after close(); if it throws, the operator stays closed and that error propagates
    // instead of this ESQLException.
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#addBatch()
   */
  public void addBatch() throws ESQLException {
    // Batch calls land here unless a subclass supports batching; nothing is queued before the
    // throw.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#addBatch(java.lang.String)
   */
  public void addBatch(String sql) throws ESQLException {
    // The sql argument is never read: the sql() call below is the method, not this parameter, so
    // the context records the operator's own statement rather than the text passed in.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;

  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#afterLast()
   */
  public void afterLast() throws ESQLException {
    // No cursor state exists in this class, so the move is refused and the operator closed.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#beforeFirst()
   */
  public void beforeFirst() throws ESQLException {
    // Follows the same close-then-throw path as absolute().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#clearBatch()
   */
  public void clearBatch() throws ESQLException {
    // Even clearing, which would change nothing, closes the operator here, so a defensive
    // clearBatch() on the wrong kind of operator ends its use.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;

  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#clearParameters()
   */
  public void clearParameters() throws ESQLException {
    // A parameter reset gets the same treatment: an operator without parameters closes and throws
    // rather than ignoring the call.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#execute()
   */
  public boolean execute() throws ESQLException {
    // The boolean result is never produced; the throw is the only way out of this method.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#executeBatch()
   */
  public int[] executeBatch() throws ESQLException {
    // No update-count array is returned; the array-returning batch path fails exactly like the
    // single calls.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#executeQuery()
   */
  public int executeQuery() throws ESQLException {
    // Declared to return int, but this default never reaches a return, so what that number means
    // is decided by the overriding subclass.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#executeUpdate()
   */
  public int executeUpdate() throws ESQLException {
    // An operator not built for updates is closed here before any statement runs.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#first()
   */
  public boolean first() throws ESQLException {
    // Same refusal as the other cursor moves; no row is positioned.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getFetchSize()
   */
  public int getFetchSize() throws ESQLException {
    // Even reading a setting closes the operator by default, so probing the fetch size is not a
    // side-effect-free check.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getMetaData()
   */
  public ResultSetMetaData getMetaData() throws ESQLException {
    // No metadata object is built; callers get the exception, never a null result.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#last()
   */
  public boolean last() throws ESQLException {
    // Same close-then-throw path as first().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#next()
   */
  public boolean next() throws ESQLException {
    // A loop such as while(op.next()) on the wrong operator ends on its first call with this
    // exception, not with false.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#previous()
   */
  public boolean previous() throws ESQLException {
    // Moving backwards is refused the same way as moving forwards.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#isAfterLast()
   */
  public boolean isAfterLast() throws ESQLException {
    // Position queries are refused too; there is no false default to fall back on.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#isBeforeFirst()
   */
  public boolean isBeforeFirst() throws ESQLException {
    // Same refusal as isAfterLast().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#isFirst()
   */
  public boolean isFirst() throws ESQLException {
    // Same refusal as isAfterLast().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#isLast()
   */
  public boolean isLast() throws ESQLException {
    // Same refusal as isAfterLast().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#relative(int)
   */
  public boolean relative(int rows) throws ESQLException {
    // The rows offset, negative, zero or positive, is never inspected.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#recordsCount()
   */
  public int recordsCount() throws ESQLException {
    // No count is returned by default, not even 0.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#batchRecordsCount()
   */
  public int[] batchRecordsCount() throws ESQLException {
    // Batch counts fail like recordsCount(); no empty array is returned.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#registerOutParameter(int, int, int)
   */
  public void registerOutParameter(int position, int sqlType, int scale)
      throws ESQLException {
    // Out-parameter registration is left to a subclass that supports it; position, sqlType and
    // scale are unused here.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;

  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#registerOutParameter(int, int, java.lang.String)
   */
  public void registerOutParameter(int position, int sqlType, String typeName)
      throws ESQLException {
    // typeName, null or not, is never read before the operator is closed.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#registerOutParameter(int, int)
   */
  public void registerOutParameter(int position, int sqlType)
      throws ESQLException {
    // The two-argument form follows the same path as the other overloads.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setFetchSize(int)
   */
  public void setFetchSize(int size) throws ESQLException {
    // A size of 0 or a negative size gets the same result as any other value, since nothing is
    // checked.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getArray(int)
   */
  public Array getArray(int position) throws ESQLException {
    // Column getters share one rule here: position is not range-checked and every call closes the
    // operator.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getAsciiStream(int)
   */
  public InputStream getAsciiStream(int position) throws ESQLException {
    // No stream is opened, so the caller has nothing to close.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getBigDecimal(int)
   */
  public BigDecimal getBigDecimal(int position) throws ESQLException {
    // No BigDecimal is built; the value never reaches the caller.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getBinaryStream(int)
   */
  public InputStream getBinaryStream(int position) throws ESQLException {
    // As with getAsciiStream(), no stream is created.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getBlob(int)
   */
  public Blob getBlob(int position) throws ESQLException {
    // No Blob handle is returned, null or otherwise.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getBoolean(int)
   */
  public boolean getBoolean(int position) throws ESQLException {
    // Primitive getters cannot signal failure through a value, so the exception is the only
    // outcome.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getByte(int)
   */
  public byte getByte(int position) throws ESQLException {
    // Same as getBoolean(): no default byte is returned.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getBytes(int)
   */
  public byte[] getBytes(int position) throws ESQLException {
    // No array is returned, not even an empty one.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getCharacterStream(int)
   */
  public Reader getCharacterStream(int position) throws ESQLException {
    // No Reader is created.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getClob(int)
   */
  public Clob getClob(int position) throws ESQLException {
    // Same as getBlob(): no handle is returned.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getDate(int)
   */
  public Date getDate(int position) throws ESQLException {
    // No Date is built for any position.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getDouble(int)
   */
  public double getDouble(int position) throws ESQLException {
    // No default 0.0 is returned; the call always throws.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getFloat(int)
   */
  public float getFloat(int position) throws ESQLException {
    // Same as getDouble().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getInt(int)
   */
  public int getInt(int position) throws ESQLException {
    // No default 0 is returned; the call always throws.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getLong(int)
   */
  public long getLong(int position) throws ESQLException {
    // Same as getInt().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getObject(int)
   */
  public Object getObject(int position) throws ESQLException {
    // Returns no null placeholder; the exception is the only result.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getRef(int)
   */
  public Ref getRef(int position) throws ESQLException {
    // Same as getBlob(): no handle is returned.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getShort(int)
   */
  public short getShort(int position) throws ESQLException {
    // Same as getInt().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getString(int)
   */
  public String getString(int position) throws ESQLException {
    // No null or empty text is returned.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getTime(int)
   */
  public Time getTime(int position) throws ESQLException {
    // Same as getDate().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getTimestamp(int)
   */
  public Timestamp getTimestamp(int position) throws ESQLException {
    // Same as getDate().
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#wasNull()
   */
  public boolean wasNull() throws ESQLException {
    // With no earlier column read to refer to, wasNull() fails just like the getters.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getBean(java.lang.Object, int, java.lang.String[])
   */
  public void getBean(Object bean, int start, String[] props)
      throws ESQLException {
    // bean is left unchanged, and start and props are never read.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#getBeans(java.lang.String, int, java.lang.String[])
   */
  public Object[] getBeans(String className, int start, String[] props)
      throws ESQLException {
    // className is not loaded and no array is created.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setArray(int, java.sql.Array)
   */
  public void setArray(int position, Array value) throws ESQLException {
    // Parameter setters share the getters' rule: the value is not stored and the operator is
    // closed.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setAsciiStream(int, java.io.InputStream, int)
   */
  public void setAsciiStream(int position, InputStream inputStream, int length)
      throws ESQLException {
    // The stream is never touched here, so it stays open and remains the caller's to close; length
    // is ignored.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setBigDecimal(int, java.math.BigDecimal)
   */
  public void setBigDecimal(int position, BigDecimal value)
      throws ESQLException {
    // The value is dropped without any check, null included.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setBinaryStream(int, java.io.InputStream, int)
   */
  public void setBinaryStream(int position, InputStream inputStream, int length)
      throws ESQLException {
    // Same as setAsciiStream(): the stream stays open and length is ignored.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setBlob(int, java.sql.Blob)
   */
  public void setBlob(int position, Blob value) throws ESQLException {
    // The Blob is not read.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setBoolean(int, boolean)
   */
  public void setBoolean(int position, boolean value) throws ESQLException {
    // The value is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setByte(int, byte)
   */
  public void setByte(int position, byte value) throws ESQLException {
    // The value is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setBytes(int, byte[])
   */
  public void setBytes(int position, byte[] value) throws ESQLException {
    // The array is not read or copied.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setCharacterStream(int, java.io.Reader, int)
   */
  public void setCharacterStream(int position, Reader reader, int length)
      throws ESQLException {
    // The reader is never touched and stays open for the caller to close.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setClob(int, java.sql.Clob)
   */
  public void setClob(int position, Clob value) throws ESQLException {
    // The Clob is not read.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setDate(int, java.sql.Date)
   */
  public void setDate(int position, Date value) throws ESQLException {
    // The Date is dropped without conversion.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setDouble(int, double)
   */
  public void setDouble(int position, double value) throws ESQLException {
    // The value is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setFloat(int, float)
   */
  public void setFloat(int position, float value) throws ESQLException {
    // The value is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setInt(int, int)
   */
  public void setInt(int position, int value) throws ESQLException {
    // The value is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setLong(int, long)
   */
  public void setLong(int position, long value) throws ESQLException {
    // The value is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setNull(int, int)
   */
  public void setNull(int position, int type) throws ESQLException {
    // type is ignored, so no null of any SQL type is recorded.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setObject(int, java.lang.Object)
   */
  public void setObject(int position, Object value) throws ESQLException {
    // The object is not inspected, null included.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setRef(int, java.sql.Ref)
   */
  public void setRef(int position, Ref value) throws ESQLException {
    // The Ref is not read.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setShort(int, short)
   */
  public void setShort(int position, short value) throws ESQLException {
    // The value is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setString(int, java.lang.String)
   */
  public void setString(int position, String value) throws ESQLException {
    // The string is dropped, null or empty included.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setTime(int, java.sql.Time)
   */
  public void setTime(int position, Time value) throws ESQLException {
    // The Time is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setTimestamp(int, java.sql.Timestamp)
   */
  public void setTimestamp(int position, Timestamp value) throws ESQLException {
    // The Timestamp is dropped.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  /* (non-Javadoc)
   * @see com.sylelix.sql.SQLOperator#setBean(java.lang.Object, int, java.lang.String[])
   */
  public void setBean(Object bean, int start, String[] props)
      throws ESQLException {
    // None of bean's properties are read, whatever start and props hold.
    this.close();
    ESQLException e=new ESQLException(MSG_INVALID_STATE,null);
    e.context().add("operator",getClass().getName());
    e.context().add("sql",sql());
    throw e;
  }
  public void finalize() throws Throwable{
    // Runs only if the garbage collector finalizes the object; an operator still open at that
    // point is logged with its id and statement, then closed through logicalClose(false), the
    // overload that close() does not use.
    if(!isLogicalClosed()){
      // sql() is evaluated while the message is built, so a subclass whose sql() throws here
      // leaves finalize before logicalClose(false) and the cleanup below.
      getLog().warn(getId()+" has not been closed evidently.It's statement is:"+sql());
      logicalClose(false);
    }
    // Cleared whether or not the operator was open, so the inherited field no longer holds that
    // reference.
    _unhealthCause=null;
    // The superclass's finalize runs last, after this class's own cleanup.
    super.finalize();
  }
}
