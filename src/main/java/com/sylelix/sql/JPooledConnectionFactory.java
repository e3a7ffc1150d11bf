package com.sylelix.sql;

import com.sylelix.pool.ConstructionException;
import com.sylelix.pool.PoolableFactory;

/**
 * <code>JPooledConnectionFactory</code>用于JDBC connection的创建
 * <p>
 * 用户必须实现<code>JPooledConnectionFactory</code>才能有效的去创建或销毁JDBC connection
 * <p>
 *
 * @see PoolableFactory
 */
public interface JPooledConnectionFactory extends PoolableFactory
{
	/**
	 * 创建一个JDBC connection
	 * 
	 * @return The JDBC connection
	 * @throws ConstructionException
	 */
    public JPooledConnection createJPooledConnection() throws ConstructionException;
}
