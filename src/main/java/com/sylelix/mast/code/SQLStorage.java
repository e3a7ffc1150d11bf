/*
 * Stores the Item records of one catalog in a single relational table, whose name is substituted
 * into fixed SQL templates. Each public method takes a new connection from the locator and checks
 * that the table exists in the configured schema. load, build, store and add create the table when
 * it is absent. Each method then runs its statements through an SQLBase wrapper and closes the
 * connection in a finally block. The select, insert and update templates share one 18-column
 * order, and booleans are stored as INTEGER 1 or 0. build and add run inside a manual transaction
 * that is rolled back on failure; the other methods use auto-commit.
 */
package com.sylelix.mast.code;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;
import com.sylelix.sql.DataSourceLocator;
import com.sylelix.sql.Database;
import com.sylelix.sql.ESQLException;
import com.sylelix.sql.SQLBase;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;

public class SQLStorage implements Storage {
   /**
    * Receives only failures from closing a connection and from rollback; every other error is
    * wrapped and rethrown.
    */
   protected static Log LOG = LogFactory.getLog(SQLStorage.class.getName());
   
   /**
    * Every statement replaces this token with _tableName through StringUtil.replace before it
    * runs, so the table name becomes part of the SQL text and is not bound as a parameter.
    */
   protected static final String VAR_TABLENAME = "{table-name}";
   
   /**
    * The column positions here, 1 to 18, are the indices that load reads, so changing the order
    * means changing those getString and getInt calls too. sequence is VARCHAR, so the sort is by
    * text: "10" comes before "9" unless the values are zero-padded, as "000000009" and "000000010"
    * are.
    */
   protected static final String SQL_SELECT = "select "
                                                  + "code, "
                                                  + "info, "
                                                  + "note, "
                                                  + "display, "
                                                  + "deprecated, "
                                                  + "selectable, "
                                                  + "includable, "
                                                  + "sequence, "
                                                  + "groups, "
                                                  + "composite, "
                                                  + "hint, "
                                                  + "link, "
                                                  + "resv1, "
                                                  + "resv2, "
                                                  + "resv3, "
                                                  + "resv4, "
                                                  + "resv5, "
                                                  + "resv6 "
                                              + "from "
                                                  + VAR_TABLENAME
                                              + " order by sequence ASC"; 
   
   /**
    * code is the primary key, so an insert that repeats a code fails. The VARCHAR widths limit the
    * field lengths the table accepts; for example, code holds at most 64 characters.
    */
   protected static final String SQL_CREATE = "create table "
                                                  + VAR_TABLENAME
                                                  + "( "
                                                  + "code VARCHAR(64) NOT NULL, "
                                                  + "info VARCHAR(128), "
                                                  + "note VARCHAR(254), "
                                                  + "display INTEGER, "
                                                  + "deprecated INTEGER, "
                                                  + "selectable INTEGER, "
                                                  + "includable INTEGER, "
                                                  + "sequence VARCHAR(64), "
                                                  + "groups VARCHAR(254), "
                                                  + "composite VARCHAR(254), "
                                                  + "hint VARCHAR(128), "
                                                  + "link VARCHAR(254), "
                                                  + "resv1 VARCHAR(254), "
                                                  + "resv2 VARCHAR(254), "
                                                  + "resv3 VARCHAR(254), "
                                                  + "resv4 INTEGER, "
                                                  + "resv5 INTEGER, "
                                                  + "resv6 INTEGER, "
                                                  + "PRIMARY KEY ( code ) "
                                                  + ")";
   
   /**
    * The 18 placeholders follow the same column order as SQL_SELECT, and both build and insertItem
    * bind indices 1 to 18 in that order.
    */
   protected static final String SQL_INSERT = "insert into "
       + VAR_TABLENAME
       + "( "
       + "code, "
       + "info, "
       + "note, "
       + "display, "
       + "deprecated, "
       + "selectable, "
       + "includable, "
       + "sequence, "
       + "groups, "
       + "composite, "
       + "hint, "
       + "link, "
       + "resv1, "
       + "resv2, "
       + "resv3, "
       + "resv4, "
       + "resv5, "
       + "resv6"
       + ") "
       + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   
   protected static final String SQL_DROP = "drop table "
                                                  + VAR_TABLENAME; 
   
