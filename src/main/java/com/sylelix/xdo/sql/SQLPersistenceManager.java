/*
 * Binds one mapping and one data source locator into a manager that hands out model lookups,
 * dynamic beans and bean wrappers. createDynaBean first asks BeanClassUtil for a class with the
 * given name, and only when that class is not found builds a GenericDynaClass from the entity,
 * relation or rendering model in the mapping, tried in that order. makeEntity, makeRelation and
 * makeRendering bind each wrapper back to this manager so its operations can reach the mapping.
 * The SQLTransaction is created lazily by getTransaction and released by close unless it is
 * container managed.
 */
package com.sylelix.xdo.sql;

import com.sylelix.beans.dyna.DynaBean;
import com.sylelix.beans.dyna.DynaClass;
import com.sylelix.beans.dyna.DynaProperty;
import com.sylelix.beans.dyna.GenericDynaClass;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.BeanIntrospectionException;
import com.sylelix.lang.reflect.TypeUtil;
import com.sylelix.sql.DBProduct;
import com.sylelix.sql.DBProducts;
import com.sylelix.sql.DataSourceLocator;
import com.sylelix.transaction.Transaction;
import com.sylelix.transaction.sql.SQLTransaction;
import com.sylelix.xdo.Entity;
import com.sylelix.xdo.EntityClass;
import com.sylelix.xdo.EntityProperty;
import com.sylelix.xdo.NoSuchClassException;
import com.sylelix.xdo.NoSuchEntityClassException;
import com.sylelix.xdo.NoSuchRelationClassException;
import com.sylelix.xdo.NoSuchRenderingClassException;
import com.sylelix.xdo.PersistenceManager;
import com.sylelix.xdo.Relation;
import com.sylelix.xdo.RelationClass;
import com.sylelix.xdo.RelationProperty;
import com.sylelix.xdo.Rendering;
import com.sylelix.xdo.RenderingClass;
import com.sylelix.xdo.RenderingProperty;
import com.sylelix.xdo.XDOException;

import org.apache.commons.logging.Log;

/**
 * 基于SQL的持久化管理器。
 */
public class SQLPersistenceManager implements PersistenceManager {

    /**
     * Used only by finalize, to warn about a manager that was dropped without close.
     */
    private static Log LOG = LogFactory.getLog(
            "com.sylelix.xdo.sql.SQLPersistenceManager"
    );

    // ~ Instance fields ////////////////////////////////////////////////////

    private Mapping _mapping;

    /**
     * Supplies connections to the lazily created transaction; its database identifier also selects
     * _dbproduct once, in the constructor.
     */
    private DataSourceLocator _dslocator;

    /**
     * Stays null until getTransaction runs; close resets it to null only for a transaction that is
     * not container managed, so the next getTransaction opens a new one.
     */
    private SQLTransaction _transaction;

    /**
     * Looked up once at construction and never reassigned afterwards.
     */
    private DBProduct _dbproduct;

    // ~ Constructors ///////////////////////////////////////////////////////

    /**
     * 创建SQL持久化管理器。
     * @param mapping 映射信息。
     * @param dslocator 数据源定位器。
     */
    public SQLPersistenceManager(
            Mapping mapping,
            DataSourceLocator dslocator) {

        Assert.notNull(mapping, "mapping");
        Assert.notNull(dslocator, "dslocator");

        _mapping = mapping;
        _dslocator = dslocator;
        // A fresh manager holds no transaction, so isClosed reports true until getTransaction is
        // called.
        _transaction = null;

        _dbproduct = DBProducts.instance().find(dslocator.getDatabaseIdentifier());
    }

    // ~ Methods ////////////////////////////////////////////////////////////

