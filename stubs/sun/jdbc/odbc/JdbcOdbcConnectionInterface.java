/*
 * Stand-in for sun.jdbc.odbc.JdbcOdbcConnectionInterface of the old JRE's JDBC-ODBC bridge (see
 * JdbcOdbcDriver here). com.sylelix.sql.drivers.OrcusJdbcOdbcDriver loads it by name as the
 * interface of its connection proxy, so it adds nothing to Connection.
 */
package sun.jdbc.odbc;

import java.sql.Connection;

public interface JdbcOdbcConnectionInterface extends Connection {
}
