package com.sylelix.lang.reflect;

import com.sylelix.lang.Assert;
import com.sylelix.lang.ClassUtil;
import com.sylelix.lang.SingletonClassLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the {@link Type} of a class name, caching one Type per name.
 */
public class TypeUtil
{
    private static final Map TYPES = new HashMap();

    /**
     * Returns the type of the named class. Accepted are primitive names ("int"), binary names
     * ("java.lang.String", "[I", "[Ljava.lang.String;") and source array names ("int[][]").
     */
    public static Type getType(String className) throws ClassNotFoundException
    {
        Assert.hasLength(className, "className");
        Type type;
        synchronized (TYPES)
        {
            type = (Type) TYPES.get(className);
        }
        if (type == null)
        {
            type = getType(classFor(className));
            synchronized (TYPES)
            {
                TYPES.put(className, type);
            }
        }
        return type;
    }

    /**
     * Drops the cached type of the name, so that the next getType builds it again.
     */
    public static void deregister(String className)
    {
        synchronized (TYPES)
        {
            TYPES.remove(className);
        }
    }

    /**
     * The type of the object: a self-described object gives the type of its own BeanClass.
     */
    public static Type typeFor(Object obj)
    {
        if (obj == null)
        {
            return null;
        }
        if (obj instanceof SelfDescribed)
        {
            return ((SelfDescribed) obj).introspect().type();
        }
        return getType(obj.getClass());
    }

    /**
     * Whether the object's class is exactly the type (a primitive type takes its wrapper), so
     * that the encoders write a class attribute for any other (sub)class.
     */
    public static boolean instanceOf(Object obj, Type type)
    {
        if (obj == null || type == null)
        {
            return false;
        }
        if (obj instanceof SelfDescribed)
        {
            return type.getQulifiedName().equals(((SelfDescribed) obj).introspect().type().getQulifiedName());
        }
        if (type.isDynamic())
        {
            return false;
        }
        try
        {
            Class clazz = classFor(type.getQulifiedName());
            if (clazz.isPrimitive())
            {
                clazz = ClassUtil.getWrapperClass(clazz);
            }
            return clazz == obj.getClass();
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    static Type getType(Class clazz)
    {
        String name = clazz.getName();
        synchronized (TYPES)
        {
            Type type = (Type) TYPES.get(name);
            if (type == null)
            {
                type = new ClassType(clazz);
                TYPES.put(name, type);
            }
            return type;
        }
    }

    static Class classFor(String className) throws ClassNotFoundException
    {
        return SingletonClassLoader.getInstance().loadClass(className.trim());
    }

    /**
     * The type of a loaded class.
     */
    private static class ClassType implements Type
    {
        private Class _class;

        private ClassType(Class clazz)
        {
            _class = clazz;
        }

        private Class base()
        {
            Class c = _class;
            while (c.isArray())
            {
                c = c.getComponentType();
            }
            return c;
        }

        public boolean isPrimitive()
        {
            Class c = _class;
            return c.isPrimitive() || c == Boolean.class || c == Byte.class || c == Character.class
                || c == Short.class || c == Integer.class || c == Long.class || c == Float.class
                || c == Double.class;
        }

        public boolean isDynamic()
        {
            return false;
        }

        public String getDynamicBeanClassName()
        {
            return null;
        }

        public Type getElement()
        {
            return _class.isArray() ? TypeUtil.getType(base()) : null;
        }

        public int getDimension()
        {
            return _class.getName().lastIndexOf('[') + 1;
        }

        public String getName()
        {
            StringBuffer sb = new StringBuffer(ClassUtil.getShortClassName(base()));
            for (int i = getDimension(); i > 0; i--)
            {
                sb.append("[]");
            }
            return sb.toString();
        }

        public String getQulifiedName()
        {
            return _class.getName();
        }

        public String getQulifiedPackageName()
        {
            return ClassUtil.getPackageName(base());
        }

        public String toString()
        {
            return getQulifiedName();
        }
    }
}
