/*
 * Checks JDataSource pools built over a JConnectionFactory, and the registry and runtime data
 * source locators, against the test database described by TestDB. Each pool test builds a factory,
 * takes and returns connections, and calls setClosed(true) in a finally block so the pool is shut
 * even when an assertion fails. The registry test registers a factory under a name, deregisters it
 * in finally, and then checks that the name no longer resolves.
 */
package com.sylelix.sql;

import static org.junit.Assert.*;

import com.sylelix.testutil.TestDB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * Pooled connections from JConnectionFactory through JDataSource, and the two data source
 * locators, on the MariaDB test server.
 */
public class DataSourceTest {

	/**
	 * Builds a factory from the TestDB driver, URL and user, with the password passed in so that
	 * reportsAFailedConnection can supply a wrong one.
	 */
	private static JConnectionFactory factory(String password) throws Exception {
		JConnectionFactory f = new JConnectionFactory();
		f.setDriver(TestDB.DRIVER);
		f.setUrl(TestDB.url());
		f.setUsername(TestDB.user());
		f.setPassword(password);
		return f;
	}

	/**
	 * Runs select 1 and returns the first column of the first row; the statement and the
	 * connection are left open for the caller.
	 */
	private static int selectOne(Connection c) throws SQLException {
		ResultSet rs = c.createStatement().executeQuery("select 1");
		rs.next();
		int v = rs.getInt(1);
		rs.close();
		return v;
	}

	@Test
	public void handsOutPooledConnectionsUpToTheLimit() throws Exception {
		JDataSource ds = new JDataSource(factory(TestDB.password()), "limited");
		// With the limit at 2, the third getConnection below must fail while c1 and c2 are still
		// out.
		ds.setMax(2);
		try {
			Connection c1 = ds.getConnection();
			Connection c2 = ds.getConnection();
			assertEquals(1, selectOne(c1));
			assertEquals(1, selectOne(c2));
			try {
				ds.getConnection();
				fail("a third connection is past the limit");
			} catch (SQLException e) {
				// The name given to the constructor must appear in the message, so a failure can
				// be traced to its pool.
				assertTrue(e.getMessage().indexOf("limited") >= 0);
			}
			// closing hands the connection back to the pool, which gives it out again
			c1.close();
			// One connection is out after c1 returns; taking c3 keeps the total at 2, so no third
			// connection is opened past the limit.
			assertEquals(1, ds.getAllocated());
			Connection c3 = ds.getConnection();
			assertEquals(1, selectOne(c3));
			assertEquals(2, ds.getTotal());
			c2.close();
			c3.close();
			assertEquals(0, ds.getAllocated());
		} finally {
			ds.setClosed(true);
		}
	}

	@Test
	public void pooledConnectionPassesOnTheDriversSQLException() throws Exception {
		JDataSource ds = new JDataSource(factory(TestDB.password()), "failing-call");
		try {
			Connection c = ds.getConnection();
			try {
				// An unknown catalog makes the driver throw; the test only checks that the
				// exception comes through the pooled connection, which can still be closed
				// afterwards.
				c.setCatalog("sqlt_no_such_database");
				fail();
			} catch (SQLException e) {
			}
			c.close();
		} finally {
			ds.setClosed(true);
		}
	}

	@Test
	public void reportsAFailedConnection() throws Exception {
		// A wrong password makes the factory's connect fail, and the message must name the pool,
		// here broken.
		JDataSource ds = new JDataSource(factory("wrong-password"), "broken");
		try {
			ds.getConnection();
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().indexOf("broken") >= 0);
		} finally {
			ds.setClosed(true);
		}
	}

	@Test
	public void registryLocatorFindsADataSourceByName() throws Exception {
		RegistryDataSourceLocator.register(factory(TestDB.password()), "sqlt_main");
		try {
			assertTrue(java.util.Arrays.asList(RegistryDataSourceLocator.list()).contains("sqlt_main"));
			DataSourceLocator locator = new RegistryDataSourceLocator("sqlt_main", "MySql5");
			Connection c = locator.getDataSource().getConnection();
			assertEquals(1, selectOne(c));
			c.close();
			c = RegistryDataSourceLocator.getConnection("sqlt_main");
			assertEquals(1, selectOne(c));
			c.close();
		} finally {
			RegistryDataSourceLocator.deregister("sqlt_main");
		}
		try {
			// After deregister the lookup throws ESQLException, whose message is exactly the
			// missing name.
			new RegistryDataSourceLocator("sqlt_main", "MySql5").getDataSource();
			fail("deregistered");
		} catch (ESQLException e) {
			assertEquals("sqlt_main", e.getMessage());
		}
	}

	@Test
	public void runtimeLocatorHandsOutItsConnection() throws Exception {
		Connection conn = TestDB.connect();
		try {
			RuntimeDataSourceLocator locator = new RuntimeDataSourceLocator(conn, "MySql5");
			DataSource ds = locator.getDataSource();
			// The runtime locator's data source returns the very connection it was built with, and
			// the overload with a user and password is refused with SQLException.
			assertSame(conn, ds.getConnection());
			assertEquals("MySql5", locator.getDatabaseIdentifier());
			try {
				ds.getConnection("u", "p");
				fail();
			} catch (SQLException e) {
			}
		} finally {
			// The test owns conn and closes it itself.
			conn.close();
		}
	}
}
