/*
 * Defines a dynamic class from a name and an array of DynaProperty, and creates beans whose values
 * live in a per-bean HashMap. Before every read or write, a bean asks its class whether the name
 * is a property, using the class's linear search in get. The class's DynaType reports the class
 * name as a dynamic, non-array type whose instances are Bean objects.
 */
package com.sylelix.beans.dyna;

import com.sylelix.lang.ClassUtil;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.Type;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A DynaClass made of a class name and a fixed set of properties. Its beans keep their values in
 * a map by property name.
 */
public class GenericDynaClass implements DynaClass
{
    private Type _type;
    /**
     * Held as given, not copied; readable and writable hand out clones, but all iterates over this
     * array itself.
     */
    private DynaProperty[] _properties;

    public GenericDynaClass(String className, DynaProperty[] properties)
    {
        _type = new DynaType(className);
        _properties = properties;
    }

    public Type type()
    {
        return _type;
    }

    public int count()
    {
        return _properties.length;
    }

    public Iterator all()
    {
        return Arrays.asList(_properties).iterator();
    }

    public Property[] readable()
    {
        // A clone, so callers may change the returned array without changing the class's own list;
        // the same property objects back both readable and writable.
        return (Property[]) _properties.clone();
    }

    public Property[] writable()
    {
        return (Property[]) _properties.clone();
    }

    public Property get(String name)
    {
        // Linear scan where the first name match wins, so with duplicate names the later ones are
        // never found; a null name matches nothing.
        for (int i = 0; i < _properties.length; i++) {
            if (_properties[i].getName().equals(name)) {
                return _properties[i];
            }
        }
        return null;
    }

    public Object newInstance()
    {
        return createDynaBean();
    }

    public DynaBean createDynaBean()
    {
        return new Bean(this);
    }

    /**
     * The bean of a GenericDynaClass. Reading or writing a property the class lacks throws
     * DynaPropertyNotFoundException.
     */
    public static class Bean implements DynaBean
    {
        private DynaClass _dynaClass;
        /**
         * Raw map from property name to value; a property never set reads as null, the same as one
         * set to null.
         */
        private HashMap _values = new HashMap();

        public Bean(DynaClass dynaClass)
        {
            _dynaClass = dynaClass;
        }

        public boolean has(String name)
        {
            return _dynaClass.get(name) != null;
        }

        public Object get(String name)
        {
            check(name);
            return _values.get(name);
        }

        public void set(String name, Object value)
        {
            check(name);
            _values.put(name, value);
        }

        private void check(String name)
        {
            if (!has(name)) {
                throw new DynaPropertyNotFoundException(
                        name + " of " + _dynaClass.type().getQulifiedName());
            }
        }

        public DynaClass dynaClass()
        {
            return _dynaClass;
        }

        public BeanClass introspect()
        {
            return _dynaClass;
        }

        public DynaBean cloneBean()
        {
            // Shallow copy: the new bean shares the class and the value objects, but later sets on
            // either bean do not touch the other's map.
            Bean bean = new Bean(_dynaClass);
            bean._values.putAll(_values);
            return bean;
        }
    }

    /**
     * The type of a dynamic class: it has a name but no Java class; its instances are Beans.
     */
    private static class DynaType implements Type
    {
        private String _name;

        private DynaType(String name)
        {
            _name = name;
        }

        public boolean isPrimitive()
        {
            return false;
        }

        public boolean isDynamic()
        {
            return true;
        }

        public String getDynamicBeanClassName()
        {
            // Every dynamic class reports this same bean class name, so only getQulifiedName tells
            // two dynamic classes apart.
            return Bean.class.getName();
        }

        public Type getElement()
        {
            return null;
        }

        public int getDimension()
        {
            return 0;
        }

        public String getName()
        {
            return ClassUtil.getShortClassName(_name);
        }

        public String getQulifiedName()
        {
            return _name;
        }

        public String getQulifiedPackageName()
        {
            return ClassUtil.getPackageName(_name);
        }
    }
}
