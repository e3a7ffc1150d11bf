/*
 * Tests the operations that SQLOperatorFactory starts on one shared connection. It covers which
 * subclass a statement gets, typed setters and getters for each column type, updates, batches, a
 * stored procedure call with an OUT parameter, reading rows into beans and DynaBeans, and the SQL
 * carried by errors. setUp creates the table sqlt_ops, with one column per tested type, and the
 * procedure sqlt_double; tearDown drops both. The tests use separate ids (1, 20, 30 to 32, 40 and
 * 41), and the row counts filter by id or by s, so the tests do not see each other's rows.
 */
package com.sylelix.sql;

import static org.junit.Assert.*;

import com.sylelix.beans.dyna.DynaBean;
import com.sylelix.beans.dyna.DynaClass;
import com.sylelix.lang.exception.Attribute;
import com.sylelix.testutil.TestDB;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SQLOperatorFactory's operators (query, update, batch, call) on the MariaDB test server.
 */
public class SQLOperatorTest {

	/**
	 * Shared by every test; opened in setUp and closed in tearDown.
	 */
	private static Connection conn;

	@BeforeClass
	public static void setUp() throws Exception {
		conn = TestDB.connect();
		Statement st = conn.createStatement();
		st.execute("drop table if exists sqlt_ops");
		st.execute("create table sqlt_ops (id int primary key, bo boolean, by1 tinyint, sh smallint,"
			+ " i int, l bigint, f float, d double, bd decimal(10,2), s varchar(50), dt date, tm time,"
			+ " ts datetime, bin varbinary(10), cl text, bl blob)");
		st.execute("drop procedure if exists sqlt_double");
		// The procedure sets the OUT parameter b to twice a and also returns a one-row result
		// whose columns are doubled and given.
		st.execute("create procedure sqlt_double(IN a INT, OUT b INT) BEGIN SET b = a * 2; SELECT b AS doubled, a AS given; END");
		st.close();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Statement st = conn.createStatement();
		st.execute("drop table if exists sqlt_ops");
		st.execute("drop procedure if exists sqlt_double");
		st.close();
		conn.close();
	}

	/**
	 * The operation class follows the SQL text, as the instanceof checks show: an insert gives
	 * SQLUpdate, a select gives SQLQuery and a {call} gives SQLCall.
	 */
	private static SQLOperation start(String sql, boolean forwardOnly) throws Exception {
		return SQLOperatorFactory.getInstance().startStatement(conn, sql, forwardOnly);
	}

	/**
	 * Scans the exception context's attributes for the first one with the given name and returns
	 * its value, or null when the array is null or holds no such name.
	 */
	private static Object attribute(ESQLException e, String name) {
		Attribute[] as = e.context().getAttributes();
		for (int i = 0; as != null && i < as.length; i++) {
			if (name.equals(as[i].getName())) {
				return as[i].getValue();
			}
		}
		return null;
	}

	/**
	 * where must begin with the word where; the query reads the single count column and closes
	 * itself before returning.
	 */
	private static int count(String where) throws Exception {
		SQLOperation q = start("select count(*) from sqlt_ops " + where, true);
		q.executeQuery();
		q.next();
		int n = q.getInt(1);
		q.close();
		return n;
	}

