package com.sylelix.lang;

/**
 * Facts about the primitive types.
 */
public class Primitives {
	/**
	 * The default value of the primitive type so named (for example Integer 0 for "int", Boolean
	 * false for "boolean"); null for any other name.
	 */
	public static Object getDefaultValue(String typeName) {
		if ("boolean".equals(typeName))
			return Boolean.FALSE;
		if ("byte".equals(typeName))
			return new Byte((byte) 0);
		if ("char".equals(typeName))
			return new Character((char) 0);
		if ("short".equals(typeName))
			return new Short((short) 0);
		if ("int".equals(typeName))
			return new Integer(0);
		if ("long".equals(typeName))
			return new Long(0L);
		if ("float".equals(typeName))
			return new Float(0f);
		if ("double".equals(typeName))
			return new Double(0d);
		return null;
	}
}
