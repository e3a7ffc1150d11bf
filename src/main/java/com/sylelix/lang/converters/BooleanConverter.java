/*
 * Maps booleans, numbers and a fixed set of words to Boolean. Anything else, including an empty
 * text, is a conversion failure.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to Boolean: true/yes/y/on/1 and false/no/n/off/0 (any case), numbers by being non-zero.
 */
public class BooleanConverter extends AbstractConverter
{
    public BooleanConverter()
    {
    }

    public BooleanConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public BooleanConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                Number n = (Number) value;
                // A number is true when either its double or its long value is non-zero, so Double
                // 0.5 gives true, while Integer 0 or Double 0.0 give false.
                return n.doubleValue() != 0 || n.longValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
            }
            String s = value.toString().trim();
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y")
                    || s.equalsIgnoreCase("on") || s.equals("1")) {
                return Boolean.TRUE;
            }
            if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("n")
                    || s.equalsIgnoreCase("off") || s.equals("0")) {
                return Boolean.FALSE;
            }
            // Caught right below, so this becomes the failure default when one was given, and
            // otherwise the cause of a ConversionException.
            throw new IllegalArgumentException("Not a boolean: " + s);
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Boolean:" + value, t);
        }
    }
}