	@Test
	public void insertsAndReadsEveryType() throws Exception {
		// Sixteen placeholders, one per column of sqlt_ops in declaration order.
		SQLOperation u = start("insert into sqlt_ops values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", true);
		assertTrue(u instanceof SQLUpdate);
		u.setInt(1, 1);
		u.setBoolean(2, true);
		u.setByte(3, (byte) 7);
		u.setShort(4, (short) 300);
		u.setInt(5, 70000);
		// 1L << 40 is 1099511627776, beyond the int range, so the bigint column carries a truly
		// long value.
		u.setLong(6, 1L << 40);
		u.setFloat(7, 1.5f);
		u.setDouble(8, 2.25);
		u.setBigDecimal(9, new BigDecimal("12.34"));
		u.setString(10, "abc");
		u.setDate(11, Date.valueOf("2020-01-02"));
		u.setTime(12, Time.valueOf("03:04:05"));
		u.setTimestamp(13, Timestamp.valueOf("2020-01-02 03:04:05"));
		u.setBytes(14, new byte[] {1, 2, 3});
		u.setClob(15, new CachedClob("long text"));
		u.setBlob(16, new CachedBlob(new byte[] {9, 8}));
		assertEquals(1, u.executeUpdate());
		u.close();

		SQLOperation q = start("select * from sqlt_ops where id = ?", false);
		assertTrue(q instanceof SQLQuery);
		q.setInt(1, 1);
		// executeQuery returns 1 here, matching the single row with id 1.
		assertEquals(1, q.executeQuery());
		assertTrue(q.next());
		assertTrue(q.getBoolean(2));
		assertEquals(7, q.getByte(3));
		assertEquals(300, q.getShort(4));
		assertEquals(70000, q.getInt(5));
		assertEquals(1L << 40, q.getLong(6));
		assertEquals(1.5f, q.getFloat(7), 0);
		assertEquals(2.25, q.getDouble(8), 0);
		assertEquals(new BigDecimal("12.34"), q.getBigDecimal(9));
		assertEquals("abc", q.getString(10));
		assertEquals(Date.valueOf("2020-01-02"), q.getDate(11));
		assertEquals(Time.valueOf("03:04:05"), q.getTime(12));
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), q.getTimestamp(13));
		assertArrayEquals(new byte[] {1, 2, 3}, q.getBytes(14));
		// The returned LOBs are copied into cached LOBs before reading; positions start at 1, so
		// getSubString(1, 9) covers all nine characters of long text.
		assertEquals("long text", new CachedClob(q.getClob(15)).getSubString(1, 9));
		assertArrayEquals(new byte[] {9, 8}, new CachedBlob(q.getBlob(16)).getBytes(1, 2));
		assertEquals("abc", q.getObject(10));
		// wasNull refers to the last value read, the non-null string in column 10.
		assertFalse(q.wasNull());
		assertFalse(q.next());
		q.close();
		assertTrue(q.isClosed());
	}

	@Test
	public void updatesAndDeletesWithParameters() throws Exception {
		SQLOperation u = start("insert into sqlt_ops (id, s) values (?, ?)", true);
		u.setInt(1, 20);
		// s starts out null; the update below fills it and passes the id through setObject.
		u.setNull(2, Types.VARCHAR);
		u.executeUpdate();
		u.close();
		u = start("update sqlt_ops set s = ? where id = ?", true);
		u.setString(1, "changed");
		u.setObject(2, new Integer(20));
		assertEquals(1, u.executeUpdate());
		u.close();
		assertEquals(1, count("where s = 'changed'"));
		// Leading spaces and an upper-case DELETE still give an operation whose executeUpdate
		// returns the count.
		u = start("  DELETE from sqlt_ops where id = ?", true);
		u.setInt(1, 20);
		assertEquals(1, u.executeUpdate());
		u.close();
		assertEquals(0, count("where id = 20"));
	}

	@Test
	public void runsABatch() throws Exception {
		// addBatch records each parameter set, and executeBatch returns one count per set, three
		// here for ids 30 to 32.
		SQLOperation b = SQLOperatorFactory.getInstance().startBatch(conn, "insert into sqlt_ops (id, s) values (?, ?)", true);
		for (int i = 0; i < 3; i++) {
			b.setInt(1, 30 + i);
			b.setString(2, "batch");
			b.addBatch();
		}
		assertEquals(3, b.executeBatch().length);
		b.close();
		assertEquals(3, count("where s = 'batch'"));
		SQLOperation u = start("delete from sqlt_ops where s = ?", true);
		u.setString(1, "batch");
		assertEquals(3, u.executeUpdate());
		u.close();
	}

	@Test
	public void callsAProcedureWithInAndOutParameters() throws Exception {
		SQLOperation c = start("{call sqlt_double(?, ?)}", false);
		assertTrue(c instanceof SQLCall);
		c.setInt(1, 21);
		// The OUT parameter is registered before execute. execute returns true because the
		// procedure yields a result, whose one row holds 42 and 21 for the input 21.
		c.registerOutParameter(2, Types.INTEGER);
		assertTrue(c.execute());
		assertEquals(1, c.recordsCount());
		assertTrue(c.next());
		assertEquals(42, c.getInt(1));
		assertEquals(21, c.getInt(2));
		c.close();
	}

	@Test
	public void readsRowsIntoBeansAndDynaBeans() throws Exception {
		SQLOperation u = start("insert into sqlt_ops (id, s) values (?, ?)", true);
		u.setInt(1, 40);
		u.setString(2, "forty");
		u.executeUpdate();
		// The same operation runs twice with new parameters, inserting ids 40 and 41.
		u.setInt(1, 41);
		u.setString(2, "forty-one");
		u.executeUpdate();
		u.close();

		SQLQuery q = (SQLQuery) start("select id, s from sqlt_ops where id >= 40 order by id", true);
		q.executeQuery();
		// getBeans creates Row objects by class name and maps the columns from index 1 onward to
		// the properties id and s; order by id puts 41 in the second element.
		Row[] rows = (Row[]) q.getBeans(Row.class.getName(), 1, new String[] {"id", "s"});
		q.close();
		assertEquals(2, rows.length);
		assertEquals(41, rows[1].getId());
		assertEquals("forty-one", rows[1].getS());

		q = (SQLQuery) start("select id, s from sqlt_ops where id = 40", true);
		q.executeQuery();
		// The DynaClass is derived from the result's metadata with one property per selected
		// column, so two here.
		DynaClass dc = ResultSetUtil.createDynaClass(q.getMetaData(), "SqltRow");
		assertEquals(2, dc.count());
		DynaBean bean = dc.createDynaBean();
		assertTrue(q.next());
		// getBean fills an existing bean from the current row, so next must be called first; the
		// int column comes back as an Integer.
		q.getBean(bean, 1, new String[] {"id", "s"});
		q.close();
		assertEquals("forty", bean.get("s"));
		assertEquals(new Integer(40), bean.get("id"));

		u = start("delete from sqlt_ops where id >= ?", true);
		u.setInt(1, 40);
		u.executeUpdate();
		u.close();
	}

	@Test
	public void errorsCarryTheirSql() throws Exception {
		SQLOperation q = start("select nosuchcolumn from sqlt_ops", true);
		try {
			q.executeQuery();
			fail();
		} catch (ESQLException e) {
			// A failed query carries its SQL in the sql attribute and leaves the operation closed.
			assertEquals("select nosuchcolumn from sqlt_ops", attribute(e, "sql"));
			assertTrue(q.isClosed());
		}
		try {
			// Here the failure comes from startStatement itself, before anything is executed.
			start("nonsense here", true);
			fail();
		} catch (ESQLException e) {
			assertEquals("nonsense here", attribute(e, "sql"));
		}
		// an operation of another kind of statement is refused
		q = start("select id from sqlt_ops", true);
		try {
			// executeBatch on an operation started by startStatement throws, again naming its SQL.
			q.executeBatch();
			fail();
		} catch (ESQLException e) {
			assertEquals("select id from sqlt_ops", attribute(e, "sql"));
		}
		// a failed batch call still names the statements it recorded
		SQLOperation b = SQLOperatorFactory.getInstance().startBatch(conn, "insert into sqlt_none (id) values (?)", true);
		b.setInt(1, 1);
		b.addBatch();
		try {
			b.executeBatch();
			fail();
		} catch (ESQLException e) {
			// With one addBatch, the attribute is the statement followed by a semicolon and CRLF.
			assertEquals("insert into sqlt_none (id) values (?);\r\n", attribute(e, "sql"));
		}
	}

	/**
	 * Public static bean whose id and s properties are the ones getBeans fills in
	 * readsRowsIntoBeansAndDynaBeans.
	 */
	public static class Row {
		private int id;
		private String s;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getS() {
			return s;
		}

		public void setS(String s) {
			this.s = s;
		}
	}
}
