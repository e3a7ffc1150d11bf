package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

/**
 * SQL持久化管理器工厂定位接口。
 * <p>
 * 该接口的实现类返回SQL持久化管理器工厂<code>SQLPersistenceManagerFactory</code>的实例。
 */
public interface SQLPersistenceManagerFactoryLocator {

    /**
     * 返回SQL持久化管理器工厂对象。
     * @return SQL持久化管理器工厂对象。
     * @throws XDOException 获得SQL持久化管理器工厂对象时的错误。
     */
    public SQLPersistenceManagerFactory getSQLPersistenceManagerFactory() throws XDOException;

}
