package com.sylelix.lang.converters;

import java.io.Serializable;

/**
 * Base of the converters. It keeps two default values: the one returned for a null input and the
 * one returned when a conversion fails. A default is used only when it was given to the
 * constructor; otherwise a null input raises NullInputException and a failure ConversionException.
 */
public abstract class AbstractConverter implements Converter, Serializable
{
    protected Object _defaultValueAsNullInput = null;
    protected boolean _useDefaultAsNullInput = false;
    protected Object _defaultValueAsFailure = null;
    protected boolean _useDefaultAsFailure = false;

    /**
     * No defaults: null input and failures both throw.
     */
    public AbstractConverter()
    {
    }

    /**
     * The given value is returned for a null input; failures throw.
     */
    public AbstractConverter(Object defaultValueAsNullInput)
    {
        _defaultValueAsNullInput = defaultValueAsNullInput;
        _useDefaultAsNullInput = true;
    }

    /**
     * The first value is returned for a null input, the second when a conversion fails.
     */
    public AbstractConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
    {
        this(defaultValueAsNullInput);
        _defaultValueAsFailure = defaultValueAsFailure;
        _useDefaultAsFailure = true;
    }
}