   /**
    * build uses this to empty an existing table inside its transaction before it inserts again.
    */
   protected static final String SQL_DELETE_ALL = "delete from "
                                                      + VAR_TABLENAME;
   
   protected static final String SQL_DELETE_ONE = "delete from "
                                                      + VAR_TABLENAME
                                                      + " where code=?"; 
   
   /**
    * Sets every column, code included, so a row can be renamed. Parameter 19 is the old code that
    * the where clause matches.
    */
   protected static final String SQL_UPDATE = "update "
                                                  + VAR_TABLENAME
                                                  + " set "
                                                  + "code=?, "
                                                  + "info=?, "
                                                  + "note=?, "
                                                  + "display=?, "
                                                  + "deprecated=?, "
                                                  + "selectable=?, "
                                                  + "includable=?, "
                                                  + "sequence=?, "
                                                  + "groups=?, "
                                                  + "composite=?, "
                                                  + "hint=?, "
                                                  + "link=?, "
                                                  + "resv1=?, "
                                                  + "resv2=?, "
                                                  + "resv3=?, "
                                                  + "resv4=?, "
                                                  + "resv5=?, "
                                                  + "resv6=? "
                                                  + "where code=?";
   
   /**
    * count(*) of rows that have the given code; a result above zero means the code is already
    * taken.
    */
   protected static final String SQL_CODE_COUNT = "select count(*) from "
                                                      + VAR_TABLENAME
                                                      + " where code=?";
   
   private DataSourceLocator _locator;
   private String _tableName;
   /**
    * Used only in the existence check, together with the table name; the SQL text itself uses the
    * bare table name.
    */
   private String _schema;
   
   public SQLStorage(DataSourceLocator locator, String tableName, String schema) {
      this._locator = locator;
      this._tableName = tableName;
      this._schema = schema;
   }
   
   /**
    * Returns all rows in ascending sequence text order. If the table is missing, it is created and
    * an empty array is returned, because a new table holds no rows. Any Throwable, including ones
    * raised while reading rows, is wrapped in a StorageException that carries the table name.
    */
   public Item[] load() throws StorageException {      
      Connection conn = null;
      try {       
         DataSource ds = _locator.getDataSource();
         conn = ds.getConnection();
         // Auto-commit makes a create table issued here take effect without an explicit commit.
         conn.setAutoCommit(true);
         SQLBase sqlBase = new SQLBase(conn);
         
         if(!tableExsits(conn)){
            createTable(sqlBase);
            
            return new Item[0];
         }
         
         sqlBase.startStatement(StringUtil.replace(SQL_SELECT, VAR_TABLENAME, _tableName), true);
         sqlBase.executeQuery();
         
         Item[] list = new Item[0];
         while(sqlBase.next()){
            Item ni = new Item();
            ni.setCode(sqlBase.getString(1));
            ni.setInfo(sqlBase.getString(2));
            ni.setNote(sqlBase.getString(3));
            // Only a stored value of exactly 1 becomes true; 0 or any other integer reads as
            // false.
            ni.setDisplay(sqlBase.getInt(4)==1);
            ni.setDeprecated(sqlBase.getInt(5)==1);
            ni.setSelectable(sqlBase.getInt(6)==1);
            ni.setIncludable(sqlBase.getInt(7)==1);
            ni.setSequence(sqlBase.getString(8));
            ni.setGroups(sqlBase.getString(9));
            ni.setComposite(sqlBase.getString(10));
            ni.setHint(sqlBase.getString(11));
            ni.setLink(sqlBase.getString(12));
            ni.setResv1(sqlBase.getString(13));
            ni.setResv2(sqlBase.getString(14));
            ni.setResv3(sqlBase.getString(15));
            ni.setResv4(sqlBase.getInt(16));
            ni.setResv5(sqlBase.getInt(17));
            ni.setResv6(sqlBase.getInt(18));
            // The array is replaced by one that is one element longer for each row read.
            list = (Item[])ArrayUtil.addElement(list, ni, Item.class);
         }
         
         sqlBase.close();
         
         return list;
      }
      catch(Throwable t){
         StorageException e = new StorageException(_tableName, t);
         
         throw e;
      }
      finally {
         try{
            // Close failures are only logged, so they neither hide the returned value nor replace
            // an exception already being thrown.
            if(conn != null) conn.close();
         }
         catch(SQLException e){
            LOG.error(e);
         }
      }
   }
   
