/*
 * Three constructors pick which inherited defaults apply, and convert turns a value into a
 * java.io.File. A File is returned as the same instance. A URL goes to new File(URI), and anything
 * else is read as a path. Null gives the null-input default or a NullInputException, and any
 * thrown failure gives the failure default or a ConversionException carrying the cause.
 */
package com.sylelix.lang.converters;

import java.io.File;
import java.net.URL;

/**
 * Converts a value to File: file URLs through their URI, anything else as a path.
 */
public class FileConverter extends AbstractConverter
{
    public FileConverter()
    {
    }

    public FileConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public FileConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
    {
        super(defaultValueAsNullInput, defaultValueAsFailure);
    }

    public Object convert(Class type, Object value)
    {
        // Null is checked before the try, so the failure default never stands in for null input.
        if (value == null) {
            if (_useDefaultAsNullInput) {
                return _defaultValueAsNullInput;
            }
            throw new NullInputException("No value specified", null);
        }
        try {
            if (value instanceof File) {
                return value;
            }
            if (value instanceof URL) {
                // toURI() and new File(URI) both throw for URLs without a hierarchical file:
                // scheme, such as http:, so those go to the catch.
                return new File(((URL) value).toURI());
            }
            return new File(value.toString());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.io.File:" + value, t);
        }
    }
}
