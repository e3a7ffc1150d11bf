/*
 * Converts a value to BigInteger. Any fraction of a numeric input is dropped, but text must
 * already be a whole number.
 */
package com.sylelix.lang.converters;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Converts a value to BigInteger.
 */
public class BigIntegerConverter extends AbstractConverter
{
    public BigIntegerConverter()
    {
    }

    public BigIntegerConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public BigIntegerConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof BigInteger) {
                return value;
            }
            if (value instanceof BigDecimal) {
                // toBigInteger truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
                return ((BigDecimal) value).toBigInteger();
            }
            if (value instanceof Number) {
                // Other numbers pass through longValue, so Double 2.7 gives 2, and a Double beyond
                // the long range is clamped to Long.MAX_VALUE or Long.MIN_VALUE.
                return BigInteger.valueOf(((Number) value).longValue());
            }
            // Unlike the number branches, text is not truncated: "2.5" throws
            // NumberFormatException and ends in the failure path.
            return new BigInteger(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.math.BigInteger:" + value, t);
        }
    }
}
