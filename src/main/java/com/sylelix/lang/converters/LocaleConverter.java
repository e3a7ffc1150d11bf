/*
 * convert returns a Locale as it is and otherwise splits the trimmed text into language, country
 * and variant. Null gives the null-input default or a NullInputException, and exceptions give the
 * failure default or a ConversionException.
 */
package com.sylelix.lang.converters;

import java.util.Locale;

/**
 * Converts text such as "zh_CN", "en-US" or "de" to a Locale.
 */
public class LocaleConverter extends AbstractConverter
{
    public LocaleConverter()
    {
    }

    public LocaleConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public LocaleConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Locale) {
                return value;
            }
            // Hyphens become underscores and the split stops at three parts, so "en-US" gives [en,
            // US] and "ja_JP_JP_x" keeps "JP_x" as the variant. Empty text gives [""], which
            // yields the empty Locale instead of a failure.
            String[] p = value.toString().trim().replace('-', '_').split("_", 3);
            return new Locale(p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "");
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.util.Locale:" + value, t);
        }
    }
}
