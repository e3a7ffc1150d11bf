/*
 * Binds bean properties to the placeholders of an EntityStatement's SQL and copies result columns
 * back onto beans, for count, numeric compute, list, paged list, single-row load and update
 * operations. Each public method wraps the caller's connection in an SQLBase and resolves the
 * bean's property descriptors, from SelfDescribed.introspect or from BeanClassUtil by class name.
 * It binds the i-th input name at position i+1 through setParameter, executes, and closes the
 * SQLBase in finally. On the way back, column i+1 is paired with the i-th output name, so both
 * name lists must follow the SQL's placeholder and select-list order. Oracle connections get CLOB
 * handling when writing and reading.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.Primitives;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.sql.DBProduct;
import com.sylelix.sql.SQLBase;
import com.sylelix.xdo.EntityProperty;

import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.sql.CLOB;

/**
 * 实体操作辅助类。
 */
public class Operator
{
    /**
     * Loaded once when the class is initialized and shared by every caller through this public
     * static field.
     */
    public static PolPattern PP = PolPattern.load( );
    
    /**
     * 构造函数。
     * @param dbproduct 承载此实体操作的数据库产品。
     */
    public Operator(DBProduct dbproduct)
    {    
        // A non-null product is required because setParameter uses its unified-to-SQL type mapping
        // whenever it binds a null value.
        Assert.notNull(dbproduct,"dbproduct");
        _dbproduct = dbproduct;
    }
    
      /**
       * Matches "oracle" anywhere in the product name, ignoring case, and treats a null name as
       * not Oracle. Each public method checks this once and passes the flag down to every
       * setParameter call.
       */
      private boolean isOracle(Connection conn) throws SQLException
    {
        DatabaseMetaData meta = conn.getMetaData( );
        String dbname = meta.getDatabaseProductName( );
        if( dbname != null && dbname.toLowerCase().indexOf("oracle") >= 0 ) 
            return true;
        return false;
    }
    
    /**
     * Reads the property from the bean and binds it at JDBC position i+1, because parameter
     * indexes start at 1 while the input array starts at 0. The ep argument supplies the declared
     * field type, which the null and CLOB branches depend on.
     */
    private void setParameter(Connection conn, SQLBase base, boolean oracle, EntityProperty ep, Property p, Object bean, int i) throws Throwable
    {
        Object value = p.read( bean );
        // With no value to infer a type from, the SQL type is taken from the entity's declared
        // field type through the product's mapping.
        if( value == null ) base.setNull(i+1,_dbproduct.getUnifiedAndSqlMapping().unifiedToSql(ep.getFieldType()));
        else if( oracle && (value instanceof String) && "CLOB".equals(ep.getFieldType()) )
        {
            // On Oracle, a String bound to a field declared as CLOB is staged in a
            // session-duration temporary CLOB on the connection returned by the metadata. It is
            // not passed through setObject.
            CLOB clob = CLOB.createTemporary(conn.getMetaData().getConnection(),true,CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);
            Writer writer = clob.getCharacterOutputStream();
            // The whole string is written, flushed and the writer closed before setClob, so the
            // CLOB holds the complete text when it is bound.
            writer.write(((String)value).toCharArray());
            writer.flush();
            writer.close();
            base.setClob(i+1,clob);
        }
        else 
            base.setObject(i+1, value );    	
    }
    
