package com.sylelix.lang;

import java.util.Arrays;

/**
 * Null-safe equality.
 */
public class Equal {
	/**
	 * True when both are null, or o1 equals o2; arrays are compared element by element.
	 */
	public static boolean to(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		}
		if (o1 == null || o2 == null) {
			return false;
		}
		if (o1.getClass().isArray() && o2.getClass().isArray()) {
			return Arrays.deepEquals(new Object[] { o1 }, new Object[] { o2 });
		}
		return o1.equals(o2);
	}
}
