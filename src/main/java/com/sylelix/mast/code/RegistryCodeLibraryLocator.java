/*
 * Binds CodeLibrary objects in the shared registry under PREFIX plus a name and finds them again.
 * The static register methods bind, deregister unbinds and closes, and the static getCodeLibrary
 * looks a name up and checks the bound type. A locator instance holds one name, set through the
 * constructor or setName, and its getCodeLibrary resolves that name through the static lookup.
 */
package com.sylelix.mast.code;

import com.sylelix.lang.Assert;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

public class RegistryCodeLibraryLocator implements CodeLibraryLocator
{
    /**
     * Registry keys are this prefix plus the library name, for example "sex" is bound as
     * "res/codelib/sex".
     */
    public static final String PREFIX = "res/codelib/";
    private String _name;

    public RegistryCodeLibraryLocator()
    {
    }

    /**
     * 构建定位器。
     * 
     * @param name 代码表名称
     */
    public RegistryCodeLibraryLocator(String name)
    {
        _name = name;
    }

    /**
     * 取得代码表名称。
     * 
     * @return 代码表名称
     */
    public String getName()
    {
        return _name;
    }

    /**
     * 设置代码表名称。
     * 
     * @param name 代码表名称
     */
    public void setName(String name)
    {
        _name = name;
    }

    /**
     * 取得代码表。
     * 
     * @return CodeLibrary the object
     * @throws CodeException 定位代码表失败。
     */
    public CodeLibrary getCodeLibrary() throws CodeException
    {
        try
        {
            // Every failure here, including the null check on a name that was never set, is
            // wrapped in a CodeException.
            return getCodeLibrary(_name);
        }
        catch (Throwable t)
        {
            throw new CodeException(t);
        }
    }

    /**
     * 注册代码表。
     * 
     * @param catalogs 代码表
     * @param name 代码表名称
     * @throws RegistryException 注册代码发生错误。
     * @throws CodeException 代码表失败。
     */
    public static void register(Catalogs catalogs, String name) throws RegistryException, CodeException
    {
        Assert.notNull(catalogs, "catalogs");
        Assert.notNull(name, "name");

        CodeLibrary cl = new CodeLibrary(catalogs, name);
        // The library is initialised before it is bound, so a lookup never returns one that has
        // not been through init.
        cl.init();

        try
        {
            RegistryUtil.getRegistry().bind(PREFIX + name, cl);
        }
        catch (RegistryException e)
        {
            // When binding fails, the library this method created is closed before the error is
            // rethrown.
            cl.close();
            throw e;
        }
    }

    /**
     * 注册代码表。
     * 
     * @param library 代码表
     * @param name 代码表名称
     * @throws RegistryException 注册代码发生错误。
     * @throws CodeException 代码表失败。
     */
    public static void register(CodeLibrary library, String name) throws RegistryException, CodeException
    {
        Assert.notNull(library, "library");
        Assert.notNull(name, "name");

        // Unlike the Catalogs overload, this one neither initialises nor closes the library; the
        // caller keeps ownership of it when binding fails.
        try
        {
            RegistryUtil.getRegistry().bind(PREFIX + name, library);
        }
        catch (RegistryException e)
        {
            throw e;
        }
    }

    /**
     * 取消注册代码表。
     * 
     * @param name 代码表名称
     * @throws RegistryException 取消代码表发生错误。
     */
    public static void deregister(String name) throws RegistryException
    {
        Assert.notNull(name, "name");

        Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
        if (obj == null)
        {
            // A name with no binding is quietly ignored.
            return;
        }
        if (!(obj instanceof CodeLibrary))
        {
            throw new RegistryException("Binding is not instance of " + CodeLibrary.class.getName() + ":" + name);
        }
        // The binding is removed before the library is closed.
        RegistryUtil.getRegistry().unbind(PREFIX + name);
        ((CodeLibrary) obj).close();
    }

    /**
     * 取得已注册的代码表。
     * 
     * @param name 代码表名称
     * @return CodeLibrary the object
     * @throws RegistryException 取得代码表发生错误，或指定名称的代码表未被注册。
     */
    public static CodeLibrary getCodeLibrary(String name) throws RegistryException
    {
        Assert.notNull(name, "name");

        Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
        if (obj == null)
        {
            // Unlike deregister, a missing binding is an error here.
            throw new RegistryException("Binding is not exists:" + name);
        }
        if (!(obj instanceof CodeLibrary))
        {
            throw new RegistryException("Binding is not instance of " + CodeLibrary.class.getName() + ":" + name);
        }
        return (CodeLibrary) obj;
    }
}
