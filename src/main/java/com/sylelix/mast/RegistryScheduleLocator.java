/*
 * Finds a Schedule in the registry from RegistryUtil, bound under PREFIX plus a name. The static
 * register, deregister and lookup methods manage those bindings. An instance stores one name and
 * resolves it again on each getSchedule call, so a schedule rebound under that name is used by the
 * next call. The no-argument constructor leaves the name null, which lookup rejects until setName
 * is called.
 */
package com.sylelix.mast;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

import org.apache.commons.logging.Log;

/**
 * 使用注册表获得 Schedule
 */
public class RegistryScheduleLocator implements ScheduleLocator
{
    /**
     * 前缀
     */
    public static String PREFIX = "res/schedule/";

    private static Log LOG = LogFactory.getLog(RegistryScheduleLocator.class.getName());

    private String _name;

    public RegistryScheduleLocator()
    {
    
    }

    /**
     * 
     * @param name
     */
    public RegistryScheduleLocator(String name)
    {
        Assert.notNull(name,"name");
        _name = name;
    }

    /**
     * @see ScheduleLocator#getSchedule()
     * @return
     * @throws MastException
     */
    public Schedule getSchedule() throws MastException
    {
        try
        {
            // Every failure, including a RegistryException for a missing or wrongly typed binding,
            // is wrapped in a MastException that has no message of its own.
            return lookup(_name);
        }
        catch (Throwable e)
        {
            throw new MastException(e);
        }
    }

    /**
     * 取得名字
     * 
     * @return 取得名字
     */
    public String getName()
    {
        return _name;
    }

    /**
     * 设置名字
     * 
     * @param name 需要设置的名字
     */
    public void setName(String name)
    {
        Assert.notNull(name,"name");
        _name = name;
    }
    
    /**
     * 注册
     * 
     * @param name 名字
     * @param schedule 注册的对象
     * @throws RegistryException 如果发生错误
     */
    public static void register(String name,Schedule schedule) throws RegistryException
    {
        Assert.notNull(name,"name");
        Assert.notNull(schedule,"schedule");
        
        // Example: name "main" is bound under the key res/schedule/main.
        RegistryUtil.getRegistry().bind(PREFIX + name,schedule);
        LOG.info("Schedule[" + name + "] is registered");
    }
    
    /**
     * 反注册
     * 
     * @param name 名字
     * @throws RegistryException 如果发生错误
     */
    public static void deregister(String name) throws RegistryException
    {
        Assert.notNull(name,"name");

        // A missing binding is not an error here, so deregistering twice returns quietly; a
        // binding of another type is refused rather than removed.
        Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
        if(obj == null)
            return;
        if(! (obj instanceof Schedule))
            throw new RegistryException("Binding is not instance of " + Schedule.class.getName() + ":" + name,null);
        
        RegistryUtil.getRegistry().unbind(PREFIX + name);
        LOG.info("Schedule[" + name + "] is deregistered");
    }

    /**
     * 取得指定名字的对象
     * 
     * @param name 指定的名字
     * @return 指定名字的Schedule
     * @throws RegistryException 如果指定名字不存在则抛出RegistryException
     */
    public static Schedule lookup(String name) throws RegistryException
    {
        Assert.notNull(name,"name");
        Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
        
        // Unlike deregister, lookup treats a missing binding as an error.
        if(obj == null)
            throw new RegistryException("Binding is not exists:" + name,null);
        
        if(!(obj instanceof Schedule))
            throw new RegistryException("Binding is not instance of " + Schedule.class.getName() + ":" + name);
        
        return ((Schedule)obj);
        
    }
    
}
