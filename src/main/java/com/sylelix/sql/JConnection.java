/*
 * Wraps one raw JDBC connection as a poolable item and gives callers a proxy in place of the raw
 * connection. Calls to close on the proxy become logicalClose, and only physicalClose shuts the
 * raw connection. Every other call is forwarded by reflection. setReadOnly and
 * setTransactionIsolation are adjusted or skipped depending on the driver name. isHealth restores
 * the isolation level recorded at construction and turns auto-commit back on, then runs a metadata
 * query to test the link. Each instance takes an id "#n" from a counter shared across the class.
 */
package com.sylelix.sql;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.ProxyUtil;
import com.sylelix.pool.AbstractPoolable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

/**
 * JConnection
 */
public class JConnection extends AbstractPoolable implements JPooledConnection {

    protected static Log LOG = LogFactory.getLog( JConnection.class.getName() );

    /**
     * LOCK guards COUNTER, so two threads building connections at once cannot get the same id.
     */
    protected static Object LOCK = new Object();
    protected static int COUNTER = 0;

    private String _id;
    /**
     * 原始的Connection对象
     */
    private Connection _conn;
    /**
     * 对外界公布的代理Connection对象
     */
    private Connection _proxy;
    /**
     * Connection对象的默认TransactionIsolation
     */
    private int _defaultTransactionIsolation;

    /**
     * Constructor
     *
     * @param conn Connection
     * @throws ESQLException
     */
    public JConnection( Connection conn ) throws ESQLException {
        try {
            // The isolation level is read before anything else is stored; a null or failing
            // connection ends here as an ESQLException, before any id is taken.
            this._defaultTransactionIsolation = conn.getTransactionIsolation();
            this._conn = conn;
        } catch ( Throwable t ) {
            throw new ESQLException( t );
        }
        synchronized( LOCK ) {
            this._id = new StringBuffer().append( '#' ).append( COUNTER++ ).toString();
        }
    }

    public Log getLog() {
        return LOG;
    }

    public String getId() {
        return this._id;
    }

    /**
     * Restores the recorded isolation and auto-commit on the raw connection, skipping the proxy's
     * driver adjustments, then opens and closes a schemas result set. Any failure is stored in
     * _unhealthCause, and false is returned.
     */
    public boolean isHealth() {
        ResultSet resultSet = null;
        try {
            this._conn.setTransactionIsolation( this._defaultTransactionIsolation );
            this._conn.setAutoCommit( true );
            resultSet = this._conn.getMetaData().getSchemas();
        } catch ( Throwable t ) {
            this._unhealthCause = t;
            return false;
        } finally {
            try {
                if( resultSet != null ) resultSet.close();
            } catch ( SQLException t ) {// ignore
            }
        }
        return true;
    }

    public void physicalClose() {
        try {
            // The field is cleared only after a successful close of an open connection; if the
            // connection was already closed, the field keeps its reference.
            if( this._conn != null && ! this._conn.isClosed() ) {
                this._conn.close();
                this._conn = null;
            }
        } catch ( Throwable t ) {
            getLog().warn( getId(), t );
        }
    }

    /**
     * 返回Connection对象，并把本对象的使用权交给调用者
     *
     * @return java.sql.Connection
     */
    public Connection getConnection() {
        // A single proxy is made lazily and reused for the lifetime of this object.
        if( this._proxy == null )
            this._proxy = (Connection)ProxyUtil.createProxy( Connection.class, new ConnectionHandler() );
        return this._proxy;
    }

    public Connection getRawConnection() {
        return this._conn;
    }

    private class ConnectionHandler implements InvocationHandler {
        public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
            try {
                return invokeTarget( method, args );
            } catch ( InvocationTargetException e ) {
                // Rethrows the driver's own exception, so callers see its SQLException and not the
                // reflection wrapper.
                throw e.getTargetException();
            }
        }

        private Object invokeTarget( Method method, Object[] args ) throws Throwable {
            String name = method.getName();
            // 屏蔽close方法的调用
            if( "close".equals( name ) ) {
                logicalClose();
                return null;
            }
            // Read on every proxied call other than close, so any such call throws if metadata
            // cannot be read.
            String driverName = JConnection.this._conn.getMetaData().getDriverName();
            // oracle 不支持setReadOnly方法
            if( "setReadOnly".equals( name ) ) {
                if( driverName != null && driverName.toLowerCase().indexOf("oracle") >= 0 ) {
                    return null;
                } else {
                    return method.invoke( JConnection.this._conn, args );
                }
            }
            // oracle只支持部分隔离级别, ODBC不支持setTransactionIsolation方法
            if( "setTransactionIsolation".equals( name ) && args != null && args.length == 1 ) {
                // For drivers matched by the same name test as setReadOnly, READ_UNCOMMITTED is
                // raised to READ_COMMITTED and REPEATABLE_READ to SERIALIZABLE; other levels pass
                // through unchanged. Drivers whose name contains "odbc" skip the call entirely.
                if( driverName != null && driverName.toLowerCase().indexOf("oracle") >= 0 ) {
                    int iso = ( (Integer)args[0] ).intValue();
                    if( iso == Connection.TRANSACTION_READ_UNCOMMITTED ) {
                        iso = Connection.TRANSACTION_READ_COMMITTED;
                    } else if( iso == Connection.TRANSACTION_REPEATABLE_READ ) {
                        iso = Connection.TRANSACTION_SERIALIZABLE;
                    }
                    return method.invoke( JConnection.this._conn, new Integer[] { new Integer( iso ) } );
                } else if( driverName != null && driverName.toLowerCase().indexOf("odbc") >= 0 ) {
                    return null;
                } else {
                    return method.invoke( JConnection.this._conn, args );
                }
            }
            return method.invoke( JConnection.this._conn, args );
        }
    }
}
