/*
 * Builds an array of the requested array class from a collection, another array or a
 * comma-separated text, converting each element with the converter ConvertUtil.lookup gives for
 * the component type. Every error on the way, including a missing element converter or one failing
 * element, ends in the single catch below.
 */
package com.sylelix.lang.converters;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Converts a value to an array of the requested array type. Arrays and collections are converted
 * element by element, a text is split at commas (an enclosing "{...}" is dropped); each element
 * goes through the converter that ConvertUtil holds for the component type.
 */
public class ArrayConverter extends AbstractConverter
{
    public ArrayConverter()
    {
    }

    public ArrayConverter(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public ArrayConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            Class component = type.getComponentType();
            Converter converter = ConvertUtil.lookup(component);
            if (converter == null) {
                // Thrown inside the try, so a missing element converter also yields the failure
                // default when one was given.
                throw new ConversionException("No Converter specified for type:" + component);
            }
            Object[] elements;
            if (value instanceof Collection) {
                elements = ((Collection) value).toArray();
            } else if (value.getClass().isArray()) {
                elements = new Object[Array.getLength(value)];
                for (int i = 0; i < elements.length; i++) {
                    // Array.get boxes primitive elements, so an int[] source hands Integer objects
                    // to the element converter.
                    elements[i] = Array.get(value, i);
                }
            } else {
                String s = value.toString().trim();
                if (s.startsWith("{") && s.endsWith("}")) {
                    s = s.substring(1, s.length() - 1).trim();
                }
                // With limit -1 empty pieces are kept: "{ 1, 2 ,3 }" gives "1", "2", "3"; "1,,2"
                // gives "1", "", "2"; "{}" or "" gives a zero-length array.
                elements = s.length() == 0 ? new String[0] : s.split("\\s*,\\s*", -1);
            }
            Object result = Array.newInstance(component, elements.length);
            for (int i = 0; i < elements.length; i++) {
                // For a primitive component Array.set unwraps the converted value, and a null or
                // wrong-typed result makes it throw IllegalArgumentException, which the catch
                // handles.
                Array.set(result, i, converter.convert(component, elements[i]));
            }
            return result;
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to " + type + ":" + value, t);
        }
    }
}
