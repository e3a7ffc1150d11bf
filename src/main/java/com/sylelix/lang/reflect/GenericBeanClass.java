/*
 * Builds a bean description from a class through java.beans introspection. The constructor
 * collects one GenericProperty per property descriptor except "class", sorts them by name, and the
 * query methods read that array. readable() and writable() filter it lazily and cache the result
 * in transient fields, so after deserialization the filters are rebuilt on the first call.
 * newInstance loads the class by its qualified name through SingletonClassLoader and calls its
 * no-argument constructor.
 */
package com.sylelix.lang.reflect;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.SingletonClassLoader;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 表示Bean
 */
public class GenericBeanClass implements BeanClass
{
    protected Type _type;
    protected Property[] _properties;
    /**
     * These transient caches are filled on the first readable() or writable() call, and null means
     * not yet computed.
     */
    protected transient Property[] _readable;
    protected transient Property[] _writable;
    /**
     *
     * @param clazz Class
     * @throws BeanIntrospectionException
     */
    public GenericBeanClass(Class clazz) throws BeanIntrospectionException
    {
        Assert.notNull(clazz, "clazz");
        List list = new ArrayList();
        try
        {
            _type = TypeUtil.getType(clazz.getName());
            BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
            PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++)
            {
                // Introspector reports getClass() as a property named "class", so it is left out
                // and only the bean's own properties remain.
                if (!pds[i].getName().equals("class"))
                {
                    list.add(new GenericProperty(pds[i], clazz));
                }
            }
            _properties = (Property[]) list.toArray(new Property[0]);
            // Sorting with String.compareTo gives a fixed, case-sensitive order, for example "Zip"
            // before "age", and all() and the filters follow that order.
            _properties = (Property[]) ArrayUtil.sort(_properties,
                    new Comparator()
                    {
                        public int compare(Object o1, Object o2)
                        {
                            String n1 = ((Property) o1).getName();
                            String n2 = ((Property) o2).getName();
                            return n1.compareTo(n2);
                        }
                    });
        }
        catch (Throwable t)
        {
            // Any failure, including one from TypeUtil or from introspection, is wrapped with the
            // class name as the message.
            throw new BeanIntrospectionException(clazz.getName(), t);
        }
        finally
        {
            Cleaner.clean(list);
        }
    }
    /**
     *
     * @return Type
     */
    public Type type()
    {
        return _type;
    }
    /**
     *
     * @return int
     */
    public int count()
    {
        return _properties.length;
    }
    /**
     *
     * @return Iterator
     */
    public Iterator all()
    {
        return new IteratorImpl(_properties);
    }
    /**
     * This read-only iterator walks the shared sorted array in place, and remove() is refused.
     */
    private class IteratorImpl implements Iterator
    {
        private Property[] _props;
        private int _index;
        private IteratorImpl(Property[] props)
        {
            _props = props;
            _index = 0;
        }
        public boolean hasNext()
        {
            if (_index < _props.length)
            {
                return true;
            }
            return false;
        }
        public Object next()
        {
            return _props[_index++];
        }
        public void remove()
        {
            throw new UnsupportedOperationException(
                    "Remove method is unsupported.");
        }
    }
    /**
     *
     * @return Property[]
     */
    public Property[] readable()
    {
        // The filter runs once and appends each readable property through ArrayUtil.addElement,
        // scanning in sorted order. A class with no readable properties caches an empty array
        // rather than null, so the scan is not repeated.
        if (_readable == null)
        {
            Property[] ps = new Property[0];
            for (int i = 0; i < _properties.length; i++)
            {
                if (_properties[i].isReadable())
                {
                    ps = (Property[]) ArrayUtil.addElement(ps, _properties[i],
                            Property.class);
                }
            }
            _readable = ps;
        }
        return _readable;
    }
    /**
     *
     * @return Property[]
     */
    public Property[] writable()
    {
        // Uses the same lazy, cached filter as readable(), keyed on isWritable().
        if (_writable == null)
        {
            Property[] ps = new Property[0];
            for (int i = 0; i < _properties.length; i++)
            {
                if (_properties[i].isWritable())
                {
                    ps = (Property[]) ArrayUtil.addElement(ps, _properties[i],
                            Property.class);
                }
            }
            _writable = ps;
        }
        return _writable;
    }
    /**
     *
     * @param name String
     * @return Property
     */
    public Property get(String name)
    {
        // Searches by exact, case-sensitive name and returns null when nothing matches. A null or
        // empty name is rejected by Assert.hasLength first.
        Assert.hasLength(name, "name");
        int len = _properties.length;
        for (int i = 0; i < len; i++)
        {
            if (name.equals(_properties[i].getName()))
            {
                return _properties[i];
            }
        }
        return null;
    }
    /**
     * 创建所代表的Bean类型实例
     * @return Object
     * @throws InitializationException
     * @throws IllegalAccessException
     */
    public Object newInstance()
            throws InitializationException, IllegalAccessException
    {
        try
        {
            // Needs an accessible no-argument constructor. InstantiationException and
            // ClassNotFoundException become InitializationException, while IllegalAccessException
            // propagates as declared.
            return SingletonClassLoader.getInstance()
                    .loadClass(type().getQulifiedName()).newInstance();
        }
        catch (InstantiationException e)
        {
            throw new InitializationException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new InitializationException(e);
        }
    }
}
