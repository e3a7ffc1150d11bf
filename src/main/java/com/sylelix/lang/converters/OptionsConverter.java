/*
 * convert returns an Options instance as it is and otherwise hands the text to Options.decode.
 * Null gives the null-input default or a NullInputException. Anything decode throws gives the
 * failure default or a ConversionException wrapping it.
 */
package com.sylelix.lang.converters;

import com.sylelix.lang.Options;

/**
 * Converts text written by Options.toString() to Options.
 */
public class OptionsConverter extends AbstractConverter
{
    public OptionsConverter()
    {
    }

    public OptionsConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public OptionsConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Options) {
                return value;
            }
            // Unlike the numeric converters, this one does not trim, so leading and trailing
            // whitespace reaches decode unchanged.
            return Options.decode(value.toString());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to com.sylelix.lang.Options:" + value, t);
        }
    }
}
