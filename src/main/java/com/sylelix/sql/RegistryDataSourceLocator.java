/*
 * Keeps JDataSource instances in a shared registry under PREFIX plus a name, and finds them again
 * by that name. The static register methods bind a data source, either built from a factory or
 * supplied ready-made. getJDataSource and getConnection look a binding up and check its type.
 * deregister unbinds a binding and marks it closed, and list turns the registry's keys back into
 * plain names. Instances hold a name and a database identifier, and getDataSource resolves the
 * name through the same static lookup.
 */
package com.sylelix.sql;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;

/**
 * <code>RegistryDataSourceLocator</code>是<code>DataSourceLocator</code>的实现
 * <p>
 * <code>RegistryDataSourceLocator</code>是使用<code>registry</code>来查找<code>DataSource</code>
 * <p>
 * 
 * @see RegistryUtil
 * @see JDataSource
 */
public class RegistryDataSourceLocator implements DataSourceLocator
{
	/**
	 * Every key starts with this; for example, name "main" is bound as "res/ds/main".
	 */
	public static final String PREFIX = "res/ds/";

	protected static Log LOG = LogFactory.getLog(RegistryDataSourceLocator.class.getName());
	
	/**
	 * Creates a new instance of RegistryDataSourceLocator
	 */
    public RegistryDataSourceLocator()
    {
    }

	/**
	 * Creates a new instance of RegistryDataSourceLocator
	 */
    public RegistryDataSourceLocator( final String name, final String databaseIdentifier )
    {
        // The name is not checked here; a null or unbound name only fails when getDataSource
        // performs its lookup.
        _name = name;
        _databaseIdentifier = databaseIdentifier;
    }

    public String getDatabaseIdentifier()
    {
        return _databaseIdentifier;
    }


    public String getName()
    {
        return _name;
    }

    public void setName(final String name)
    {
        _name = name;
    }


    public void setDatabaseIdentifier(final String databaseIdentifier)
    {
        _databaseIdentifier = databaseIdentifier;
    }

    private String _name;

    private String _databaseIdentifier;

    public DataSource getDataSource()
        throws ESQLException
    {
        try
        {
            // Looked up on every call, never cached, so the result follows later rebinding or
            // deregistration.
            return getJDataSource(_name);
        }
        catch( Throwable t )
        {
            // Catching Throwable means any failure, including a missing binding or a wrong type,
            // reaches callers as ESQLException carrying the name.
            throw new ESQLException( _name, t );
        }
    }

    public static void register(JPooledConnectionFactory factory, String name)
    	throws RegistryException
    {
    	Assert.notNull(name, "name");
    	// The JDataSource is built before binding, so its constructor checks the factory.
    	RegistryUtil.getRegistry().bind(PREFIX + name, new JDataSource(factory, name));
    }


    public static void register(JDataSource jds, String name)
    	throws RegistryException
    {
    	Assert.notNull(name, "name");
    	Assert.notNull(jds, "jds");
    	RegistryUtil.getRegistry().bind(PREFIX + name, jds);
    }

    public static void deregister(String name)
    	throws RegistryException
    {
    	Assert.notNull(name, "name");
    	Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
    	// A name with no binding is ignored rather than reported.
    	if (obj == null)
    		return;
    	// A binding of another type is left bound, and the call fails.
    	if (!(obj instanceof JDataSource))
    		throw new RegistryException("Binding is not instance of "+JDataSource.class.getName()+":"+name, null);
    	// Unbinding first means new lookups miss the entry before the pool is marked closed.
    	RegistryUtil.getRegistry().unbind(PREFIX + name);
    	((JDataSource)obj).setClosed(true);
    }


    public static void deregisterAll() throws RegistryException
    {
    	// The names are fetched once before the loop. Each failure is logged and skipped, so the
    	// remaining names are still processed.
    	String[] names = list();
    	int len = names.length;
    	for (int i=0; i<len; i++)
    	{
    		try
    		{
    			deregister(names[i]);
    		}
    		catch(Throwable t)
    		{
    			LOG.warn(names[i], t);
    		}
    	}
    }


    public static JDataSource getJDataSource(String name)
    	throws RegistryException
    {
    	Assert.notNull(name, "name");
    	// A missing binding and one of the wrong type raise different messages.
    	Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
    	if (obj == null)
    		throw new RegistryException("Binding is not exists:"+name);
    	if (!(obj instanceof JDataSource))
    		throw new RegistryException("Binding is not instance of "+JDataSource.class.getName()+":"+name);
    	return (JDataSource)obj;
    }


    public static java.sql.Connection getConnection(String name)
    	throws RegistryException,
    		java.sql.SQLException
    {
    	Assert.notNull(name, "name");
    	Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
    	if (obj == null)
    		throw new RegistryException("Binding is not exists:"+name);
    	if (!(obj instanceof JDataSource))
    		throw new RegistryException("Binding is not instance of "+JDataSource.class.getName()+":"+name);
    	// Applies the same checks as getJDataSource, then allocates a pooled connection.
    	return ((JDataSource)obj).getConnection();
    }


    public static String[] list() throws RegistryException
    {
    	String[] names = RegistryUtil.getRegistry().list(PREFIX);
    	int len = names.length;
    	for (int i=0; i<len; i++)
    	{
    		// The registry's array is rewritten in place with PREFIX passed to
    		// StringUtil.subtract, giving names meant for the other methods, which add PREFIX
    		// again.
    		names[i] = StringUtil.subtract(names[i], PREFIX);
    	}
    	return names;
    }


}
