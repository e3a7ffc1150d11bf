/*
 * Converts SQL entity metadata (an SQLEntityClass holding SQLEntityProperty entries) to and from
 * metadata resources, database tables and Java bean classes, and creates the matching database
 * object. save and load hand the work to the reader or writer that MetadataFileFactory picks for
 * the resource. tableToSQLEntityClass fills only the column side of each property and
 * classToSQLEntityClass only the Java side; columnToProperty and propertyToColumn then fill in the
 * missing half. createDatabaseEntity runs drop-or-rename and create statements in one transaction,
 * and every method logs through the shared static LOG.
 */
package com.sylelix.dev.sql;

import com.sylelix.facet.ConfirmDialog;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.ClassUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.BeanIntrospectionException;
import com.sylelix.lang.reflect.Property;
import com.sylelix.sql.Column;
import com.sylelix.sql.DBProduct;
import com.sylelix.sql.DBProducts;
import com.sylelix.sql.Database;
import com.sylelix.sql.JConnectionFactory;
import com.sylelix.sql.JDataSource;
import com.sylelix.sql.SQLBase;
import com.sylelix.sql.Table;
import com.sylelix.sql.UnifiedAndJava;
import com.sylelix.sql.UnifiedAndSqlMapping;
import com.sylelix.sql.UnifiedAndSqlMappingBean;
import com.sylelix.sql.UnifiedTypes;
import com.sylelix.utils.JavaIdentifier;
import com.sylelix.xdo.sql.MappingException;
import com.sylelix.xdo.sql.MetadataFileFactory;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;
import com.sylelix.xdo.sql.ScriptBuilder;

import java.sql.Connection;
import java.util.Iterator;

import org.apache.commons.logging.Log;

public class SQLEntityClassUtil {
    
    /**
     * Null arguments are rejected by Assert before any writer is created; errors from the writer
     * propagate unchanged as Throwable.
     */
    public static void save(SQLEntityClass sec, Resource resource)
    throws Throwable {
        Assert.notNull(sec, "sec");
        Assert.notNull(resource, "resource");
        MetadataFileFactory.create(resource).write(sec);
    }

    public static SQLEntityClass load(Resource resource)
    throws MappingException {
        Assert.notNull(resource, "resource");
        // The cast requires the resource to hold an SQLEntityClass; any other object read back
        // raises ClassCastException.
        return (SQLEntityClass)MetadataFileFactory.create(resource).read();
    }

    /**
     * Fills only empty Java-side values, so names and types already set are kept; a null entity or
     * a null property array returns without change.
     */
    public static void columnToProperty(SQLEntityClass entityClass) {
        if (entityClass == null) {
            return;
        }
        // The cast needs the runtime array type to be SQLEntityProperty[]; a plain Object[] would
        // throw ClassCastException.
        SQLEntityProperty[] props = (SQLEntityProperty[])entityClass.getProperties();
        if (props == null) {
            return;
        }
        int len = props.length;
        for (int i = 0; i < len; i ++) {
            if (props[i].getPropertyName() == null || props[i].getPropertyName().length() == 0) {
                props[i].setPropertyName(JavaIdentifier.asFieldName(props[i].getFieldName()));
            }
            if (props[i].getPropertyType() == null) {
                props[i].setPropertyType(
                    UnifiedAndJava.unifiedToJava(props[i].getFieldType())
                );
            }
        }
    }

    /**
     * Reverse of columnToProperty: the field name becomes the upper-cased property name, for
     * example userName gives USERNAME, and a property with neither name keeps its empty field
     * name.
     */
    public static void propertyToColumn(SQLEntityClass entityClass) {
        if (entityClass == null) {
            return;
        }
        SQLEntityProperty[] props = (SQLEntityProperty[])entityClass.getProperties();
        if (props == null) {
            return;
        }
        int len = props.length;
        for (int i = 0; i < len; i ++) {
            if (
                (props[i].getFieldName() == null || props[i].getFieldName().length() == 0)
             && props[i].getPropertyName() != null
            ) {
                props[i].setFieldName(props[i].getPropertyName().toUpperCase());
            }
            // The display size is reset only when the type is derived here, so sizes set alongside
            // an existing type survive.
            if (props[i].getFieldType() == null) {
                props[i].setFieldType(
                    UnifiedAndJava.javaToUnified(props[i].getPropertyType())
                );
                // Reads the field type set just above, so it must follow setFieldType.
                props[i].setDisplaySize(UnifiedTypes.defaultSize(props[i].getFieldType()));
            }
        }
    }