    /**
     * 执行SQL语句，返回计算结果数值，用于查询的语句。
     * @param bean 实体对象。
     * @param stat sql语句。
     * @param entityClass 实体对应的实体类。
     * @param conn 数据库连接。
     * @return 数值。
     * @throws SQLOperationException
     */
    public BigDecimal[] executeCompute(Object bean, EntityStatement stat, SQLEntityClass entityClass, Connection conn) throws SQLOperationException  
    {
        // Binds the inputs, runs the query and returns the first row as numbers, one BigDecimal
        // per output name. For example, outputs {"total","avg"} read columns 1 and 2 into an array
        // of length 2.
        SQLBase base = new SQLBase( conn );
        try
        {
            boolean oracle = isOracle(conn);
            base.startStatement(stat.getSql(),true);
            String[] params = stat.getInputs();
            // When the statement has no inputs, nothing is bound and the bean is never
            // introspected.
            if( params != null )
            {
                BeanClass bc = null;
                if( bean instanceof SelfDescribed )
                    bc = ((SelfDescribed)bean).introspect( );
                else bc = BeanClassUtil.getBeanClass( bean.getClass().getName( ) );
                
                for( int i = 0; i < params.length; i ++ )
                {
                    Property p = bc.get( params[i] );
                    // An input name with no matching bean property stops the call before
                    // execution, and the exception carries the entity's object name and type in
                    // its context.
                    if( p == null )
                    {
                        SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                        e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                        throw e;
                    }
                    // The entity metadata, not the bean, decides the field type used for null and
                    // CLOB binding.
                    EntityProperty ep = entityClass.findByPropertyName(params[i]);
                    setParameter(conn,base,oracle,ep,p,bean,i);
                }
            }
            // Only the first row is read. The result of next() is not checked, so the columns are
            // read from wherever the cursor stands.
            base.executeQuery(); base.next();
            String[] outputs = stat.getOutputs();
            // The output name list only sets how many columns to read; its names are never looked
            // up here.
            int len = outputs.length;
            BigDecimal[] ns = new BigDecimal[len];
            for( int i = 0; i < len; i ++ )
                ns[i] = base.getBigDecimal(i+1);
            return ns;
        }
        catch( SQLOperationException e ) { throw e; }
        catch( Throwable t )
        {
            // An SQLOperationException from the steps above is rethrown unchanged by the previous
            // catch, keeping its context. Anything else is wrapped here, and the bean is attached
            // only if it is Serializable.
            SQLOperationException e = new SQLOperationException(t);
            if( bean instanceof Serializable )
                e.context().add("bean",(Serializable)bean);
            throw e;
        }
        finally { base.close(); }
    }
    
    
    
    /**
     * 执行SQL语句，返回条目数，用于查询的语句。
     * @param bean 实体对象。
     * @param stat sql语句。
     * @param entityClass 实体对应的实体类。
     * @param conn 数据库连接。
     * @return 条目数。
     * @throws SQLOperationException
     */
    public int executeCount(Object bean, EntityStatement stat, SQLEntityClass entityClass, Connection conn) throws SQLOperationException  
    {
        // Same binding path as executeCompute, but it returns column 1 of the first row as an int
        // and ignores the output list entirely.
        SQLBase base = new SQLBase( conn );
        try
        {
            boolean oracle = isOracle(conn);
            base.startStatement(stat.getSql(),true);
            String[] params = stat.getInputs();
            if( params != null )
            {
                BeanClass bc = null;
                if( bean instanceof SelfDescribed )
                    bc = ((SelfDescribed)bean).introspect( );
                else bc = BeanClassUtil.getBeanClass( bean.getClass().getName( ) );
                
                for( int i = 0; i < params.length; i ++ )
                {
                    Property p = bc.get( params[i] );
                    if( p == null )
                    {
                        SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                        e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                        throw e;
                    }
                    EntityProperty ep = entityClass.findByPropertyName(params[i]);
                    setParameter(conn,base,oracle,ep,p,bean,i);
                }
            }
            base.executeQuery(); base.next(); 
            // The count must be the first select column, since index 1 is read whatever the
            // statement declares as outputs.
            return base.getInt(1);
        }
        catch( SQLOperationException e ) { throw e; }
        catch( Throwable t )
        {
            SQLOperationException e = new SQLOperationException(t);
            if( bean instanceof Serializable )
                e.context().add("bean",(Serializable)bean);
            throw e;
        }
        finally { base.close(); }
    }

