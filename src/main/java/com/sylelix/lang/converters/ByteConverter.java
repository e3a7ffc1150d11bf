/*
 * Converts a value to Byte. Numbers and text take different routes, and only text is
 * range-checked.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to Byte: numbers through byteValue(), anything else through its trimmed text.
 */
public class ByteConverter extends AbstractConverter
{
    public ByteConverter()
    {
    }

    public ByteConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public ByteConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Byte) {
                return value;
            }
            if (value instanceof Number) {
                // byteValue keeps only the low eight bits, so Integer 300 silently becomes 44 and
                // 200 becomes -56.
                return Byte.valueOf(((Number) value).byteValue());
            }
            // Text is range-checked instead: "300", "1.5" and "" make Byte.valueOf throw
            // NumberFormatException, and the catch then applies the failure default or throws
            // ConversionException.
            return Byte.valueOf(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Byte:" + value, t);
        }
    }
}
