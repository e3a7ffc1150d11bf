/*
 * convert returns an InternetAddress as it is and otherwise parses the trimmed text with the
 * InternetAddress(String) constructor. That constructor throws AddressException on malformed
 * input. Null gives the null-input default or a NullInputException, and an AddressException or
 * other failure gives the failure default or a ConversionException carrying it.
 */
package com.sylelix.lang.converters;

import javax.mail.internet.InternetAddress;

/**
 * Converts an RFC 822 address text to a javax.mail InternetAddress.
 */
public class InternetAddressConverter extends AbstractConverter
{
    public InternetAddressConverter()
    {
    }

    public InternetAddressConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public InternetAddressConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof InternetAddress) {
                return value;
            }
            // Trimming keeps whitespace around the caller's text out of the parsed address.
            return new InternetAddress(value.toString().trim());
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to javax.mail.internet.InternetAddress:" + value, t);
        }
    }
}
