/*
 * Writes Access tables through StringArrayToAcess and EntityArrayToAccess and reads them back over
 * the JDBC-ODBC bridge, with a fresh file per test in a temporary folder. Each test needs the
 * bridge driver class and the Access ODBC driver to be present.
 */
package com.sylelix.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylelix.dbf.Staff;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Access files written through the ODBC URL the exports build, read back the same way.
 */
public class AccessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File mdb;

	private Connection open() throws Exception {
		// Loading the driver class registers it with DriverManager; the DBQ part of the URL names
		// the file.
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		return DriverManager.getConnection("jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ=" + mdb.getAbsolutePath());
	}

	@Before
	public void createEmptyFile() throws Exception {
		mdb = new File(tmp.getRoot(), "export.mdb");
		// The test expects opening a connection to leave the file on disk, so the exporters start
		// from an existing empty database.
		open().close();
		assertTrue(mdb.exists());
	}

	@Test
	public void stringArrayToAccess() throws Throwable {
		StringArrayToAcess s = new StringArrayToAcess();
		s.setAccessFile(mdb);
		s.setTableName("PEOPLE");
		s.setFieldNames(new String[] {"NAME", "NOTE"});
		s.setFieldsLengths(new int[] {20, 1000});
		s.setData(new String[][] {{"张三", "备注一"}, {"李四", null}});
		assertTrue(s.toAccess());
		// Empty data is expected to report false and leave the two rows already written in place,
		// as the query below finds both.
		s.setData(new String[0][]);
		assertFalse(s.toAccess());

		Connection c = open();
		try {
			ResultSet rs = c.createStatement().executeQuery("select NAME, NOTE from PEOPLE order by NAME desc");
			assertTrue(rs.next());
			assertEquals("李四", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("张三", rs.getString(1));
			assertEquals("备注一", rs.getString(2));
			assertFalse(rs.next());
		} finally {
			c.close();
		}
	}

	@Test
	public void entityArrayToAccess() throws Throwable {
		EntityArrayToAccess e = new EntityArrayToAccess();
		e.setAccessFile(mdb);
		e.setTableName("STAFF");
		e.setSqlpmLocator(Staff.locator(tmp.getRoot()));
		// 70000 is beyond the 16-bit range of a short, so the AGE column must be wider than two
		// bytes to hold it.
		e.setBeans(new Staff[] {new Staff("王小明", 30, 1234.5), new Staff("赵六", 70000, 0.5)});
		assertTrue(e.toAccess());

		Connection c = open();
		try {
			ResultSet rs = c.createStatement().executeQuery("select NAME, AGE, PAY from STAFF order by AGE");
			assertTrue(rs.next());
			assertEquals("王小明", rs.getString(1));
			assertEquals(30, rs.getInt(2));
			assertEquals(1234.5, rs.getDouble(3), 0);
			assertTrue(rs.next());
			assertEquals("赵六", rs.getString(1));
			assertFalse(rs.next());
		} finally {
			c.close();
		}
		// the file itself holds the int in a 4-byte Long column
		com.healthmarketscience.jackcess.Table t = com.healthmarketscience.jackcess.DatabaseBuilder.open(mdb).getTable("STAFF");
		// Skips the first stored row; the test expects the next one to be the row written with
		// 70000.
		t.getNextRow();
		assertEquals(Integer.valueOf(70000), t.getNextRow().get("AGE"));
	}
}
