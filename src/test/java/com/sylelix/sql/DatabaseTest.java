/*
 * Exercises Database's metadata calls against one shared connection: listing schemas, tables,
 * views, procedures, types and functions; reading the feature set; parsing a table into columns;
 * keeping a primary-key cache; and dropping entities. setUp opens that connection with
 * useMysqlMetadata appended to the TestDB URL. It then builds the table sqlt_db, the view sqlt_dbv
 * and the procedure sqlt_dbp, dropping leftovers first so a rerun after an aborted run does not
 * fail on existing objects. tearDown drops them all, plus sqlt_gone in case removesAnEntity
 * stopped before removing it, and then closes the connection.
 */
package com.sylelix.sql;

import static org.junit.Assert.*;

import com.sylelix.ext.grid.ColumnModel;
import com.sylelix.testutil.TestDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Database's metadata jobs on the MariaDB test server. The connection asks the driver to call
 * itself MySQL (useMysqlMetadata), which is how DBProducts knows MariaDB ("MySql5").
 */
public class DatabaseTest {

	/**
	 * Shared by every test in the class; opened once in setUp and closed in tearDown.
	 */
	private static Connection conn;

	@BeforeClass
	public static void setUp() throws Exception {
		String url = TestDB.url();
		conn = DriverManager.getConnection(url + (url.indexOf('?') < 0 ? "?" : "&") + "useMysqlMetadata=true",
			TestDB.user(), TestDB.password());
		Statement st = conn.createStatement();
		// The view is dropped before the table it selects from, and it is created after that
		// table.
		st.execute("drop view if exists sqlt_dbv");
		st.execute("drop table if exists sqlt_db");
		// The table comment becomes the Table remark checked in
		// parsesATableIntoColumnsWithPrimaryKeys.
		st.execute("create table sqlt_db (id int primary key, name varchar(20) not null, amount decimal(8,2)) comment 'a table'");
		st.execute("create view sqlt_dbv as select id, name from sqlt_db");
		st.execute("drop procedure if exists sqlt_dbp");
		st.execute("create procedure sqlt_dbp() select 1");
		st.close();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Statement st = conn.createStatement();
		st.execute("drop view if exists sqlt_dbv");
		st.execute("drop table if exists sqlt_db");
		st.execute("drop table if exists sqlt_gone");
		st.execute("drop procedure if exists sqlt_dbp");
		st.close();
		conn.close();
	}

	@Test
	public void listsTheDatabaseContents() throws Exception {
		Database db = new Database(conn);
		assertNotNull(db.listSchemas());
		assertTrue(Arrays.asList(db.listTables(null)).contains("sqlt_db"));
		// listTables returns tables only; views come from listViews.
		assertFalse(Arrays.asList(db.listTables(null)).contains("sqlt_dbv"));
		assertTrue(Arrays.asList(db.listViews(null)).contains("sqlt_dbv"));
		String[][] procs = db.listProcedures();
		boolean found = false;
		// Each procedure entry is an array whose first element is the procedure name.
		for (int i = 0; i < procs.length; i++) {
			found |= "sqlt_dbp".equals(procs[i][0]);
		}
		assertTrue(found);

		SQLType[] types = db.listTypes();
		found = false;
		for (int i = 0; i < types.length; i++) {
			// Type names are compared ignoring case, and the matching entry must carry both the
			// VARCHAR code and the name VARCHAR.
			if ("VARCHAR".equalsIgnoreCase(types[i].getTypeName())) {
				found = true;
				assertEquals(Types.VARCHAR, types[i].getDataType());
				assertEquals("VARCHAR", types[i].getJdbcTypeName());
			}
		}
		assertTrue(found);
		assertTrue(db.listKeywords().length > 0);
		assertTrue(Arrays.asList(db.listStringFunctions()).contains("CONCAT"));
		assertTrue(db.listNumericFunctions().length > 0);
		assertTrue(db.listTimeDateFunctions().length > 0);
		assertTrue(db.listSystemFunctions().length > 0);
	}

