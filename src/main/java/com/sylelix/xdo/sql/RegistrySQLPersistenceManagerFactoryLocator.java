/*
 * Keeps SQLPersistenceManagerFactory instances in the shared registry, each under "res/sqlpmf/"
 * plus its name, and can register, look up or remove them. An instance of this class acts as a
 * locator: it holds one name and resolves it through the static lookup each time a factory is
 * requested. The name must be set, either in the constructor or with setName, before
 * getSQLPersistenceManagerFactory is called, because lookup asserts that it is non-null.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Assert;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;
import com.sylelix.xdo.XDOException;

import java.io.Serializable;

public class RegistrySQLPersistenceManagerFactoryLocator implements SQLPersistenceManagerFactoryLocator, Serializable
{

    /**
     * The methods below spell out this same literal when they build keys, so the name "orders"
     * becomes the registry key "res/sqlpmf/orders".
     */
    public static final String PREFIX = "res/sqlpmf/";

    public RegistrySQLPersistenceManagerFactoryLocator()
    {

    }

    public RegistrySQLPersistenceManagerFactoryLocator(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public SQLPersistenceManagerFactory getSQLPersistenceManagerFactory() throws XDOException
    {
        try
        {
            // A missing binding, a binding of the wrong type, a null name or any other
            // RegistryException all reach callers as an XDOException that wraps the cause.
            return lookup(_name);
        }
        catch(RegistryException registryexception)
        {
            throw new XDOException(registryexception);
        }
    }

    public static void register(SQLPersistenceManagerFactory factory, String name) throws RegistryException
    {
        Assert.notNull(name, "name");
        RegistryUtil.getRegistry().bind((new StringBuffer()).append("res/sqlpmf/").append(name).toString(), factory);
    }

    public static void deregister(String name) throws RegistryException
    {
        Assert.notNull(name, "name");
        Object obj = RegistryUtil.getRegistry().lookup((new StringBuffer()).append("res/sqlpmf/").append(name).toString());
        // Unlike lookup, deregistering a name that has no binding does nothing and does not throw.
        if(obj == null)
            return;
        if(!(obj instanceof SQLPersistenceManagerFactory))
            throw new RegistryException((new StringBuffer()).append("Binding is not instance of ").append(SQLPersistenceManagerFactory.class.getName()).append(":").append(name).toString(), null);
        // The factory is unbound before destroy is called, so the registry no longer offers it
        // while it is being torn down.
        obj = (SQLPersistenceManagerFactory)RegistryUtil.getRegistry().unbind((new StringBuffer()).append("res/sqlpmf/").append(name).toString());
        ((SQLPersistenceManagerFactory) (obj)).destroy();
    }

    public static SQLPersistenceManagerFactory lookup(String name) throws RegistryException
    {
        Assert.notNull(name, "name");
        Object obj = RegistryUtil.getRegistry().lookup((new StringBuffer()).append("res/sqlpmf/").append(name).toString());
        // A name with no binding throws here, so callers never receive null from this method.
        if(obj == null)
            throw new RegistryException((new StringBuffer()).append("Binding is not exists:").append(name).toString(), null);
        if(!(obj instanceof SQLPersistenceManagerFactory))
            throw new RegistryException((new StringBuffer()).append("Binding is not instance of ").append(SQLPersistenceManagerFactory.class.getName()).append(":").append(name).toString(), null);
        else
            return (SQLPersistenceManagerFactory)obj;
    }

    private String _name;
}
