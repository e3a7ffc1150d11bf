/*
 * convert returns a String as it is. The sql time types give their JDBC forms, Calendars and Dates
 * are formatted with a DateConverter pattern, Classes give their names, and Colors give hex or
 * RGBA lists. URLs, Files and InternetAddresses use their own text forms, and anything else uses
 * toString(). Null gives the null-input default or a NullInputException, and failures give the
 * failure default or a ConversionException.
 */
package com.sylelix.lang.converters;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.mail.internet.InternetAddress;

/**
 * Converts a value to its text, in a form the other converters read back.
 */
public class StringConverter extends AbstractConverter
{
    public StringConverter()
    {
    }

    public StringConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public StringConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof String) {
                return value;
            }
            // The sql types are checked before java.util.Date because they are subclasses of it.
            // Their toString() is the JDBC form that the sql converters read with valueOf.
            if (value instanceof java.sql.Date || value instanceof java.sql.Time
                    || value instanceof java.sql.Timestamp) {
                return value.toString();
            }
            if (value instanceof Calendar) {
                // The Calendar is reduced to a Date, so it falls into the Date branch below and
                // loses its zone.
                value = ((Calendar) value).getTime();
            }
            if (value instanceof Date) {
                long time = ((Date) value).getTime();
                // Whole-second instants use PATTERNS[1] and all others use PATTERNS[0]. For
                // example, getTime() 1500 leaves remainder 500 and takes PATTERNS[0], and 2000
                // takes PATTERNS[1].
                return new SimpleDateFormat(time % 1000 == 0 ? DateConverter.PATTERNS[1]
                        : DateConverter.PATTERNS[0]).format((Date) value);
            }
            if (value instanceof Class) {
                return ((Class) value).getName();
            }
            if (value instanceof Color) {
                Color c = (Color) value;
                // Opaque colors print as #RRGGBB, so red 255,0,0 gives #FF0000. Translucent colors
                // print as red,green,blue,alpha, for example 255,0,0,128.
                if (c.getAlpha() == 255) {
                    return String.format("#%06X", c.getRGB() & 0xFFFFFF);
                }
                return c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha();
            }
            if (value instanceof URL) {
                return ((URL) value).toExternalForm();
            }
            if (value instanceof File) {
                return ((File) value).getPath();
            }
            if (value instanceof InternetAddress) {
                // toUnicodeString keeps non-ASCII personal names readable instead of encoding
                // them.
                return ((InternetAddress) value).toUnicodeString();
            }
            return value.toString();
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.String:" + value, t);
        }
    }
}
