/*
 * Converts arbitrary values into URLResource objects for the ConvertUtil registry. A String is
 * parsed as a URL, so text without a scheme fails. A File goes through toURL, a URL is wrapped
 * directly, a Resource contributes its url, and any other value is converted through its toString.
 */
package com.sylelix.io;

public class URLResourceConverter extends com.sylelix.lang.converters.AbstractConverter {

    public URLResourceConverter() {
    }

    public URLResourceConverter(java.lang.Object defaultValueAsNullInput,
                                java.lang.Object defaultValueAsFailure) {
        super(defaultValueAsNullInput, defaultValueAsFailure);
    }

    public URLResourceConverter(java.lang.Object defaultValueAsNullInput) {
        super(defaultValueAsNullInput);
    }

    public java.lang.Object convert(java.lang.Class type, java.lang.Object value) {
        // Null input returns the null-input default if one is configured, and otherwise throws
        // NullInputException.
        if (value == null) {
            if (_useDefaultAsNullInput) return _defaultValueAsNullInput;
            throw new com.sylelix.lang.converters.NullInputException("No value specified", null);
        }
        try {
            if (value instanceof java.lang.String) {
                return new com.sylelix.io.URLResource((java.lang.String)value);
            }
            if (value instanceof java.io.File) {
                return new URLResource( ((java.io.File)value).toURL());
            }
            if (value instanceof java.net.URL) {
                return new URLResource( (java.net.URL)value);
            }
            if (value instanceof com.sylelix.io.Resource) {
                return new URLResource( ((Resource)value).url());
            }
            return new com.sylelix.io.URLResource(value.toString());
        }
        catch (Throwable th) {
            if (_useDefaultAsFailure) return _defaultValueAsFailure;
            throw new com.sylelix.lang.converters.ConversionException(
                "Can not convert to " + com.sylelix.io.URLResource.class.getName() + ":" + value, th);
        }
    }
}