	@Test
	public void readsTheFeatureSet() throws Exception {
		DBFeature f = new Database(conn).getFeature();
		// Because of useMysqlMetadata, the driver reports MySQL as the product name.
		assertEquals("MySQL", f.getDatabaseProductName());
		assertEquals("`", f.getIdentifierQuoteString());
		assertTrue(f.isSupportsBatchUpdates());
		assertTrue(f.isSupportsTransactionReadCommitted());
		assertEquals(conn.getMetaData().getURL(), f.getUrl());
	}

	@Test
	public void mapsJavaTypesWithTheProductsMapping() throws Exception {
		// MySql5 maps FLOAT to REAL where the default mapping says FLOAT
		assertEquals(Types.REAL, SQLTypeUtil.getType(conn, "java.lang.Float"));
		assertEquals(Types.VARCHAR, SQLTypeUtil.getType(conn, "java.lang.String"));
	}

	@Test
	public void parsesATableIntoColumnsWithPrimaryKeys() throws Exception {
		Database db = new Database(conn);
		// The cache is built with a null schema before isPrimaryKey and parseEntity run, and it is
		// cleaned once they are done.
		db.makePrimaryKeyCache(null);
		assertTrue(db.isPrimaryKey("sqlt_db", "id"));
		assertFalse(db.isPrimaryKey("sqlt_db", "name"));

		Table t = db.parseEntity(null, "sqlt_db");
		assertEquals("sqlt_db", t.getName());
		assertEquals(Table.TABLE, t.getType());
		assertEquals("a table", t.getRemark());
		assertEquals("MySql5", t.getDbidentifier());
		Column[] cols = t.getColumns();
		assertEquals(3, cols.length);
		assertEquals("id", cols[0].getColumnName());
		assertTrue(cols[0].isPrimary());
		assertFalse(cols[1].isPrimary());
		// name was declared not null, so its nullable flag is columnNoNulls.
		assertEquals(ResultSetMetaData.columnNoNulls, cols[1].getNullable());
		assertEquals(Types.VARCHAR, cols[1].getType());
		assertEquals("java.lang.String", cols[1].getColumnClassName());
		assertEquals(Types.DECIMAL, cols[2].getType());
		// decimal(8,2) gives a precision of 8 and a scale of 2.
		assertEquals(8, cols[2].getPrecision());
		assertEquals(2, cols[2].getScale());
		assertEquals("sqlt_db", cols[2].getTableName());
		// An unknown entity gives null rather than an exception.
		assertNull(db.parseEntity(null, "sqlt_nosuch"));
		db.cleanPrimaryKeyCache();

		// the columns make the model of a grid
		ColumnModel model = new ColumnModel();
		assertEquals(0, model.getColumns().length);
		model.setColumns(cols);
		assertSame(cols[1], model.getColumns()[1]);
	}

	@Test
	public void rebuildsThePrimaryKeyCacheAfterCleaning() throws Exception {
		Database db = new Database(conn);
		db.makePrimaryKeyCache(null);
		db.cleanPrimaryKeyCache();
		// Building the cache again after cleaning it must work, which the lookup below proves.
		db.makePrimaryKeyCache(null);
		assertTrue(db.isPrimaryKey("sqlt_db", "id"));
	}

	@Test
	public void removesAnEntity() throws Exception {
		Database db = new Database(conn);
		db.raweSQL("create table sqlt_gone (id int)");
		assertTrue(db.entityExists(null, "sqlt_gone"));
		db.removeEntity("TABLE", "sqlt_gone");
		assertFalse(db.entityExists(null, "sqlt_gone"));
		try {
			// Removing a table that no longer exists throws ESQLException.
			db.removeEntity("TABLE", "sqlt_gone");
			fail();
		} catch (ESQLException e) {
		}
	}
}
