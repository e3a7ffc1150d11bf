/*
 * Converts a value to Double: a Double passes through, other numbers are widened, and text is
 * parsed.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to Double: numbers through doubleValue(), anything else through its trimmed text.
 */
public class DoubleConverter extends AbstractConverter
{
    public DoubleConverter()
    {
    }

    public DoubleConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public DoubleConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Double) {
                return value;
            }
            if (value instanceof Number) {
                // doubleValue may round large values: Long 9007199254740993 becomes
                // 9007199254740992.0.
                return Double.valueOf(((Number) value).doubleValue());
            }
            // Double.valueOf accepts forms such as "1e3", "NaN" and "Infinity", but not "1,000" or
            // ""; their NumberFormatException goes to the failure path.
            return Double.valueOf(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Double:" + value, t);
        }
    }
}