    /**
     * A null table gives null; a table with null columns gives an entity with name, type and title
     * but no properties set.
     */
    public static SQLEntityClass tableToSQLEntityClass(Table table) {
        if (table == null) {
            return null;
        }
        SQLEntityClass sec = new SQLEntityClass();
        sec.setObjectName(table.getName());
        sec.setObjectType(table.getType());
        sec.setTitle(table.getRemark());
            
        Column[] cols = table.getColumns();
        if (cols == null) {
            return sec;
        }
        
        // Without a known product the default mapping is used and the raw display size is halved,
        // for example 40 becomes 20; with one, the product converts the SQL type and computes the
        // size.
        DBProduct dbp = DBProducts.instance().find(table.getDbidentifier());
        UnifiedAndSqlMapping usm = (dbp == null ?
            UnifiedAndSqlMappingBean.DEFAULT :
            dbp.getUnifiedAndSqlMapping()
        );
            
        int len = cols.length;
        SQLEntityProperty[] props = new SQLEntityProperty[len];
        for (int i = 0; i < len; i ++) {
            props[i] = new SQLEntityProperty();
            props[i].setFieldName(cols[i].getColumnName());
            props[i].setFieldType(usm.sqlToUnified(new Integer(cols[i].getType())));
            props[i].setTitle(cols[i].getRemark());
            props[i].setPrimary(cols[i].isPrimary());
            // Only the value 1 counts as nullable; 0 or any other value gives a non-nullable
            // property.
            props[i].setNullable(cols[i].getNullable() == 1);
            // computeDisplaySize takes the unified field type set a few lines above, so that
            // assignment has to come first.
            props[i].setDisplaySize(
                (dbp == null ? cols[i].getDisplaySize()/2 :
                    dbp.computeDisplaySize(
                        props[i].getFieldType(),
                        cols[i].getDisplaySize()
                    )
                )
            );
            props[i].setPrecision(cols[i].getPrecision());
            props[i].setScale(cols[i].getScale());
            props[i].setFieldDeclarer(cols[i].getTableName());
            // For plain tables an empty column table name falls back to the table's own name; for
            // other object types the declarer may stay empty.
            if (
                Table.TABLE.equals(table.getType()) && (
                    props[i].getFieldDeclarer() == null
                 || props[i].getFieldDeclarer().length() == 0
                )
            ) {
                props[i].setFieldDeclarer(table.getName());
            }
        }
        sec.setProperties(props);
        return sec;
    }

    /**
     * A null or empty class name gives null; only the Java side and the declarer are filled,
     * leaving field names and types to propertyToColumn.
     */
    public static SQLEntityClass classToSQLEntityClass(String className)
    throws BeanIntrospectionException,
           ClassNotFoundException {
        if (className == null || className.length() == 0) {
            return null;
        }
        BeanClassUtil.deregister(className);
        BeanClass beanClass = BeanClassUtil.getBeanClass(className);
        SQLEntityClass sec = new SQLEntityClass();
        // The table name is the upper-cased short class name, so a class whose short name is Order
        // maps to ORDER.
        String tableName = ClassUtil.getShortClassName(className).toUpperCase();
        sec.setClassName(className);
        sec.setObjectName(tableName);
        sec.setObjectType(SQLEntityClass.TABLE);
        // The array is sized by count() and filled from all(), so both must report the same number
        // of properties; fewer would leave null entries and more would overflow the array.
        int len = beanClass.count();
        SQLEntityProperty[] props = new SQLEntityProperty[len];
        Iterator it = beanClass.all();
        int i = 0;
        while (it.hasNext()) {
            Property p = (Property)it.next();
            props[i] = new SQLEntityProperty();
            props[i].setPropertyName(p.getName());
            // The type is loaded by its qualified name through the singleton loader, so a type it
            // cannot find ends the method with ClassNotFoundException.
            props[i].setPropertyType(
                SingletonClassLoader.getInstance().loadClass(p.getType().getQulifiedName())
            );
            props[i].setFieldDeclarer(tableName);
            i ++;
        }
        sec.setProperties(props);
        return sec;
    }

