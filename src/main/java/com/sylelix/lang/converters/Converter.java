package com.sylelix.lang.converters;

/**
 * Converts a value into an object of the given type.
 */
public interface Converter
{
    /**
     * Converts the value into an instance of the type (for an array converter the type is the
     * array class). Throws ConversionException when the value cannot be converted.
     */
    public Object convert(Class type, Object value);
}
