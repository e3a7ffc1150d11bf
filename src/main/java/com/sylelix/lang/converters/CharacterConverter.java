/*
 * A Character input passes through unchanged. Any other value is reduced to one character of its
 * string form, and an empty string counts as a failure.
 */
package com.sylelix.lang.converters;

/**
 * Converts a value to Character: the first character of its text.
 */
public class CharacterConverter extends AbstractConverter
{
    public CharacterConverter()
    {
    }

    public CharacterConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public CharacterConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Character) {
                return value;
            }
            // The text is not trimmed here, unlike in the other converters, so " x" gives a space.
            // Non-text values use toString, so Integer 65 gives '6', not 'A'.
            String s = value.toString();
            if (s.length() == 0) {
                throw new IllegalArgumentException("Empty string");
            }
            return Character.valueOf(s.charAt(0));
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.lang.Character:" + value, t);
        }
    }
}
