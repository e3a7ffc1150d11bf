/*
 * convert wraps the untrimmed toString() of any non-null value in a new StringBuffer. Null gives
 * the null-input default or a NullInputException. A failing toString() gives the failure default
 * or a ConversionException.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to a StringBuffer holding its text.
 */
public class StringBufferConverter extends AbstractConverter
{
    public StringBufferConverter()
    {
    }

    public StringBufferConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public StringBufferConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            // There is no pass-through case, so even a StringBuffer input comes back as a new
            // buffer holding its text.
            return new StringBuffer(value.toString());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.StringBuffer:" + value, t);
        }
    }
}
