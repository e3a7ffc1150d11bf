/*
 * convert returns a Scale instance as it is and otherwise hands the text to Scale.decode. Null
 * gives the null-input default or a NullInputException. Anything decode throws gives the failure
 * default or a ConversionException wrapping it.
 */
package com.sylelix.lang.converters;

import com.sylelix.lang.Scale;

/**
 * Converts text written by Scale.toString() to Scale.
 */
public class ScaleConverter extends AbstractConverter
{
    public ScaleConverter()
    {
    }

    public ScaleConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public ScaleConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Scale) {
                return value;
            }
            // The text is not trimmed here, so surrounding whitespace reaches decode unchanged.
            return Scale.decode(value.toString());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to com.sylelix.lang.Scale:" + value, t);
        }
    }
}
