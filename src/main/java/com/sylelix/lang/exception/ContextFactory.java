/*
 * Creates error contexts that record the time they were constructed, an optional error code and a
 * growing list of named attributes. Every typed add boxes its primitive and funnels into
 * addAttribute, which ignores null or empty names and appends an attribute to the array. The
 * attribute array stays null until the first accepted add, so getAttributes can return null.
 */
package com.sylelix.lang.exception;

import com.sylelix.lang.ArrayUtil;

import java.io.Serializable;

public class ContextFactory
{
    public static Context createContext()
    {
        // ContextImpl is a static nested class and needs no enclosing ContextFactory, so a
        // context holds no reference to one.
        return new ContextImpl();
    }

    protected static class ContextImpl implements Context
    {
        /**
         * Set when the context is constructed, not when an error code is assigned.
         */
        private long _occurTime = System.currentTimeMillis();
        private String _errorCode;
        private Attribute[] _attributes;

        /**
         * Private, so outside code obtains contexts through createContext.
         */
        private ContextImpl()
        {

        }

        public void add(String name, boolean value)
        {
            addAttribute(name, new Boolean(value));
        }

        public void add(String name, byte value)
        {
            addAttribute(name, new Byte(value));
        }

        public void add(String name, char value)
        {
            addAttribute(name, new Character(value));
        }

        public void add(String name, double value)
        {
            addAttribute(name, new Double(value));
        }

        public void add(String name, float value)
        {
            addAttribute(name, new Float(value));
        }

        public void add(String name, int value)
        {
            addAttribute(name, new Integer(value));
        }

        public void add(String name, long value)
        {
            addAttribute(name, new Long(value));
        }

        public void add(String name, Serializable value)
        {
            addAttribute(name, value);
        }

        public void add(String name, short value)
        {
            addAttribute(name, new Short(value));
        }

        /**
         * Returns the internal array, not a copy.
         */
        public Attribute[] getAttributes()
        {
            return _attributes;
        }

        public String getErrorCode()
        {
            return _errorCode;
        }

        public long getOccurTime()
        {
            return _occurTime;
        }

        public void setErrorCode(String errorCode)
        {
            _errorCode = errorCode;
        }

        /**
         * A field-by-field copy: the clone shares the attribute array reference with the original.
         */
        public Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }

        /**
         * An inner class, so each attribute keeps a reference to the context that created it.
         */
        protected class AttributeImpl implements Attribute
        {
            private String _name;
            private Serializable _value;

            private AttributeImpl(String name, Serializable value)
            {
                _name = name;
                _value = value;
            }

            public String getName()
            {
                return _name;
            }

            public Serializable getValue()
            {
                return _value;
            }

            public Object clone()
            {
                return new AttributeImpl(_name, _value);
            }
        }

        private void addAttribute(String name, Serializable value)
        {
            // Attributes without a usable name are dropped silently rather than rejected.
            if(name == null || name.equals("")){
                return;
            }
            // Duplicate names are not checked, so the same name can appear several times.
            _attributes = (Attribute[])ArrayUtil.addElement(_attributes, new AttributeImpl(name, value), Attribute.class);
        }
    }
}
