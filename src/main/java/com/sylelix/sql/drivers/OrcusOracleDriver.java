/*
 * Wraps the Oracle JDBC driver so that URLs starting with "jdbc:orcus:oracle:" connect through
 * "jdbc:oracle:" but return proxies that re-encode text with ISO-8859-1. A ConnectionHandler
 * proxies each connection and wraps the statements it returns. A StatementHandler converts SQL and
 * String or Clob parameters through reviseCharsetForSet and wraps the result sets it returns. A
 * ResultSetHandler converts String and Clob reads through reviseCharsetForGet.
 */
package com.sylelix.sql.drivers;

import com.sylelix.lang.ProxyUtil;
import com.sylelix.lang.StringUtil;

import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.CLOB;

/**
 * oracle编码驱动器。调用处理，URL前面加jdbc:orcus:oracle:
 */
public class OrcusOracleDriver extends OracleDriver {
  /**
   * Instance created and registered by the static block; the null check keeps that block from
   * registering a second one.
   */
  private static OrcusOracleDriver defaultOrcusDriver = null;

  // 编码
  private String _charset = "ISO-8859-1";

  // 静态块：注册本驱动，使其排在原有的 OracleDriver 之前
  static {
    try {
      if (defaultOrcusDriver == null) {
        // Collects every registered OracleDriver, deregisters them, registers this driver, then
        // registers them again after it so DriverManager consults this one first; a
        // RuntimeException or SQLException here is ignored.
        ArrayList<Driver> otherDrivers = new ArrayList<Driver>();
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
          Driver diver = drivers.nextElement();
          if (diver instanceof OracleDriver)
            otherDrivers.add(diver);
        }

        int size = otherDrivers.size();
        for (int i = 0; i < size; i++)
          DriverManager.deregisterDriver(otherDrivers.get(i));
        defaultOrcusDriver = new OrcusOracleDriver();
        DriverManager.registerDriver(defaultOrcusDriver);
        for (int i = 0; i < size; i++)
          DriverManager.registerDriver(otherDrivers.get(i));
        otherDrivers.clear();
      }
    }
    catch (RuntimeException | SQLException ex) {
    }
  }

  /**
   * A URL without the prefix is passed to the superclass as is and its connection returned
   * unwrapped; a prefixed one is rewritten to "jdbc:oracle:" and proxied.
   */
  @Override
  public Connection connect(String originalUrl, Properties info)
      throws SQLException {
    boolean over = originalUrl != null
        && originalUrl.startsWith("jdbc:orcus:oracle:");
    String url = originalUrl;
    if (over)
      url = StringUtil.replace(originalUrl, "jdbc:orcus:oracle:", "jdbc:oracle:");
    Connection conn = super.connect(url, info);
    if (!over)
      return conn;
    // The Oracle connection class is loaded by name once and cached in a static field for all
    // instances.
    if (oracleConnectionClass == null) {
      try {
        oracleConnectionClass = Class.forName("oracle.jdbc.driver.OracleConnection");
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    // Proxy on that type whose calls all go to a ConnectionHandler holding the real connection.
    return (Connection) ProxyUtil.createProxy(oracleConnectionClass,
        new ConnectionHandler(conn));
  }

  /**
   * Accepts only prefixed URLs, then lets the superclass judge the rewritten form; any other URL
   * gives false.
   */
  @Override
  public boolean acceptsURL(String originalUrl) {
    if (originalUrl != null && originalUrl.startsWith("jdbc:orcus:oracle:")) {
      String url = StringUtil.replace(originalUrl, "jdbc:orcus:oracle:", "jdbc:oracle:");
      return super.acceptsURL(url);
    }
    return false;
  }

  /**
   * @param value
   *          String
   * @throws SQLException
   * @return String
   */
  protected String reviseCharsetForGet(String value) throws SQLException {
    // Null or empty input, or no charset, is returned as is; otherwise the text is encoded as
    // ISO-8859-1 and decoded with the platform default, e.g. "Ã©" gives bytes C3 A9, read as "é"
    // under a UTF-8 default.
    try {
      if (value == null || value.equals("") || _charset == null
          || _charset.length() == 0) {
        return value;
      }
      else {
        return new String(value.getBytes(_charset));
      }
    }
    catch (UnsupportedEncodingException e) {
      throw new SQLException(e.toString());
    }
  }

  /**
   * @param sql
   *          String
   * @throws SQLException
   * @return String
   */
  protected String reviseCharsetForSet(String sql) throws SQLException {
    // Inverse step: platform-default bytes decoded as ISO-8859-1, e.g. "é" under a UTF-8 default
    // gives C3 A9, which becomes "Ã©"; an unsupported charset becomes an SQLException.
    try {
      if (sql == null || sql.equals("") || _charset == null
          || _charset.length() == 0) {
        return sql;
      }
      else {
        return new String(sql.getBytes(), _charset);
      }
    }
    catch (UnsupportedEncodingException e) {
      throw new SQLException(e.toString());
    }
  }

  /**
   * Converts SQL passed to prepareStatement, prepareCall and nativeSQL, and wraps every returned
   * Statement in a StatementHandler proxy.
   */
  private class ConnectionHandler implements InvocationHandler {
    private Connection _conn;

    private ConnectionHandler(Connection conn) {
      this._conn = conn;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
      String className = method.getName();
      if (("prepareStatement".equals(className) || "prepareCall".equals(className) || "nativeSQL".equals(className))
          && args != null && args.length > 0 && args[0] != null
          && (args[0] instanceof String)) {
        // Replacing the element of args means the real connection receives the converted SQL.
        args[0] = reviseCharsetForSet((String) args[0]);
      }
      Object obj = invokeTarget(method, _conn, args);
      // Only nativeSQL has its String result converted back.
      if ("nativeSQL".equals(className) && obj != null && obj instanceof String) {
        return reviseCharsetForGet((String) obj);
      }
      else if (obj != null && obj instanceof Statement) {
        Class<?> clazz = statementClass;
        if (clazz == null) {
          try {
            clazz = Class.forName("java.sql.Statement");
          }
          catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          statementClass = clazz;
        }
        // The interface is refined in order; a CallableStatement ends on CallableStatement, since
        // it is also a PreparedStatement.
        if (obj instanceof PreparedStatement) {
          clazz = preparedStatementClass;
          if (clazz == null) {
            try {
              clazz = Class.forName("java.sql.PreparedStatement");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            preparedStatementClass = clazz;
          }
        }
        if (obj instanceof CallableStatement) {
          clazz = callableStatementClass;
          if (clazz == null) {
            try {
              clazz = Class.forName("java.sql.CallableStatement");
            }
            catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            callableStatementClass = clazz;
          }
        }
        return ProxyUtil.createProxy(clazz, new StatementHandler((Statement) obj));
      }
      else {
        return obj;
      }
    }
  }

  /**
   * Per-statement proxy handler; it converts parameters and SQL, and owns the temporary CLOBs it
   * creates.
   */
  private class StatementHandler implements InvocationHandler {
    private Statement _statement;

    /**
     * Temporary CLOBs created for Clob parameters, freed when the statement is closed.
     */
    private ArrayList<CLOB> _tempClobs = new ArrayList<CLOB>();

    private StatementHandler(Statement statement) {
      this._statement = statement;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
      String className = method.getName();
      // Handles setString, and setObject only when its value is a String; setObject with a Clob
      // reaches the next branch.
      if ("setString".equals(className) || ("setObject".equals(className)
          && args != null && args.length >= 2 && args[1] instanceof String)) {
        if (args != null && args.length >= 2 && args[1] != null
            && (args[1] instanceof String)) {
          args[1] = reviseCharsetForSet((String) args[1]);
        }
      }
      else if ("setClob".equals(className) || "setObject".equals(className)) {
        if (args != null && args.length >= 2 && args[1] != null
            && (args[1] instanceof Clob)) {
          Clob clob = (Clob) args[1];
          // Reads the full Clob (positions start at 1, length narrowed to int) and converts it.
          String str = reviseCharsetForSet(clob.getSubString(1, (int) clob.length()));
          // A new temporary Oracle CLOB on the statement's own connection receives the converted
          // text.
          CLOB newClob = CLOB.createTemporary(_statement.getConnection(), true, 10);
          newClob.open(1);
          Writer writer = newClob.setCharacterStream(0L);
          writer.write(str.toCharArray());
          writer.flush();
          writer.close();
          newClob.close();
          _tempClobs.add(newClob);
          // The temporary copy takes the place of the caller's Clob before the real call.
          args[1] = newClob;
        }
      }
      else if (("executeQuery".equals(className) || "executeUpdate".equals(className))
          && args != null && args.length >= 0 && args[0] != null
          && (args[0] instanceof String)) {
        args[0] = reviseCharsetForSet((String) args[0]);
      }
      // The real call comes first, so on close() the statement is closed before its temporary
      // CLOBs are freed.
      Object obj = invokeTarget(method, _statement, args);
      // Frees each recorded temporary CLOB and empties the list, so a repeated close() finds
      // nothing left to free.
      if ("close".equals(className)) {
        for (CLOB tempClob : _tempClobs) {
          tempClob.freeTemporary();
        }
        _tempClobs.clear();
      }
      // Any ResultSet returned, such as from executeQuery, is proxied with a ResultSetHandler.
      if (obj != null && obj instanceof ResultSet) {
        Class<?> clazz = resultSetClass;
        if (clazz == null) {
          try {
            clazz = Class.forName("java.sql.ResultSet");
          }
          catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          resultSetClass = clazz;
        }
        return ProxyUtil.createProxy(clazz, new ResultSetHandler((ResultSet) obj));
      }
      else {
        return obj;
      }
    }
  }

  /**
   * Converts values from getString and getObject; all other result-set calls are delegated
   * unchanged.
   */
  private class ResultSetHandler implements InvocationHandler {
    private ResultSet _resultSet;

    private ResultSetHandler(ResultSet _resultSet) {
      this._resultSet = _resultSet;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
      String className = method.getName();
      if ("getString".equals(className) || "getObject".equals(className)) {
        Object obj = invokeTarget(method, _resultSet, args);
        if (obj != null && obj instanceof String) {
          return reviseCharsetForGet((String) obj);
        }
        else if (obj != null && obj instanceof Clob) {
          Clob clob = (Clob) obj;
          // A Clob value is fully read, converted, and copied into a fresh temporary CLOB on the
          // connection behind this result set's statement.
          String str = reviseCharsetForGet(clob.getSubString(1, (int) clob.length()));
          CLOB newClob = CLOB.createTemporary(_resultSet.getStatement().getConnection(), true, 10);
          newClob.open(1);
          Writer writer = newClob.setCharacterStream(0L);
          writer.write(str.toCharArray());
          writer.flush();
          writer.close();
          newClob.close();
          return newClob;
        }
        return obj;
      }
      else {
        return invokeTarget(method, _resultSet, args);
      }
    }
  }

  /**
   * Invokes the method on the real object and rethrows the target's own exception instead of the
   * InvocationTargetException wrapper.
   */
  private static Object invokeTarget(Method method, Object target, Object[] args)
      throws Throwable {
    try {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  /**
   * Class objects loaded on first use by the handlers and shared across all instances.
   */
  static Class<?> statementClass;
  static Class<?> preparedStatementClass;
  static Class<?> callableStatementClass;

  static Class<?> resultSetClass;

  static Class<?> oracleConnectionClass;
}