    /**
     * 执行SQL语句，返回多个实体对象，用于查询的语句。
     * @param bean 进行查询用的实体对象。
     * @param stat sql语句。
     * @param entityClass 实体对应的实体类。
     * @param conn 数据库连接。
     * @return 所有符合条件的实体对象数组。
     * @throws SQLOperationException
     */
    public Object[] executeQuery(Object bean, EntityStatement stat, SQLEntityClass entityClass, Connection conn) throws SQLOperationException  
    {
        // Builds one new entity of the bean's class for every result row, filling the properties
        // named by the statement's outputs. It returns them as an array typed to the bean's class,
        // so callers can cast it to that class's array type.
        SQLBase base = new SQLBase( conn );
        ArrayList list = new ArrayList( );
        try
        {
            boolean oracle = isOracle(conn);
            base.startStatement(stat.getSql(),true);
            String[] params = stat.getInputs();
            // The bean's descriptor is resolved even without inputs, because it is also the
            // factory for the result entities.
            BeanClass bc = null;
            if( bean instanceof SelfDescribed )
                bc = ((SelfDescribed)bean).introspect( );
            else bc = BeanClassUtil.getBeanClass( bean.getClass().getName( ) );
            if( params != null )
            {
                for( int i = 0; i < params.length; i ++ )
                {
                    Property p = bc.get( params[i] );
                    if( p == null )
                    {
                        SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                        e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                        throw e;
                    }
                    EntityProperty ep = entityClass.findByPropertyName(params[i]);
                    setParameter(conn,base,oracle,ep,p,bean,i);
                }
            }
            base.executeQuery();
            // The params variable is reused for the output names once the inputs have been bound.
            params = stat.getOutputs();
            Class type = bean.getClass( );
            Property[] props = null;
            if( params != null )
            {
                // All output properties are resolved before any row is read, so a missing property
                // fails before any entity is built.
                props = new Property[params.length];
                for( int i = 0; i < params.length; i ++ )
                {
                    props[i] = bc.get( params[i] );
                    if( props[i] == null )
                    {
                        SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                        e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                        throw e;
                    }
                }
            }
            
            // A cap of Integer.MAX_VALUE means that, in practice, only the end of the result set
            // stops the loop.
            int max = Integer.MAX_VALUE;
            for( int counter = 0; base.next() && counter < max; counter ++ )
            {
                // Each row gets a fresh instance from the descriptor; the query bean itself is
                // never filled.
                Object entity = bc.newInstance( );
                if( props != null )
                {
                    for( int i = 0; i < props.length; i ++ )
                    {
                        Object v = base.getObject( i+1 );
                        // For int and double properties the column is read again with getInt or
                        // getDouble, so the written value is an Integer or Double whatever object
                        // type the driver returned.
                        if( v != null && "int".equals(props[i].getType().getName()) ) v = new Integer(base.getInt(i+1));
                        else if( v != null && "double".equals(props[i].getType().getName()) ) v = new Double(base.getDouble(i+1));
                        else if( ( v != null ) && ( v instanceof oracle.sql.CLOB ) )
                        {
                            // java.lang.String's Class is looked up once and cached in the static
                            // stringClass field, shared by all three reading loops.
                            Class c = stringClass;
                            if (c == null) 
                            {
                                try { c = Class.forName("java.lang.String"); }
                                catch( ClassNotFoundException e ) {throw new NoClassDefFoundError(e.getMessage());}
                                stringClass = c;
                            }
                            // A CLOB is turned into text only when the property's qualified type
                            // is java.lang.String; for any other type the CLOB object itself is
                            // written.
                            if( c.getName().equals(props[i].getType().getQulifiedName()) )
                            {
                                Clob clob = (CLOB)v;
                                // Clob positions start at 1, so reading from 1 for the full
                                // length, cast to int, copies the whole content.
                                v = clob.getSubString(1,(int)clob.length());
                            }
                        }
                        // A SQL NULL becomes the default value for the property's type from
                        // Primitives, so primitive properties are given a default rather than a
                        // null.
                        if( v == null ) props[i].write(entity,Primitives.getDefaultValue(props[i].getType().getQulifiedName()));
                        else props[i].write(entity, v );
                    }
                }
                
                list.add(entity);
            }
            // The array's element type comes from the bean's runtime class, not from the entity
            // metadata.
            Object[] s = (Object[])Array.newInstance(type,list.size());
            return list.toArray(s);
        }
        catch( SQLOperationException e ) { throw e; }
        catch( Throwable t )
        {
            SQLOperationException e = new SQLOperationException(t);
            if( bean instanceof Serializable )
                e.context().add("bean",(Serializable)bean);
            throw e;
        }
        finally { Cleaner.clean(list); base.close(); }
    }

