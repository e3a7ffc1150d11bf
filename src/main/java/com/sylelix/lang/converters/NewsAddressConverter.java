/*
 * convert returns a NewsAddress as it is and otherwise passes the trimmed text to the
 * NewsAddress(String) constructor as the newsgroup. Null gives the null-input default or a
 * NullInputException. Anything thrown gives the failure default or a ConversionException carrying
 * the cause.
 */
package com.sylelix.lang.converters;

import javax.mail.internet.NewsAddress;

/**
 * Converts a newsgroup name to a javax.mail NewsAddress.
 */
public class NewsAddressConverter extends AbstractConverter
{
    public NewsAddressConverter()
    {
    }

    public NewsAddressConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public NewsAddressConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof NewsAddress) {
                return value;
            }
            // Because the text is trimmed, " comp.lang.java " becomes the group "comp.lang.java".
            return new NewsAddress(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to javax.mail.internet.NewsAddress:" + value, t);
        }
    }
}
