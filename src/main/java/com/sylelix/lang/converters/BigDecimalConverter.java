/*
 * Converts a value to BigDecimal: a BigDecimal passes through, a BigInteger is wrapped exactly,
 * and anything else goes through its trimmed text.
 */
package com.sylelix.lang.converters;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Converts a value to BigDecimal.
 */
public class BigDecimalConverter extends AbstractConverter
{
    public BigDecimalConverter()
    {
    }

    public BigDecimalConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public BigDecimalConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof BigDecimal) {
                return value;
            }
            if (value instanceof BigInteger) {
                return new BigDecimal((BigInteger) value);
            }
            // Other numbers go through toString, so Double 0.1 becomes exactly 0.1 rather than its
            // binary expansion; text such as "abc" or "" makes the constructor throw
            // NumberFormatException, which the catch below handles.
            return new BigDecimal(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.math.BigDecimal:" + value, t);
        }
    }
}
