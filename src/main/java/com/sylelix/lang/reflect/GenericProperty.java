/*
 * Reads and writes one JavaBean property by invoking its getter and setter reflectively. The
 * constructor caches the name, owner class name, type and read and write flags. The descriptor and
 * owner class are transient, and descriptor() looks them up again by name through
 * TypeUtil.classFor and the Introspector when they are null. read and write check the cached flags
 * first and wrap reflective failures in ReadPropertyException or WritePropertyException.
 */
package com.sylelix.lang.reflect;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A JavaBean property read and written through its accessor methods.
 */
public class GenericProperty implements Property
{
    private String _name;
    private String _ownerClassName;
    private Type _type;
    private boolean _readable;
    private boolean _writable;
    /**
     * Not serializable; after deserialization it is looked up again from the owner class.
     */
    private transient PropertyDescriptor _descriptor;
    /**
     * Like the descriptor, this is reloaded from _ownerClassName when it is null.
     */
    private transient Class _owner;

    public GenericProperty(PropertyDescriptor descriptor, Class owner)
    {
        _descriptor = descriptor;
        _owner = owner;
        _name = descriptor.getName();
        _ownerClassName = owner.getName();
        _readable = descriptor.getReadMethod() != null;
        _writable = descriptor.getWriteMethod() != null;
        // getPropertyType() can be null, for example for an indexed property with only indexed
        // accessors, so the type falls back to Object.
        Class c = descriptor.getPropertyType();
        _type = TypeUtil.getType(c == null ? Object.class : c);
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
        return _readable;
    }

    public boolean isWritable()
    {
        return _writable;
    }

    public Object read(Object bean) throws UnreadablePropertyException, ReadPropertyException
    {
        // The flag was fixed at construction, so this check needs no introspection even after
        // deserialization.
        if (!_readable) {
            throw new UnreadablePropertyException(_ownerClassName + "." + _name);
        }
        try {
            Method m = descriptor().getReadMethod();
            // trySetAccessible returns false instead of throwing when access is refused. The
            // invoke may then fail with IllegalAccessException, which the generic catch wraps.
            m.trySetAccessible();
            return m.invoke(bean, new Object[0]);
        } catch (InvocationTargetException e) {
            // The getter's own exception is unwrapped, so callers see the real cause instead of
            // the reflective wrapper.
            throw new ReadPropertyException(_ownerClassName + "." + _name, e.getTargetException());
        } catch (Exception e) {
            throw new ReadPropertyException(_ownerClassName + "." + _name, e);
        }
    }

    public void write(Object bean, Object value) throws UnwritablePropertyException, WritePropertyException
    {
        if (!_writable) {
            throw new UnwritablePropertyException(_ownerClassName + "." + _name);
        }
        try {
            Method m = descriptor().getWriteMethod();
            m.trySetAccessible();
            m.invoke(bean, new Object[] {value});
        } catch (InvocationTargetException e) {
            // As in read, the setter's own exception is unwrapped, so callers see the real cause
            // instead of the reflective wrapper.
            throw new WritePropertyException(_ownerClassName + "." + _name, e.getTargetException());
        } catch (Exception e) {
            throw new WritePropertyException(_ownerClassName + "." + _name, e);
        }
    }

    private PropertyDescriptor descriptor() throws ClassNotFoundException, IntrospectionException
    {
        if (_descriptor == null) {
            if (_owner == null) {
                _owner = TypeUtil.classFor(_ownerClassName);
            }
            // Matching is by name only, and the loop keeps the last descriptor whose name matches.
            PropertyDescriptor[] pds = Introspector.getBeanInfo(_owner).getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++) {
                if (pds[i].getName().equals(_name)) {
                    _descriptor = pds[i];
                }
            }
        }
        return _descriptor;
    }
}
