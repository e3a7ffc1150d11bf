/*
 * convert returns a URL as it is. A File becomes a URL through toURI() and toURL(), and anything
 * else is parsed from its trimmed text by new URL(String). Null gives the null-input default or a
 * NullInputException. A MalformedURLException, for example from a missing or unknown protocol,
 * gives the failure default or a ConversionException.
 */
package com.sylelix.lang.converters;

import java.io.File;
import java.net.URL;

/**
 * Converts a value to URL: files through their URI, anything else through its text.
 */
public class URLConverter extends AbstractConverter
{
    public URLConverter()
    {
    }

    public URLConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public URLConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof URL) {
                return value;
            }
            if (value instanceof File) {
                // toURI() makes the path absolute, so File "a.txt" becomes a file: URL under the
                // current directory.
                return ((File) value).toURI().toURL();
            }
            return new URL(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.net.URL:" + value, t);
        }
    }
}
