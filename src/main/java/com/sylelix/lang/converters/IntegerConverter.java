/*
 * convert returns an Integer instance as it is and tries Numbers before text. Null gives the
 * null-input default or a NullInputException. A NumberFormatException or any other failure gives
 * the failure default or a ConversionException carrying the cause.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to Integer: numbers through intValue(), anything else through its trimmed text.
 */
public class IntegerConverter extends AbstractConverter
{
    public IntegerConverter()
    {
    }

    public IntegerConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public IntegerConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Integer) {
                return value;
            }
            if (value instanceof Number) {
                // intValue() truncates and wraps without error: Double 3.9 gives 3, and Long
                // 4294967297 gives 1. The text path rejects "3.9" and out-of-range numbers and
                // sends them to the failure branch.
                return Integer.valueOf(((Number) value).intValue());
            }
            return Integer.valueOf(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Integer:" + value, t);
        }
    }
}
