/*
 * convert returns a Short as it is and tries Numbers before text. Null gives the null-input
 * default or a NullInputException. A NumberFormatException or any other failure gives the failure
 * default or a ConversionException carrying the cause.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to Short: numbers through shortValue(), anything else through its trimmed text.
 */
public class ShortConverter extends AbstractConverter
{
    public ShortConverter()
    {
    }

    public ShortConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public ShortConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Short) {
                return value;
            }
            if (value instanceof Number) {
                // shortValue() wraps without error, so Integer 40000 gives -25536. The text
                // "40000" is out of range for Short.valueOf and takes the failure branch.
                return Short.valueOf(((Number) value).shortValue());
            }
            return Short.valueOf(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Short:" + value, t);
        }
    }
}
