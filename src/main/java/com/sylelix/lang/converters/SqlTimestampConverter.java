/*
 * convert tries, in order, an existing Timestamp, any java.util.Date, a Calendar, a Number as
 * epoch milliseconds, and text. Text first tries the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
 * falls back to DateConverter.parse. Null gives the null-input default or a NullInputException.
 * Any other failure gives the failure default or a ConversionException.
 */
package com.sylelix.lang.converters;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts a value to java.sql.Timestamp: dates, calendars, milliseconds, its JDBC escape text or a DateConverter text form.
 */
public class SqlTimestampConverter extends AbstractConverter
{
    public SqlTimestampConverter()
    {
    }

    public SqlTimestampConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public SqlTimestampConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            // This check must precede the java.util.Date one, because Timestamp is a subclass of
            // it and would otherwise be rebuilt and lose nanoseconds.
            if (value instanceof java.sql.Timestamp) {
                return value;
            }
            if (value instanceof Date) {
                return new java.sql.Timestamp(((Date) value).getTime());
            }
            if (value instanceof Calendar) {
                return new java.sql.Timestamp(((Calendar) value).getTimeInMillis());
            }
            if (value instanceof Number) {
                // Milliseconds below a second become nanos, so 1500 gives one second plus
                // 500000000 nanos.
                return new java.sql.Timestamp(((Number) value).longValue());
            }
            String s = value.toString().trim();
            try {
                return java.sql.Timestamp.valueOf(s);
            } catch (IllegalArgumentException e) {
                // Only a rejection by valueOf leads here, for example a date without a time. If
                // DateConverter.parse also fails, the outer catch handles it.
                return new java.sql.Timestamp(DateConverter.parse(s).getTime());
            }
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.sql.Timestamp:" + value, t);
        }
    }
}