    /**
     * 根据简单类名称或者实体类、关系类、呈现类名称称创建对应的<code>DynaBean</code>。
     * @param className 查询条件。
     * @return 与简单类名称或者实体类、关系类、呈现类模型对应的数据实例。
     * @throws NoSuchClassException 指定的类没有找到。
     */
    public DynaBean createDynaBean(String className) throws NoSuchClassException {

        Assert.notNull(className, "className");

        try {

            // Assumes the class registered under this name produces DynaBean instances.
            return (DynaBean) (BeanClassUtil.getBeanClass(className).newInstance());
        } catch (BeanIntrospectionException bx) {
            throw new NoSuchClassException(className, bx);
        } catch (IllegalAccessException ix) {
            throw new NoSuchClassException(className, ix);
        } catch (ClassNotFoundException cx) {
            // Only a missing class falls back to the mapping models; introspection and access
            // failures are reported at once as NoSuchClassException.
            try {
                // Entity models take precedence, so a name mapped both as an entity and as a
                // relation yields the entity's DynaClass.
                EntityClass ec = _mapping.findEntityClassByClassName(className);
                if (ec != null) {
                    return createDynaClass(ec).createDynaBean();
                }
                RelationClass rc = _mapping.findRelationClassByClassName(className);
                if (rc != null) {
                    return createDynaClass(rc).createDynaBean();
                }
                RenderingClass rc1 = _mapping.findRenderingClassByClassName(className);
                if (rc1 != null) {
                    return createDynaClass(rc1).createDynaBean();
                }
                // None of the three model kinds knows the name.
                throw new NoSuchClassException(className);
            } catch (ClassNotFoundException ex1) {
                // Raised when a property type named by the model cannot be resolved by TypeUtil.
                throw new NoSuchClassException(className, ex1);
            }
        }
    }

    /**
     * 依据实体类模型创建实体类描述<code>DynaClass</code>。
     * @param ec 实体类模型。
     * @return 实体类描述。
     * @throws ClassNotFoundException 属性所对应的类型无法找到。
     */
    protected DynaClass createDynaClass(EntityClass ec) throws ClassNotFoundException {

        // Builds one DynaProperty per model property, in the model's order and tagged with the
        // model's class name; a model with no properties yields a DynaClass with none.
        EntityProperty[] props = ec.getProperties();
        int len = props.length;
        DynaProperty[] dps = new DynaProperty[len];
        for (int i = 0; i < len; i++) {
            // Entity properties give their type as an object whose name is resolved, whereas
            // relation and rendering properties already hold a type name string.
            dps[i] = new DynaProperty(props[i].getPropertyName(),
                    ec.getClassName(),
                    TypeUtil.getType(props[i].getPropertyType().getName()));
        }
        return new GenericDynaClass(ec.getClassName(), dps);
    }

    /**
     * 依据关系类模型创建实体类描述<code>DynaClass</code>。
     * @param rc 关系类模型。
     * @return 关系类描述。
     * @throws ClassNotFoundException 属性所对应的类型无法找到。
     */
    protected DynaClass createDynaClass(RelationClass rc) throws ClassNotFoundException {

        // Same construction as the entity variant; SQLRelationProperty stores its type as a plain
        // name string, which TypeUtil resolves here.
        RelationProperty[] props = rc.getProperties();
        int len = props.length;
        DynaProperty[] dps = new DynaProperty[len];
        for (int i = 0; i < len; i++) {
            dps[i] = new DynaProperty(props[i].getPropertyName(),
                    rc.getClassName(),
                    TypeUtil.getType(props[i].getPropertyType()));
        }
        return new GenericDynaClass(rc.getClassName(), dps);
    }

    /**
     * 依据呈现类模型创建实体类描述<code>DynaClass</code>。
     * @param rc 呈现类模型。
     * @return 呈现类描述。
     * @throws ClassNotFoundException 属性所对应的类型无法找到。
     */
    protected DynaClass createDynaClass(RenderingClass rc) throws ClassNotFoundException {

        RenderingProperty[] props = rc.getProperties();
        int len = props.length;
        DynaProperty[] dps = new DynaProperty[len];
        for (int i = 0; i < len; i++) {
            dps[i] = new DynaProperty(props[i].getPropertyName(),
                    rc.getClassName(),
                    TypeUtil.getType(props[i].getPropertyType()));
        }
        return new GenericDynaClass(rc.getClassName(), dps);
    }

    /**
     * 获得适用的数据库产品。
     * @return 数据库产品。
     */
    public DBProduct getDBProduct() {
        return _dbproduct;
    }

    /**
     * 返回对应指定类名称或者简单类名称的实体类模型。
     * @param className 实体类的完整类名称或者简单类名称。
     * @return 实体类模型。
     * @throws NoSuchEntityClassException 实体类模型无法找到。
     */
    public EntityClass getEntityClass(String className) throws NoSuchEntityClassException {

        Assert.notNull(className, "className");

        // A missing model becomes a checked exception, so callers never receive null.
        EntityClass ec = _mapping.findEntityClassByClassName(className);
        if (ec == null) {
            throw new NoSuchEntityClassException(className);
        }
        return ec;
    }

