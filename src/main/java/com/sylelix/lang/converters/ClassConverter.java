/*
 * Resolves a class name through SingletonClassLoader, so the accepted names are those that loader
 * accepts, including "int" and array forms such as "java.lang.String[]".
 */
package com.sylelix.lang.converters;

import com.sylelix.lang.SingletonClassLoader;

/**
 * Converts a class name to its Class.
 */
public class ClassConverter extends AbstractConverter
{
    public ClassConverter()
    {
    }

    public ClassConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public ClassConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
    {
        super(defaultValueAsNullInput, defaultValueAsFailure);
    }

    public Object convert(Class type, Object value)
    {
        if (value == null) {
            if (_useDefaultAsNullInput) {
                return _defaultValueAsNullInput;
            }
            throw new NullInputException("No value specified", null);
        }
        try {
            if (value instanceof Class) {
                return value;
            }
            // The name is trimmed first. An unknown name throws ClassNotFoundException, which the
            // catch turns into the failure default or a ConversionException. Loading through this
            // loader also initializes the class.
            return SingletonClassLoader.getInstance().loadClass(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Class:" + value, t);
        }
    }
}
