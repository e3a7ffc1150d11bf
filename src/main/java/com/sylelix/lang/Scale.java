/*
 * Holds three integers, minimum, maximum and extent, and converts them to and from text such as
 * min=1;max=10;extent=5, the form that toString writes and decode reads.
 */
package com.sylelix.lang;

import java.io.Serializable;

/**
 * 刻度比例
 */
public class Scale implements Serializable {
    private int minimum;
    private int maximum;
    private int extent; // 可显示

    /**
     * Constructor
     */
    public Scale() {
        // Do nothing
    }

    /**
     * Copy constructor
     *
     * @param src
     */
    public Scale(Scale src) {
		// A null source leaves all three fields at zero.
		if (src == null) {
			return;
		}
		
		setMinimum(src.getMinimum());
		setMaximum(src.getMaximum());
		setExtent(src.getExtent());
    }

    public int getExtent() {
        return extent;
    }

    public void setExtent(int extent) {
        this.extent = extent;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    @Override
    public String toString() {
		return new StringBuffer("min=").append(getMinimum()).append(";")
				.append("max=").append(getMaximum()).append(";")
				.append("extent=").append(getExtent()).toString();
    }

    /**
     * 解码成实例
     *
     * @param str 字符串
     * @return 实例
     */
    public static Scale decode(String str) {
		Assert.notNull(str, "str");
		
		if (str.length() == 0) {
			return new Scale();
		}
		
		String[] ss = StringUtil.split(str, ";");
		
		int len = ss.length;
		Scale scale = new Scale();
		
		// Each piece is trimmed and matched by prefix. Unknown pieces are skipped, absent keys
		// stay zero, and a later duplicate key overwrites an earlier one. A value that is not an
		// integer makes Integer.parseInt throw NumberFormatException.
		for (int i = 0; i < len; i++) {
			String s = ss[i].trim();
			
			if (StringUtil.startsWithIgnoreCase(s, "min=")) {
				// The offsets 4 and 7 are the lengths of the min= and max= prefixes and of the
				// extent= prefix.
				scale.setMinimum(Integer.parseInt(s.substring(4).trim()));
			} else if (StringUtil.startsWithIgnoreCase(s, "max=")) {
				scale.setMaximum(Integer.parseInt(s.substring(4).trim()));
			} else if (StringUtil.startsWithIgnoreCase(s, "extent=")) {
				scale.setExtent(Integer.parseInt(s.substring(7).trim()));
			}
		}
		
		return scale;
	}
}
