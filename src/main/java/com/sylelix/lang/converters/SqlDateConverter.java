/*
 * convert tries, in order, an existing sql Date, any java.util.Date, a Calendar, a Number as epoch
 * milliseconds, and text. Text first tries the JDBC form yyyy-[m]m-[d]d and falls back to
 * DateConverter.parse. Null gives the null-input default or a NullInputException. Any other
 * failure gives the failure default or a ConversionException.
 */
package com.sylelix.lang.converters;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts a value to java.sql.Date: dates, calendars, milliseconds, its JDBC escape text or a DateConverter text form.
 */
public class SqlDateConverter extends AbstractConverter
{
    public SqlDateConverter()
    {
    }

    public SqlDateConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public SqlDateConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            // This check must precede the java.util.Date one, because java.sql.Date is a subclass
            // of it and would otherwise be rebuilt.
            if (value instanceof java.sql.Date) {
                return value;
            }
            if (value instanceof Date) {
                // Only the millisecond value is carried over, and the time of day is kept instead
                // of being zeroed.
                return new java.sql.Date(((Date) value).getTime());
            }
            if (value instanceof Calendar) {
                return new java.sql.Date(((Calendar) value).getTimeInMillis());
            }
            if (value instanceof Number) {
                return new java.sql.Date(((Number) value).longValue());
            }
            String s = value.toString().trim();
            try {
                return java.sql.Date.valueOf(s);
            } catch (IllegalArgumentException e) {
                // Only a rejection by valueOf leads here. If DateConverter.parse also fails, the
                // outer catch handles it.
                return new java.sql.Date(DateConverter.parse(s).getTime());
            }
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.sql.Date:" + value, t);
        }
    }
}
