/*
 * Builds pooled JDBC connections from a driver class name, a URL, credentials and optional extra
 * properties. setDriver loads the driver class at once, so it must be called before
 * createJPooledConnection. After deserialization the transient class is null until setDriver is
 * called again. Each call connects through a fresh driver instance and wraps the result in
 * JConnection. It can also record a server charset as a system property, keyed by the connection's
 * URL and user name.
 */
package com.sylelix.sql;

import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LocalSystem;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.pool.ConstructionException;
import com.sylelix.pool.Poolable;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.util.Properties;

/**
 * <code>JPooledConnection</code>对象工厂类
 */
public class JConnectionFactory implements JPooledConnectionFactory, Serializable {

    /**
     * JDBC驱动类名
     */
    private String _driver;
    /**
     * JDBC url
     */
    private String _url;
    /**
     * JDBC访问用户名
     */
    private String _username;
    /**
     * JDBC访问用户密码
     */
    private String _password;

    /**
     * JDBC访问用户属性集合对象
     */
    private Properties _connectionProperties;

    /**
     * 默认访问schema名称
     */
    private String _schema;

    /**
     * JDBC驱动类对象
     */
    private transient Class _driverClass;

    /**
     * Lets a generic pool ask for items; each item is a new JConnection.
     */
    public Poolable createPoolable() throws ConstructionException {
        return createJPooledConnection();
    }

    /**
     * 生产<code>JPooledConnection</code>对象
     *
     * @return JPooledConnection
     * @throws ConstructionException
     */
    public JPooledConnection createJPooledConnection() throws ConstructionException {
        // The configured properties act only as defaults of a new Properties, so adding the user
        // name and password does not alter the shared set, while getProperty still sees the
        // configured values.
        Properties props = new Properties( getConnectionProperties() );
        Connection conn = null;
        try {
            Driver driver = (Driver)_driverClass.newInstance();
            if( _username != null ) props.put( "user", _username );
            if( _password != null ) props.put( "password", _password );
            conn = driver.connect( _url, props );
            JConnection jc = new JConnection( conn );
            // 设置服务器端字符集
            String s = props.getProperty( "ORCUS_SERVER_CHARSET" );
            if( s != null && s.length() > 0 ) {
                DatabaseMetaData meta = jc.getConnection().getMetaData();
                LocalSystem.setProperty(
                        new StringBuffer().append( "ORCUS_SERVER_CHARSET" ).append( '\r' ).
                        append( meta.getURL() ).append( '\r' ).append( meta.getUserName() ).toString(),
                        s
                );
            }
            return jc;
        } catch ( Throwable t ) {
            // Closes a connection that was opened before the failure, so it is not leaked. The
            // thrown ConstructionException carries the driver, URL and user name as context,
            // without the password.
            if( conn != null ) {
                try { conn.close(); } catch ( Throwable ignore ) { }
            }
            ConstructionException e = new ConstructionException( "Fail to create JConnection object", t );
            e.context().add( "driver", _driver );
            e.context().add( "url", _url );
            e.context().add( "username", _username );
            throw e;
        } finally {
            Cleaner.clean( props );
        }
    }

    public String getSchema() {
        return _schema;
    }

    public void setSchema( String schema ) {
        this._schema = schema;
    }

    public String getDriver() {
        return _driver;
    }

    public String getPassword() {
        return _password;
    }

    public String getUrl() {
        return _url;
    }

    public String getUsername() {
        return _username;
    }

    /**
     * The class is loaded before the name is stored, so a ClassNotFoundException leaves both the
     * old name and the old class in place.
     */
    public void setDriver( String driver ) throws ClassNotFoundException {
        _driverClass = SingletonClassLoader.getInstance().loadClass( driver );
        _driver = driver;
    }

    public void setPassword( String password ) {
        _password = password;
    }

    public void setUrl( String url ) {
        _url = url;
    }

    public void setUsername( String username ) {
        _username = username;
    }

    public Properties getConnectionProperties() {
        return _connectionProperties;
    }

    public void setConnectionProperties( Properties connectionProperties ) {
        _connectionProperties = connectionProperties;
    }
}
