/*
 * Parses the mapping resource once, in the constructor, and gives every manager it creates that
 * same Mapping instance together with the same data source locator. destroy tears down the mapping
 * and nulls all three fields, so a later createManager passes nulls to the manager constructor,
 * whose Assert.notNull checks then reject them.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.sql.DataSourceLocator;
import com.sylelix.xdo.PersistenceManager;
import com.sylelix.xdo.PersistenceManagerFactory;

/**
 * 基于SQL的持久化管理器工厂。
 */
public class SQLPersistenceManagerFactory implements PersistenceManagerFactory {

    // ~ Instance fields ////////////////////////////////////////////////////

    private transient Mapping mapping;

    /**
     * Kept only for getMappingResource; nothing here rebuilds the transient mapping from it.
     */
    private Resource mappingResource;

    private DataSourceLocator dataSourceLocator;

    // ~ Constructors ///////////////////////////////////////////////////////

    /**
     * 创建基于SQL的持久化管理器工厂。
     * @param mappingResource 映射资源。
     * @param dataSourceLocator 数据源定位器。
     * @throws MappingException 映射器创建错误。
     */
    public SQLPersistenceManagerFactory(
            Resource mappingResource,
            DataSourceLocator dataSourceLocator) throws MappingException {

        Assert.notNull(mappingResource, "mappingResource");
        Assert.notNull(dataSourceLocator, "dataSourceLocator");

        // Parsing runs before any field is assigned, so a MappingException leaves no partly filled
        // factory.
        mapping = MappingFactory.createMapping(mappingResource);
        this.mappingResource = mappingResource;
        this.dataSourceLocator = dataSourceLocator;
    }

    // ~ Methods ////////////////////////////////////////////////////////////

    /**
     * 创建基于SQL的持久化管理器。
     * @return 持久化管理器。
     */
    public PersistenceManager createManager() {
        // Each manager gets its own transaction state but shares this factory's mapping.
        return new SQLPersistenceManager(mapping, dataSourceLocator);
    }

    /**
     * 返回数据源定位器。
     * @return 数据源定位器。
     */
    public DataSourceLocator getDataSourceLocator() {
        return dataSourceLocator;
    }

    /**
     * 返回映射资源。
     * @return 映射资源。
     */
    public Resource getMappingResource() {
        return mappingResource;
    }

    /**
     * 返回映射对象。
     * @return 映射对象。
     */
    public Mapping getMapping() {
        return mapping;
    }

    /**
     * 销毁持久化管理器工厂。
     */
    public void destroy() {
        if (mapping != null) {
            // Destroys the shared mapping, which also affects managers already created from this
            // factory.
            mapping.destroy();
        }
        mapping = null;
        mappingResource = null;
        dataSourceLocator = null;
    }
}
