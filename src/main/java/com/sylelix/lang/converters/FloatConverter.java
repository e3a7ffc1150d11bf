/*
 * convert returns a Float instance as it is and checks other Numbers before text. Null gives the
 * null-input default or a NullInputException. Any exception, such as the NumberFormatException
 * from Float.valueOf, gives the failure default or a ConversionException wrapping it.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to Float: numbers through floatValue(), anything else through its trimmed text.
 */
public class FloatConverter extends AbstractConverter
{
    public FloatConverter()
    {
    }

    public FloatConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public FloatConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Float) {
                return value;
            }
            if (value instanceof Number) {
                // Narrowing can lose precision: Double 0.1 becomes the nearest float, and a Double
                // beyond the float range becomes infinity instead of failing.
                return Float.valueOf(((Number) value).floatValue());
            }
            return Float.valueOf(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Float:" + value, t);
        }
    }
}
