/*
 * A GregorianCalendar input is returned as it is. Any other input sets the instant of a new
 * calendar, made in the default zone and locale. Calendars and Dates give their instant, Numbers
 * are epoch milliseconds, and other values go as trimmed text to DateConverter.parse. Null gives
 * the null-input default or a NullInputException, and failures give the failure default or a
 * ConversionException.
 */
package com.sylelix.lang.converters;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Converts a value to GregorianCalendar in the default time zone.
 */
public class GregorianCalendarConverter extends AbstractConverter
{
    public GregorianCalendarConverter()
    {
    }

    public GregorianCalendarConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public GregorianCalendarConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof GregorianCalendar) {
                return value;
            }
            GregorianCalendar c = new GregorianCalendar();
            if (value instanceof Calendar) {
                // Only the instant is taken from the source calendar, not its zone or other
                // settings. A calendar in another zone therefore comes back in the default zone.
                c.setTimeInMillis(((Calendar) value).getTimeInMillis());
            } else if (value instanceof Date) {
                c.setTime((Date) value);
            } else if (value instanceof Number) {
                c.setTimeInMillis(((Number) value).longValue());
            } else {
                // Any exception from parsing, including a null result reaching setTime, goes to
                // the outer catch.
                c.setTime(DateConverter.parse(value.toString().trim()));
            }
            return c;
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.util.GregorianCalendar:" + value, t);
        }
    }
}