    /**
     * Returns false without opening a connection when the entity or data source is null or the
     * type is COMPOSITE, false when the user declines or any step fails, and true only after the
     * commit.
     */
    public static boolean createDatabaseEntity(
        SQLEntityClass entityClass,
        String dbidentifier,
        JDataSource dataSource,
        ConfirmDialog dialog
    ) {
        if (entityClass == null
         || dataSource == null
         || SQLEntityClass.COMPOSITE.equals(entityClass.getObjectType())
        ) {
            return false;
        }
        
        Connection conn = null;
        String name = entityClass.getObjectName();
        try {
            // The cast is needed for getSchema, which scopes every existence check below.
            JConnectionFactory factory = (JConnectionFactory)dataSource.getFactory();
            
            conn = dataSource.getConnection();
            // With auto-commit off, the drop or rename and the create commit together at the end
            // or roll back together in the catch.
            conn.setAutoCommit(false);
            
            // The product is taken from the connection first and then from the identifier; it may
            // still be null, which only affects the rename statement.
            DBProduct dbp = DBProducts.instance().find(conn);
            if (dbp == null) {
                dbp = DBProducts.instance().find(dbidentifier);
            }
            Database db = new Database(conn);
            SQLBase sql = new SQLBase(conn);
            // Without a dialog there is no prompt: an existing object is rebuilt, and for tables
            // the drop branch is taken.
            if (db.entityExists(factory.getSchema(), name)) {
                // drop
                if (dialog != null && !dialog.open(
                    new StringBuffer().append("Create ").append(name).toString(),
                    new StringBuffer().append(name).append(" already exsits, rebuild it?").toString()
                )) {
                    // Nothing has been executed yet, so returning here needs no rollback; the
                    // finally block still closes the connection.
                    return false;
                }
                // if type is not view
                if (!SQLEntityClass.VIEW.equals(entityClass.getObjectType())) {
                    // find a valid new name
                    String newName = name;
                    // Probes suffixes in order: if ORDERS and ORDERS1 exist, newName is ORDERS2;
                    // if no free name is found, newName stays equal to name.
                    for (int i = 1; i < 999999; i ++) {
                        if (!db.entityExists(factory.getSchema(),
                            new StringBuffer().append(name).append(i).toString()
                        )) {
                            newName = new StringBuffer().append(name).append(i).toString();
                            break;
                        }
                    }
                    // Accepting keeps the old table under newName with its data; declining drops
                    // it before the create.
                    if (dialog != null && dialog.open(
                        new StringBuffer().append("Create ").append(name).toString(),
                        new StringBuffer().append("Are you wish to rename ")
                            .append(name).append(" to ").append(newName).toString()
                    )) {
                        // rename old table
                        String stat = "{call xRenameTable( '$(old-name)', '$(new-name)' )}";
                        // A product's rename statement replaces the default template only when it
                        // is non-blank.
                        if (dbp != null
                         && dbp.getRenameSql() != null
                         && dbp.getRenameSql().trim().length() > 0
                        ) {
                            stat = dbp.getRenameSql();
                        }
                        // Both placeholders are substituted textually, so the template must
                        // contain them spelled exactly as $(old-name) and $(new-name).
                        stat = StringUtil.replace(stat, "$(old-name)", name);
                        stat = StringUtil.replace(stat, "$(new-name)", newName);
                        
                        // Each statement is opened, executed and closed before the shared SQLBase
                        // starts the next one.
                        sql.startStatement(stat, true);
                        sql.execute();
                        sql.close();
                    } else {
                        sql.startStatement(ScriptBuilder.forDrop(entityClass), true);
                        sql.execute();
                        sql.close();
                    }
                } else {
                    // Views are never renamed, only dropped and recreated.
                    sql.startStatement(ScriptBuilder.forDrop(entityClass), true);
                    sql.execute();
                    sql.close();
                }
            }
            // create
            sql.startStatement(ScriptBuilder.forCreate(entityClass, dbidentifier), true);
            sql.execute();
            sql.close();
            
            conn.commit();
        } catch (Throwable t) {
            // A failing rollback is only logged; the original error is still logged and false
            // returned.
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (Throwable rt) {
                    LOG.error("rollback", rt);
                }
            }
            LOG.error(new StringBuffer().append("Create ")
                .append(entityClass.getObjectName()).toString(), t);
            return false;
        } finally {
            // Runs on every path, including the early return after a declined prompt, and close
            // errors are only logged.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Throwable t) {
                    LOG.error("Close database connection", t);
                }
            }
        }
        return true;
    }

    /* log apache */
    private static transient Log LOG;

    static {
        // Set once in the static initializer and shared by all static methods of the class.
        LOG = LogFactory.getLog(SQLEntityClassUtil.class.getName());
    }
}
