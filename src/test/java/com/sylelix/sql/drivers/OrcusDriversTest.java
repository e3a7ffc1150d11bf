/*
 * Checks the ODBC and Oracle driver wrappers. The ODBC tests create an Access file through the
 * plain jdbc:odbc URL and read it back through the wrapper's jdbc:orcus:odbc URL. They also check
 * the wrapper's place among the registered drivers, the URLs it accepts, and that driver
 * exceptions come through it. The Oracle tests run without a server: one calls the URL and charset
 * methods directly, and the other points a connect attempt at a local listener and checks the
 * packet it receives.
 */
package com.sylelix.sql.drivers;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.jdbc.odbc.JdbcOdbcConnectionInterface;
import sun.jdbc.odbc.JdbcOdbcDriver;

/**
 * The ODBC driver wrapper on a real Access file (through the stand-in ODBC driver), and the
 * Oracle one as far as it goes without an Oracle server.
 */
public class OrcusDriversTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Connection string prefix for the Access ODBC driver; the .mdb path is appended after DBQ=.
	 */
	private static final String ACCESS = "driver={Microsoft Access Driver (*.mdb)};DBQ=";

	@Test
	public void odbcUrlsReachANewAccessFile() throws Exception {
		File mdb = new File(tmp.getRoot(), "new.mdb");
		// Loading the class registers the plain ODBC driver with DriverManager.
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		Connection conn = DriverManager.getConnection("jdbc:odbc:" + ACCESS + mdb.getAbsolutePath());
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE people (id LONG, name VARCHAR(20), note MEMO)");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO people VALUES (?, ?, ?)");
		ps.setInt(1, 1);
		// A non-ASCII name checks that characters survive the write and the read through the
		// wrapper.
		ps.setString(2, "Zoë");
		ps.setString(3, "first");
		ps.executeUpdate();
		conn.close();
		// The file holds data once the connection is closed.
		assertTrue(mdb.length() > 0);

		Class.forName("com.sylelix.sql.drivers.OrcusJdbcOdbcDriver");
		conn = DriverManager.getConnection("jdbc:orcus:odbc:" + ACCESS + mdb.getAbsolutePath());
		// The wrapper hands out a connection that implements the ODBC driver's connection
		// interface.
		assertTrue(conn instanceof JdbcOdbcConnectionInterface);
		ps = conn.prepareStatement("SELECT name, note FROM people WHERE id = ?");
		ps.setInt(1, 1);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("Zoë", rs.getString(1));
		// The MEMO column reads back as a String through getObject.
		assertEquals("first", rs.getObject(2));
		rs.close();
		conn.close();
	}

	@Test
	public void odbcWrapperPassesOnTheDriversSQLException() throws Exception {
		Class.forName("com.sylelix.sql.drivers.OrcusJdbcOdbcDriver");
		Connection conn = DriverManager.getConnection("jdbc:orcus:odbc:" + ACCESS + new File(tmp.getRoot(), "e.mdb").getAbsolutePath());
		try {
			// The table does not exist, so the driver's SQLException must reach the caller through
			// the wrapper.
			conn.createStatement().executeQuery("SELECT * FROM nosuch");
			fail();
		} catch (java.sql.SQLException e) {
		}
		conn.close();
	}

	@Test
	public void odbcWrapperAcceptsOnlyItsOwnUrlsAndComesFirst() throws Exception {
		Class.forName("com.sylelix.sql.drivers.OrcusJdbcOdbcDriver");
		OrcusJdbcOdbcDriver orcus = null;
		boolean plainAfter = false;
		// Walks the registered drivers; if the plain ODBC driver appears before the wrapper, the
		// assertion inside fails.
		for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements();) {
			Driver d = e.nextElement();
			if (d instanceof OrcusJdbcOdbcDriver) {
				orcus = (OrcusJdbcOdbcDriver) d;
			} else if (d instanceof JdbcOdbcDriver) {
				assertNotNull("the plain ODBC driver comes after the wrapper", orcus);
				plainAfter = true;
			}
		}
		assertNotNull(orcus);
		assertTrue(plainAfter);
		assertTrue(orcus.acceptsURL("jdbc:orcus:odbc:" + ACCESS + "x.mdb"));
		assertFalse(orcus.acceptsURL("jdbc:odbc:" + ACCESS + "x.mdb"));
		try {
			// A URL without a DBQ file is refused.
			DriverManager.getConnection("jdbc:orcus:odbc:somedsn");
			fail("only DBQ files can be opened");
		} catch (java.sql.SQLException e) {
		}
	}

	@Test
	public void oracleWrapperRewritesUrlsAndCharsets() throws Exception {
		OrcusOracleDriver oracle = new OrcusOracleDriver();
		assertTrue(oracle.acceptsURL("jdbc:orcus:oracle:thin:@127.0.0.1:1521:xe"));
		assertFalse(oracle.acceptsURL("jdbc:oracle:thin:@127.0.0.1:1521:xe"));
		assertFalse(oracle.acceptsURL("jdbc:mariadb://127.0.0.1/x"));
		// text goes to the server as ISO-8859-1 and comes back decoded from it
		String sent = oracle.reviseCharsetForSet("Zoë");
		assertEquals(new String("Zoë".getBytes(), "ISO-8859-1"), sent);
		assertEquals("Zoë", oracle.reviseCharsetForGet(sent));
		assertNull(oracle.reviseCharsetForGet(null));
	}

	@Test
	public void oracleConnectReachesTheServerAfterTheClassHasLoaded() throws Exception {
		Class.forName("com.sylelix.sql.drivers.OrcusOracleDriver");
		final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final byte[] header = new byte[8];
		Thread server = new Thread() {
			public void run() {
				try {
					Socket s = listener.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					in.readFully(header);
					// The first two header bytes give the packet length, high byte first, and
					// eight bytes are already read; a length of 0x00 0x3A (58) leaves 50 more to
					// read before hanging up.
					in.readFully(new byte[((header[0] & 255) << 8 | header[1] & 255) - 8]);
					s.close();
				} catch (java.io.IOException e) {
				}
			}
		};
		server.start();
		try {
			DriverManager.getConnection("jdbc:orcus:oracle:thin:@127.0.0.1:" + listener.getLocalPort() + ":xe", "scott", "tiger");
			fail();
		} catch (java.sql.SQLException e) {
			// the listener hung up after the connect packet: an I/O error, not a broken driver
		}
		// Waiting for the thread guarantees that the header is complete and visible before it is
		// checked.
		server.join();
		listener.close();
		assertEquals("a TNS connect packet", 1, header[4]);
	}
}