    /**
     * 执行SQL语句，返回多个实体对象，用于查询的语句。
     * @param bean 进行查询的SQL的实体对象。
     * @param stat SQL语句对象。
     * @param entityClass 所操作的实体对象元数据。
     * @param start 第一条结果。
     * @param end 最后一条结果。
     * @param conn 数据库连接。
     * @return 符合条件的所有实体对象数组。
     * @throws SQLOperationException
     */
    public Object[] executeQuery(Object bean, EntityStatement stat, SQLEntityClass entityClass, int start, int end, Connection conn) throws SQLOperationException  
    {
        // Paged variant of executeQuery: it positions the cursor at start and collects rows while
        // the running index stays at or below end. Unlike the other methods, it passes false as
        // the second argument to startStatement.
        SQLBase base = new SQLBase( conn );
        ArrayList list = new ArrayList( );
        try
        {
            boolean oracle = isOracle(conn);
            base.startStatement(stat.getSql(),false);
            String[] params = stat.getInputs();
            BeanClass bc = null;
            if( bean instanceof SelfDescribed )
                bc = ((SelfDescribed)bean).introspect( );
            else bc = BeanClassUtil.getBeanClass( bean.getClass().getName( ) );
            if( params != null )
            {
                for( int i = 0; i < params.length; i ++ )
                {
                    Property p = bc.get( params[i] );
                    if( p == null )
                    {
                        SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                        e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                        throw e;
                    }
                    EntityProperty ep = entityClass.findByPropertyName(params[i]);
                    setParameter(conn,base,oracle,ep,p,bean,i);
                }
            }
            Class type = bean.getClass( );
            // An empty typed array is returned, before outputs are resolved, when executeQuery's
            // returned value is below start+1. For example, start=20 with a result of 15 gives 15
            // < 21, so nothing is read.
            if( base.executeQuery() < start+1 )
            {
                return (Object[])Array.newInstance(type,0);
            }
            params = stat.getOutputs();

            Property[] props = null;
            if( params != null )
            {
                props = new Property[params.length];
                for( int i = 0; i < params.length; i ++ )
                {
                    props[i] = bc.get( params[i] );
                    if( props[i] == null )
                    {
                        SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                        e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                        throw e;
                    }
                }
            }
            
            int max = Integer.MAX_VALUE;
            // The cursor is moved with absolute(start) before the loop, and the loop's first
            // next() then advances from that position.
            base.absolute(start);
            int idx = start;
            // The loop ends at the end of the result set or once idx passes end, so it returns at
            // most end-start+1 entities. For example, start=10 and end=19 let idx run 10 through
            // 19, giving at most 10 rows.
            for( int counter = 0; base.next() && counter < max && idx <= end; counter ++ )
            {
                Object entity = bc.newInstance( );
                if( props != null )
                {
                    for( int i = 0; i < props.length; i ++ )
                    {
                        Object v = base.getObject( i+1 );
                        if( v != null && "int".equals(props[i].getType().getName()) ) v = new Integer(base.getInt(i+1));
                        else if( v != null && "double".equals(props[i].getType().getName()) ) v = new Double(base.getDouble(i+1));
                        else if( ( v != null ) && ( v instanceof oracle.sql.CLOB ) )
                        {
                            Class c = stringClass;
                            if (c == null) 
                            {
                                try { c = Class.forName("java.lang.String"); }
                                catch( ClassNotFoundException e ) {throw new NoClassDefFoundError(e.getMessage());}
                                stringClass = c;
                            }
                            if( c.getName().equals(props[i].getType().getQulifiedName()) )
                            {
                                Clob clob = (CLOB)v;
                                v = clob.getSubString(1,(int)clob.length());
                            }
                        }
                        if( v == null ) props[i].write(entity,Primitives.getDefaultValue(props[i].getType().getQulifiedName()));
                        else
                        {
                            props[i].write(entity, v );
                        }
                    }
                }
                
                // idx advances only after a row has been filled, so the end bound counts rows
                // actually built.
                idx ++;
                list.add(entity);
            }
            Object[] s = (Object[])Array.newInstance(type,list.size());
            return list.toArray(s);
        }
        catch( SQLOperationException e ) { throw e; }
        catch( Throwable t )
        {
            SQLOperationException e = new SQLOperationException(t);
            if( bean instanceof Serializable )
                e.context().add("bean",(Serializable)bean);
            throw e;
        }
        finally { Cleaner.clean(list); base.close(); }
    }

