/*
 * Builds a WebAppResource for the ConvertUtil registry from a String, or from the toString of any
 * other value. Null input returns the null-input default when one is set, and otherwise throws
 * NullInputException. Any failure during construction returns the failure default, or throws
 * ConversionException naming the value.
 */
package com.sylelix.io;

public class WebAppResourceConverter extends com.sylelix.lang.converters.AbstractConverter {

    public WebAppResourceConverter() {
    }

    public WebAppResourceConverter(java.lang.Object defaultValueAsNullInput) {
        super(defaultValueAsNullInput);
    }

    public WebAppResourceConverter(java.lang.Object defaultValueAsNullInput,
                                   java.lang.Object defaultValueAsFailure) {
        super(defaultValueAsNullInput, defaultValueAsFailure);
    }

    public java.lang.Object convert(java.lang.Class type, java.lang.Object value) {
        if (value == null) {
            if (_useDefaultAsNullInput) return _defaultValueAsNullInput;
            throw new com.sylelix.lang.converters.NullInputException("No value specified", null);
        }
        try {
            if (value instanceof java.lang.String) {
                return new WebAppResource((java.lang.String)value);
            }
            // Values that are not Strings are handled only through their toString text.
            return new WebAppResource(value.toString());
        }
        catch (Throwable th) {
            if (_useDefaultAsFailure) return _defaultValueAsFailure;
            throw new com.sylelix.lang.converters.ConversionException(
                "Can not convert to " + com.sylelix.io.WebAppResource.class.getName() + ":" + value, th);
        }
    }
}
