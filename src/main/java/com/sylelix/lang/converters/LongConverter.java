/*
 * convert returns a Long as it is and tries Numbers before text. Null gives the null-input default
 * or a NullInputException. A NumberFormatException or any other failure gives the failure default
 * or a ConversionException carrying the cause.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to Long: numbers through longValue(), anything else through its trimmed text.
 */
public class LongConverter extends AbstractConverter
{
    public LongConverter()
    {
    }

    public LongConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public LongConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Long) {
                return value;
            }
            if (value instanceof Number) {
                // longValue() truncates fractions, so Double 2.7 gives 2. The text "2.7" fails
                // Long.valueOf and takes the failure branch instead.
                return Long.valueOf(((Number) value).longValue());
            }
            return Long.valueOf(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Long:" + value, t);
        }
    }
}