    /**
     * 返回对应指定类名称或者简单类名称的关系类模型。
     * @param className 关系类的完整类名称或者简单类名称。
     * @return 关系类模型。
     * @throws NoSuchRelationClassException 关系类模型无法找到。
     */
    public RelationClass getRelationClass(String className) throws NoSuchRelationClassException {

        Assert.notNull(className, "className");

        // SQLRelation casts this result to SQLRelationClass, so the mapping must hold that
        // implementation.
        RelationClass rc = _mapping.findRelationClassByClassName(className);
        if (rc == null) {
            throw new NoSuchRelationClassException(className);
        }
        return rc;
    }

    /**
     * 返回对应指定类名称或者简单类名称的呈现类模型。
     * @param className 呈现类的完整类名称或者简单类名称。
     * @return 呈现类模型。
     * @throws NoSuchRenderingClassException 呈现类模型无法找到。
     */
    public RenderingClass getRenderingClass(String className) throws NoSuchRenderingClassException {

        Assert.notNull(className, "className");

        RenderingClass rc = _mapping.findRenderingClassByClassName(className);
        if (rc == null) {
            throw new NoSuchRenderingClassException(className);
        }
        return rc;
    }

    /**
     * 包装JavaBean对象为实体类操作对象。
     * @param bean 完整的JavaBean对象。
     * @return 实体类操作对象。
     * @throws XDOException 包装JavaBean对象时的异常。
     */
    public Entity makeEntity(Object bean) throws XDOException {

        Assert.notNull(bean, "bean");

        SQLEntity entity = new SQLEntity(bean);
        // Binding must happen before the wrapper is returned, because its create, exists, store
        // and remove methods dereference the manager.
        entity.managedBy(this);
        return entity;
    }

    /**
     * 包装JavaBean对象为关系类操作对象。
     * @param bean 完整的JavaBean对象。
     * @return 关系类操作对象。
     * @throws XDOException 包装JavaBean对象时的异常。
     */
    public Relation makeRelation(Object bean) throws XDOException {

        Assert.notNull(bean, "bean");

        SQLRelation relation = new SQLRelation(bean);
        relation.managedBy(this);
        return relation;
    }

    /**
     * 包装JavaBean对象为呈现类操作对象。
     * @param bean 完整的JavaBean对象。
     * @return 呈现类操作对象。
     * @throws XDOException 包装JavaBean对象时的异常。
     */
    public Rendering makeRendering(Object bean) throws XDOException {

        Assert.notNull(bean, "bean");

        SQLRendering rendering = new SQLRendering(bean);
        rendering.managedBy(this);
        return rendering;
    }

    /**
     * 返回相关联的事务。
     * @return 相关联的事务。
     */
    public Transaction getTransaction() {

        if (_transaction == null) {
            _transaction = new SQLTransaction(_dslocator);
        }
        return _transaction;
    }

    /**
     * 返回该管理器是否已经被关闭。
     * @return 如果该管理器已经被关闭则返回<code>true</code>。
     */
    public boolean isClosed() {
        // A container-managed transaction counts as closed because close never releases it.
        return (_transaction == null || _transaction.isContainerManaged());
    }

    /**
     * 关闭该管理器。
     */
    public void close() {
        if (_transaction != null) {
            // Container-managed transactions stay open and referenced, since their lifecycle
            // belongs to the container.
            if (!_transaction.isContainerManaged()) {
                _transaction.close();
                _transaction = null;
            }
        }
    }

    /**
     * 返回该管理器的映射对象。
     *
     * @return 映射对象。
     */

    public Mapping mapping() {
        // The factory passes one Mapping instance to every manager it creates, so this object is
        // shared.
        return _mapping;
    }

    /**
     * 清除属性。
     */
    public void finalize() throws Throwable {
        // A manager still holding its own transaction is reported before its references are
        // dropped.
        if (!isClosed()) {
            LOG.warn(this.toString() + " has not been closed evidently.");
            if (_transaction != null) {
                if (!_transaction.isContainerManaged()) {
                    // Only the reference is dropped here; the transaction itself is not closed.
                    _transaction = null;
                }
            }
        }
        _mapping = null;
        _dslocator = null;
        super.finalize();
    }
}