   /**
    * Replaces the whole table content with the given items as one transaction. An existing table
    * is emptied and a missing one is created, then every item is inserted through one batch and
    * committed. A null or empty array leaves the table empty. Duplicate codes in the array break
    * the primary key in executeBatch, and the catch then rolls back.
    */
   public void build(Item[] items) throws StorageException {      
      Connection conn = null;
      try {
         DataSource ds = _locator.getDataSource();
         conn = ds.getConnection();
         // Turning auto-commit off makes the delete and all inserts commit together, or roll back
         // together.
         conn.setAutoCommit(false);
         SQLBase sqlBase = new SQLBase(conn);
   
         if(tableExsits(conn)){
            deleteAllItems(sqlBase);
         } else {
            createTable(sqlBase);
         }
         
         if(items == null || items.length == 0){
            // The commit is still needed here so that the deletion of the old rows is saved.
            conn.commit();
            return;
         }
         
         // The insert is prepared once; each pass of the loop binds the 18 values for one item and
         // queues them with addBatch.
         sqlBase.startBatch(StringUtil.replace(SQL_INSERT, VAR_TABLENAME, _tableName));
         
         for(int i = 0, sz = items.length;i < sz; i++){
            sqlBase.setString(1, items[i].getCode());
            sqlBase.setString(2, items[i].getInfo());
            sqlBase.setString(3, items[i].getNote());
            sqlBase.setInt(4, items[i].isDisplay()?1:0);
            sqlBase.setInt(5, items[i].isDeprecated()?1:0);
            sqlBase.setInt(6, items[i].isSelectable()?1:0);
            sqlBase.setInt(7, items[i].isIncludable()?1:0);
            sqlBase.setString(8, items[i].getSequence());
            sqlBase.setString(9, items[i].getGroups());
            sqlBase.setString(10, items[i].getComposite());
            sqlBase.setString(11, items[i].getHint());
            sqlBase.setString(12, items[i].getLink());
            sqlBase.setString(13, items[i].getResv1());
            sqlBase.setString(14, items[i].getResv2());
            sqlBase.setString(15, items[i].getResv3());
            sqlBase.setInt(16, items[i].getResv4());
            sqlBase.setInt(17, items[i].getResv5());
            sqlBase.setInt(18, items[i].getResv6());
            
            sqlBase.addBatch();
         }
         
         sqlBase.executeBatch();
         sqlBase.close();
         
         conn.commit();
      }
      catch(Throwable t){
         try {
            // If rollback itself fails, that is only logged, and the original cause is still the
            // one wrapped and thrown.
            if(conn != null) conn.rollback();
         }
         catch(SQLException e1){
            LOG.error("fail to roolback", e1);
         }
         
         StorageException e = new StorageException(_tableName, t);
         
         throw e;
      }
      finally {
         try{
            if(conn != null) conn.close();
         }
         catch(SQLException e){
            LOG.error(e);
         }
      }
   }
   
   /**
    * Drops the table when it exists and does nothing otherwise. On failure the table name goes
    * into the exception context and not into the constructor.
    */
   public void destroy() throws StorageException {      
      Connection conn = null;
      try {
         DataSource ds = _locator.getDataSource();
         conn = ds.getConnection();
         conn.setAutoCommit(true);
         SQLBase sqlBase = new SQLBase(conn);
                     
         if(tableExsits(conn)){
            sqlBase.startStatement(StringUtil.replace(SQL_DROP, VAR_TABLENAME, _tableName), true);
            sqlBase.executeUpdate();
            
            sqlBase.close();
         }
      }
      catch(Throwable t){
         StorageException e = new StorageException(t);
         e.context().add("tableName", _tableName);
         
         throw e;
      }
      finally {
         try{
            if(conn != null) conn.close();
         }
         catch(SQLException e){
            LOG.error(e);
         }
      }
   }
   