    /**
     * 执行SQL语句，如果需要则返回单个实体对象，用于查询的语句。
     * @param bean 实体对象。
     * @param stat sql语句。
     * @param entityClass 实体对应的实体类。
     * @param conn 数据库连接。
     * @return true - 查询成功。
     * @throws SQLOperationException
     */
    public boolean executeLoad(Object bean,EntityStatement stat,SQLEntityClass entityClass,Connection conn) throws SQLOperationException 
    {
        // Runs the query and copies the first row's output columns straight into the bean passed
        // in. It returns false when there is no row and true otherwise.
        SQLBase base = new SQLBase( conn );
        try
        {
            boolean oracle = isOracle(conn);
            base.startStatement(stat.getSql(),true);
            String[] params = stat.getInputs();
            BeanClass bc = null;
            if( bean instanceof SelfDescribed )
                bc = ((SelfDescribed)bean).introspect( );
            else bc = BeanClassUtil.getBeanClass( bean.getClass().getName( ) );
            if( params != null )
            {
                for( int i = 0; i < params.length; i ++ )
                {
                    Property p = bc.get( params[i] );
                    if( p == null )
                    {
                        SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                        e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                        throw e;
                    }
                    EntityProperty ep = entityClass.findByPropertyName(params[i]);
                    setParameter(conn,base,oracle,ep,p,bean,i);
                }
            }
            base.executeQuery();
            // With no matching row the bean is left untouched, and false tells the caller that
            // nothing was loaded.
            if( !base.next() ) return false;
            params = stat.getOutputs();
            if( params != null )
            {
                for( int i = 0; i < params.length; i ++ )
                {
                    // Output properties are looked up column by column here, so a missing one is
                    // found mid-row, after earlier columns have already been written to the bean.
                    Property p = bc.get( params[i] );
                    if( p == null )
                    {
                        SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                        e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                        throw e;
                    }
                    
                    Object v = base.getObject( i+1 );
                    if( v != null && "int".equals(p.getType().getName()) ) v = new Integer(base.getInt(i+1));
                    else if( v != null && "double".equals(p.getType().getName()) ) v = new Double(base.getDouble(i+1));
                    else if( ( v != null ) && ( v instanceof oracle.sql.CLOB ) )
                    {
                        Class c = stringClass;
                        if (c == null) 
                        {
                            try { c = Class.forName("java.lang.String"); }
                            catch( ClassNotFoundException e ) {throw new NoClassDefFoundError(e.getMessage());}
                            stringClass = c;
                        }
                        if( c.getName().equals(p.getType().getQulifiedName()) )
                        {
                            Clob clob = (CLOB)v;
                            v = clob.getSubString(1,(int)clob.length());
                        }
                    }
                    // Column values follow the same int, double, CLOB and null conversions as
                    // executeQuery, but are written onto the caller's bean.
                    if( v == null ) p.write(bean,Primitives.getDefaultValue(p.getType().getQulifiedName()));
                    else
                        p.write(bean, v );
                }
                return true;
            }
        }
        catch( SQLOperationException e ) { throw e; }
        catch( Throwable t )
        {
            SQLOperationException e = new SQLOperationException(t);
            if( bean instanceof Serializable )
                e.context().add("bean",(Serializable)bean);
            throw e;
        }
        finally { base.close(); }
        // Reached when the statement has no outputs: a row exists, nothing is copied, and the
        // result is still true.
        return true;
    }
    
    /**
     * 执行SQL语句，返回条目数，用于修改以及创建、删除语句。
     * @param bean 实体对象。
     * @param stat sql语句。
     * @param entityClass 实体对应的实体类。
     * @param conn 数据库连接。
     * @return 操作条目数。
     * @throws SQLOperationException
     */
    public int executeUpdate(Object bean, EntityStatement stat, SQLEntityClass entityClass, Connection conn) throws SQLOperationException
    {
        // Binds inputs as the query methods do and returns the affected-row count from
        // SQLBase.executeUpdate; no result columns are read.
        SQLBase base = new SQLBase( conn );
        try
        {
            boolean oracle = isOracle(conn);
            base.startStatement(stat.getSql(),true);
            String[] params = stat.getInputs();
            if( params != null )
            {
                BeanClass bc = null;
                if( bean instanceof SelfDescribed )
                    bc = ((SelfDescribed)bean).introspect( );
                else bc = BeanClassUtil.getBeanClass( bean.getClass().getName( ) );
                for( int i = 0; i < params.length; i ++ )
                {
                	Property p = bc.get( params[i] );
                	if( p == null )
                	{
                	    SQLOperationException e = new SQLOperationException(entityClass.getClassName()+" has not defined property "+params[i]  );
                	    e.context().add( "objectName", entityClass.getObjectName() );
                        e.context().add( "objectType", entityClass.getObjectType() );
                	    throw e;
                	}
                	EntityProperty ep = entityClass.findByPropertyName(params[i]);
                	setParameter(conn,base,oracle,ep,p,bean,i);
                }
            }
            return base.executeUpdate();
        }
        catch( SQLOperationException e ) { throw e; }
        catch( Throwable t )
        {
        	SQLOperationException e = new SQLOperationException(t);
        	if( bean instanceof Serializable )
        		e.context().add("bean",(Serializable)bean);
        	throw e;
        }
        finally { base.close(); }
    }

    /**
     * 承载此实体操作的数据库产品。
     */
    private DBProduct _dbproduct = null;
    /**
     * Static and package-visible, set lazily on first CLOB conversion and then shared across all
     * Operator instances.
     */
    static Class stringClass;
}
