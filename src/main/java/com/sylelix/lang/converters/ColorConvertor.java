/*
 * Chooses a parsing route by the input's form, tried in this order: Color, number, nine-character
 * hex, other hex, comma list, then a constant name on java.awt.Color.
 */
package com.sylelix.lang.converters;

import java.awt.Color;

/**
 * Converts to java.awt.Color: "#RRGGBB", "#AARRGGBB", "0xRRGGBB", "r,g,b[,a]", a Color constant name such as "red", or an RGB number.
 */
public class ColorConvertor extends AbstractConverter
{
    public ColorConvertor()
    {
    }

    public ColorConvertor(Object defaultValueAsNullInput)
    {
        super(defaultValueAsNullInput);
    }

    public ColorConvertor(Object defaultValueAsNullInput, Object defaultValueAsFailure)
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
            if (value instanceof Color) {
                return value;
            }
            if (value instanceof Number) {
                // Color(int) reads only the low 24 bits as RGB, so a number gives an opaque color.
                return new Color(((Number) value).intValue());
            }
            String s = value.toString().trim();
            if (s.startsWith("#") && s.length() == 9) {
                // Eight hex digits are parsed as a long because values such as FF000000 exceed int
                // range; the cast keeps the bits, so "#80FF0000" gives alpha 128 with red 255.
                return new Color((int) Long.parseLong(s.substring(1), 16), true);
            }
            if (s.startsWith("#") || s.startsWith("0x") || s.startsWith("0X")) {
                return Color.decode(s);
            }
            if (s.indexOf(',') >= 0) {
                String[] p = s.split(",");
                // Needs at least three parts, otherwise the index error goes to the catch. Alpha
                // defaults to 255, and a part outside 0 to 255 makes the constructor throw.
                return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                        Integer.parseInt(p[2].trim()), p.length > 3 ? Integer.parseInt(p[3].trim()) : 255);
            }
            // The field lookup is case-sensitive: "red" and "RED" exist on Color, while "Red"
            // fails.
            return (Color) Color.class.getField(s).get(null);
        } catch (Throwable t) {
            if (_useDefaultAsFailure) {
                return _defaultValueAsFailure;
            }
            throw new ConversionException("Can not convert to java.awt.Color:" + value, t);
        }
    }
}
