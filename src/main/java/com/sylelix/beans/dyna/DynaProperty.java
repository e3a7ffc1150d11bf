/*
 * Exposes a named slot of a dynamic bean through the Property interface, so code written for
 * reflected properties can handle dynamic ones too. Reading and writing go straight to the bean's
 * get and set by name, and any runtime failure is rethrown as a property exception whose message
 * is owner.name.
 */
package com.sylelix.beans.dyna;

import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.ReadPropertyException;
import com.sylelix.lang.reflect.Type;
import com.sylelix.lang.reflect.WritePropertyException;

/**
 * A property of a {@link DynaClass}, read and written through {@link DynaBean#get(String)} and
 * {@link DynaBean#set(String, Object)}. It may carry any object as data.
 */
public class DynaProperty implements Property
{
    private String _name;
    private String _ownerClassName;
    private Type _type;
    private Object _data;

    public DynaProperty(String name, String ownerClassName, Type type)
    {
        _name = name;
        _ownerClassName = ownerClassName;
        _type = type;
    }

    public String getName()
    {
        return _name;
    }

    public String getOwnerClassName()
    {
        return _ownerClassName;
    }

    public Type getType()
    {
        return _type;
    }

    public boolean isReadable()
    {
        return true;
    }

    public boolean isWritable()
    {
        return true;
    }

    public Object read(Object bean) throws ReadPropertyException
    {
        try {
            // A bean that is not a DynaBean fails this cast with a ClassCastException, which the
            // catch below also wraps.
            return ((DynaBean) bean).get(_name);
        } catch (RuntimeException e) {
            throw new ReadPropertyException(_ownerClassName + "." + _name, e);
        }
    }

    public void write(Object bean, Object value) throws WritePropertyException
    {
        try {
            ((DynaBean) bean).set(_name, value);
        } catch (RuntimeException e) {
            throw new WritePropertyException(_ownerClassName + "." + _name, e);
        }
    }

    public Object getData()
    {
        return _data;
    }

    /**
     * The data is kept only for callers; read and write never look at it.
     */
    public void setData(Object data)
    {
        _data = data;
    }
}