   /**
    * Overwrites the row whose code is oldcode with every field of item, which may give the row a
    * new code. Returns false for a null or empty oldcode, when the table first had to be created,
    * or when no row matched. Example: with oldcode "A", an item coded "B" and an existing row "B",
    * the count is 1. ItemAlreadyExistException is then thrown, and the catch below wraps it in a
    * StorageException.
    */
   public boolean store(String oldcode, Item item) throws StorageException {      
      if(oldcode == null || oldcode.length() == 0) return false;
      
      Connection conn = null;
      try {
         DataSource ds = _locator.getDataSource();
         conn = ds.getConnection();
         conn.setAutoCommit(true);
         SQLBase sqlBase = new SQLBase(conn);
         
         if(!tableExsits(conn)){
            createTable(sqlBase);
            
            return false;
         }
         
         // The duplicate check is skipped when the code is unchanged, because the row being
         // updated would count itself.
         if(!oldcode.equals(item.getCode()) && otherItemWithSameCode(sqlBase, item)){
            throw new ItemAlreadyExistException("A item with code '" + item.getCode() + "' has already exists.");
         }

         return updateItem(sqlBase, oldcode, item);
      }
      catch(Throwable t){
         StorageException e = new StorageException(_tableName, t);
         e.context().add("item", item);
         
         throw e;
      }
      finally {
         try{
            if(conn != null) conn.close();
         }
         catch(SQLException e){
            LOG.error(e);
         }
      }
   }
   
   /**
    * Inserts item only if no row has its code yet. Serializable isolation and a manual commit
    * place the duplicate check and the insert in one transaction. A duplicate raises
    * ItemAlreadyExistException, which leads to a rollback and is rethrown wrapped in
    * StorageException.
    */
   public boolean add(Item item) throws StorageException {      
      Connection conn = null;
      try {
         DataSource ds = _locator.getDataSource();
         conn = ds.getConnection();
         conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
         conn.setAutoCommit(false);
         SQLBase sqlBase = new SQLBase(conn);
         
         if(!tableExsits(conn)){
            createTable(sqlBase);
            
            // The new table is committed on its own before the duplicate check and insert run.
            conn.commit();
         }

         if(otherItemWithSameCode(sqlBase, item)){
            throw new ItemAlreadyExistException("A item with code '" + item.getCode() + "' has already exists.");
         }
         
         boolean ret = insertItem(sqlBase, item);
         
         conn.commit();
         
         return ret;
      }
      catch(Throwable t){
         try {
            if(conn != null) conn.rollback();
         }
         catch(SQLException e1){
            LOG.error("fail to roolback", e1);
         }
         
         StorageException e = new StorageException(_tableName, t);
         e.context().add("item", item);
         
         throw e;
      }
      finally {
         try{
            if(conn != null) conn.close();
         }
         catch(SQLException e){
            LOG.error(e);
         }
      }
   }
   
   /**
    * Deletes the row that matches item's code. Returns false when the table is missing or no row
    * matched, and does not create the table.
    */
   public boolean remove(Item item) throws StorageException {      
      Connection conn = null;
      try {
         DataSource ds = _locator.getDataSource();
         conn = ds.getConnection();
         conn.setAutoCommit(true);
         SQLBase sqlBase = new SQLBase(conn);

         if(!tableExsits(conn)) return false;
         
         return deleteItem(sqlBase, item);
      }
      catch(Throwable t){
         StorageException e = new StorageException(t);
         e.context().add("tableName", _tableName);
         e.context().add("item", item);
         
         throw e;
      }
      finally {
         try{
            if(conn != null) conn.close();
         }
         catch(SQLException e){
            LOG.error(e);
         }
      }
   }
   
   private boolean tableExsits(Connection conn)  throws ESQLException {
      Database db = new Database(conn);
      
      // The check uses _schema, while the statements use the unqualified table name.
      return db.entityExists(_schema, _tableName);
   }
   
   /**
    * Runs on the caller's connection, so inside build it belongs to the same uncommitted
    * transaction.
    */
   protected void deleteAllItems(SQLBase sqlBase) throws ESQLException  {
      sqlBase.startStatement(StringUtil.replace(SQL_DELETE_ALL, VAR_TABLENAME, _tableName), true);
      sqlBase.executeUpdate();
      
      sqlBase.close();
   }
   
