package com.sylelix.sql;

import java.io.Serializable;

import javax.sql.DataSource;

/**
 * 让系统按不同运行环境与状态定位DataSource
 */
public interface DataSourceLocator extends Serializable {

    /**
     * 数据源标识
     */
    public String getDatabaseIdentifier();

    /**
     * 返回DataSource对象
     *
     * @return javax.sql.DataSource
     * @throws ESQLException
     */
    public DataSource getDataSource() throws ESQLException;

}
