/*
 * convert tries, in order, an existing sql Time, any java.util.Date, a Calendar, a Number as epoch
 * milliseconds, and text. Text first tries the JDBC form hh:mm:ss and falls back to
 * DateConverter.parse. Null gives the null-input default or a NullInputException. Any other
 * failure gives the failure default or a ConversionException.
 */
package com.sylelix.lang.converters;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts a value to java.sql.Time: dates, calendars, milliseconds, its JDBC escape text or a DateConverter text form.
 */
public class SqlTimeConverter extends AbstractConverter
{
    public SqlTimeConverter()
    {
    }

    public SqlTimeConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public SqlTimeConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            // This check must precede the java.util.Date one, because java.sql.Time is a subclass
            // of it and would otherwise be rebuilt.
            if (value instanceof java.sql.Time) {
                return value;
            }
            if (value instanceof Date) {
                // The full instant is kept, so the resulting Time still carries the date part in
                // its getTime().
                return new java.sql.Time(((Date) value).getTime());
            }
            if (value instanceof Calendar) {
                return new java.sql.Time(((Calendar) value).getTimeInMillis());
            }
            if (value instanceof Number) {
                return new java.sql.Time(((Number) value).longValue());
            }
            String s = value.toString().trim();
            try {
                return java.sql.Time.valueOf(s);
            } catch (IllegalArgumentException e) {
                // Only a rejection by valueOf leads here, for example "12:30" without seconds. If
                // DateConverter.parse also fails, the outer catch handles it.
                return new java.sql.Time(DateConverter.parse(s).getTime());
            }
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.sql.Time:" + value, t);
        }
    }
}