   private void createTable(SQLBase sqlBase) throws ESQLException  {
      sqlBase.startStatement(StringUtil.replace(SQL_CREATE, VAR_TABLENAME, _tableName), true);
      sqlBase.executeUpdate();
      
      sqlBase.close();
   }
   
   private boolean deleteItem(SQLBase sqlBase, Item item) throws ESQLException {
      sqlBase.startStatement(StringUtil.replace(SQL_DELETE_ONE, VAR_TABLENAME, _tableName), true);
      sqlBase.setString(1, item.getCode());
      int count = sqlBase.executeUpdate();
      
      sqlBase.close();
      
      // True when at least one row was removed.
      if(count > 0)  return true;
      return false;
   }
   
   private boolean otherItemWithSameCode(SQLBase sqlBase, Item item) throws ESQLException {
      sqlBase.startStatement(StringUtil.replace(SQL_CODE_COUNT, VAR_TABLENAME, _tableName), true);
      sqlBase.setString(1, item.getCode());
      sqlBase.executeQuery();
      // count(*) always yields exactly one row, so one call to next positions the cursor on the
      // result.
      sqlBase.next();
      
      boolean ret = sqlBase.getInt(1) > 0;
      
      sqlBase.close();
      
      return ret;
   }
   
   /**
    * Binds the same 18 values, in the same order, as the batch in build, and reports true when the
    * update count is positive.
    */
   private boolean insertItem(SQLBase sqlBase, Item item) throws ESQLException {
      sqlBase.startStatement(StringUtil.replace(SQL_INSERT, VAR_TABLENAME, _tableName), true);
      sqlBase.setString(1, item.getCode());
      sqlBase.setString(2, item.getInfo());
      sqlBase.setString(3, item.getNote());
      sqlBase.setInt(4, item.isDisplay()?1:0);
      sqlBase.setInt(5, item.isDeprecated()?1:0);
      sqlBase.setInt(6, item.isSelectable()?1:0);
      sqlBase.setInt(7, item.isIncludable()?1:0);
      sqlBase.setString(8, item.getSequence());
      sqlBase.setString(9, item.getGroups());
      sqlBase.setString(10, item.getComposite());
      sqlBase.setString(11, item.getHint());
      sqlBase.setString(12, item.getLink());
      sqlBase.setString(13, item.getResv1());
      sqlBase.setString(14, item.getResv2());
      sqlBase.setString(15, item.getResv3());
      sqlBase.setInt(16, item.getResv4());
      sqlBase.setInt(17, item.getResv5());
      sqlBase.setInt(18, item.getResv6());
      
      int count = sqlBase.executeUpdate();
      sqlBase.close();
      if(count > 0)  return true;
      return false;
   }
   
   private boolean updateItem(SQLBase sqlBase, String oldcode, Item item) throws ESQLException {
      sqlBase.startStatement(StringUtil.replace(SQL_UPDATE, VAR_TABLENAME, _tableName), true);
      sqlBase.setString(1, item.getCode());
      sqlBase.setString(2, item.getInfo());
      sqlBase.setString(3, item.getNote());
      sqlBase.setInt(4, item.isDisplay()?1:0);
      sqlBase.setInt(5, item.isDeprecated()?1:0);
      sqlBase.setInt(6, item.isSelectable()?1:0);
      sqlBase.setInt(7, item.isIncludable()?1:0);
      sqlBase.setString(8, item.getSequence());
      sqlBase.setString(9, item.getGroups());
      sqlBase.setString(10, item.getComposite());
      sqlBase.setString(11, item.getHint());
      sqlBase.setString(12, item.getLink());
      sqlBase.setString(13, item.getResv1());
      sqlBase.setString(14, item.getResv2());
      sqlBase.setString(15, item.getResv3());
      sqlBase.setInt(16, item.getResv4());
      sqlBase.setInt(17, item.getResv5());
      sqlBase.setInt(18, item.getResv6());
      // The old code fills the where clause, so the row is found by its key from before the
      // update.
      sqlBase.setString(19, oldcode);
     
      int count = sqlBase.executeUpdate();
      sqlBase.close();
      if(count > 0)  return true;
      return false;
   }
  
}
