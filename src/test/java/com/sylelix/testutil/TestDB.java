package com.sylelix.testutil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The MariaDB server that the tests use: .ci/run (and the README's step) starts it on loopback with
 * database sylelix, user sylelix, password sylelix. System properties test.db.url, test.db.user and
 * test.db.password point the tests elsewhere.
 */
public class TestDB {

	public static final String DRIVER = "org.mariadb.jdbc.Driver";

	public static String url() {
		return System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/sylelix");
	}

	public static String user() {
		return System.getProperty("test.db.user", "sylelix");
	}

	public static String password() {
		return System.getProperty("test.db.password", "sylelix");
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(url(), user(), password());
	}
}
