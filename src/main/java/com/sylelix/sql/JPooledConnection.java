package com.sylelix.sql;

import com.sylelix.pool.Poolable;

import java.sql.Connection;

/**
 * <code>JPooledConnection</code>是一个池化的connection
 * <p>
 * <code>JPooledConnection</code>把一个真实的connection包装了一层，以实现对真实connection的维护，如是否可用等
 * <p>
 */
public interface JPooledConnection extends Poolable {
	/**
	 * Get connection when you want to do SQL.
	 * 
	 * @return The JDBC api Connection
	 */
	public Connection getConnection();
}
