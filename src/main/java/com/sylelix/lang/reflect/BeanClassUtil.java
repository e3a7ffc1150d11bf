package com.sylelix.lang.reflect;

import com.sylelix.lang.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the {@link BeanClass} of a class name, introspecting each class once.
 */
public class BeanClassUtil
{
    private static final Map BEAN_CLASSES = new HashMap();

    public static BeanClass getBeanClass(String className)
            throws BeanIntrospectionException, ClassNotFoundException
    {
        Assert.hasLength(className, "className");
        BeanClass bc;
        synchronized (BEAN_CLASSES)
        {
            bc = (BeanClass) BEAN_CLASSES.get(className);
        }
        if (bc == null)
        {
            bc = new GenericBeanClass(TypeUtil.classFor(className));
            synchronized (BEAN_CLASSES)
            {
                BEAN_CLASSES.put(className, bc);
            }
        }
        return bc;
    }

    /**
     * Drops the cached BeanClass of the name, so that the next getBeanClass introspects again.
     */
    public static void deregister(String className)
    {
        synchronized (BEAN_CLASSES)
        {
            BEAN_CLASSES.remove(className);
        }
    }
}
