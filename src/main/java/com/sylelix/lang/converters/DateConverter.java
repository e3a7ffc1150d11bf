/*
 * Produces a java.util.Date from a date, a calendar, epoch milliseconds or text. Text is matched
 * against PATTERNS in order by the static parse helper, and its ParseException reaches the same
 * catch as every other failure.
 */
package com.sylelix.lang.converters;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts a value to java.util.Date: dates, calendars, milliseconds, or text in one of PATTERNS.
 */
public class DateConverter extends AbstractConverter
{
    public DateConverter()
    {
    }

    public DateConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public DateConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            // Only an exact Date is returned as the same instance; subclasses such as
            // java.sql.Timestamp are copied into a plain Date through their millisecond time.
            if (value.getClass() == Date.class) {
                return value;
            }
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            if (value instanceof Calendar) {
                return ((Calendar) value).getTime();
            }
            if (value instanceof Number) {
                // Numbers count as milliseconds since the epoch, and a fractional Double is
                // truncated by longValue.
                return new Date(((Number) value).longValue());
            }
            return parse(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.util.Date:" + value, t);
        }
    }

    /**
     * Text forms accepted, tried in turn; the first is the one StringConverter writes.
     */
    static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
        "HH:mm:ss", "EEE MMM dd HH:mm:ss zzz yyyy"};

    static Date parse(String s) throws ParseException
    {
        for (int i = 0; i < PATTERNS.length; i++) {
            // A new formatter for each attempt, so no formatter is shared between calls or
            // threads. The US locale makes the day and month names of the last pattern parse alike
            // on every default locale.
            SimpleDateFormat f = new SimpleDateFormat(PATTERNS[i], Locale.US);
            // Non-lenient, so a day 30 in February or a month 13 is rejected instead of rolled
            // over.
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            // The parse must consume the whole text, so a valid date followed by a stray character
            // fails this pattern and the next is tried, ending in the ParseException below.
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        // Caught by convert, which turns it into the failure default or a ConversionException.
        throw new ParseException("Unparseable date: " + s, 0);
    }
}
