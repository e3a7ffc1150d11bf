package com.sylelix.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties of the unified type names (see {@link UnifiedAndJava} and
 * {@link UnifiedAndSqlMappingBean}): which types take a length, which take a precision and
 * scale, and the display size a type gets by default. Names are matched exactly; an unknown or
 * null name takes neither length nor precision and has default size 0.
 */
public class UnifiedTypes {

	private static Map SIZES = new HashMap();
	static {
		SIZES.put("BOOLEAN", new Integer(1));
		SIZES.put("BYTE", new Integer(4));
		SIZES.put("FIXED_BYTES", new Integer(1));
		SIZES.put("VAR_BYTES", new Integer(255));
		SIZES.put("LONG_BYTES", new Integer(0));
		SIZES.put("SHORT", new Integer(6));
		SIZES.put("INT", new Integer(11));
		SIZES.put("LONG", new Integer(20));
		SIZES.put("FLOAT", new Integer(15));
		SIZES.put("DOUBLE", new Integer(24));
		SIZES.put("BIGDECIMAL", new Integer(38));
		SIZES.put("FIXED_CHARS", new Integer(1));
		SIZES.put("VAR_CHARS", new Integer(255));
		SIZES.put("LONG_CHARS", new Integer(0));
		SIZES.put("DATE", new Integer(10));
		SIZES.put("TIME", new Integer(8));
		SIZES.put("TIMESTAMP", new Integer(19));
		SIZES.put("BLOB", new Integer(0));
		SIZES.put("CLOB", new Integer(0));
	}

	/**
	 * True for the types declared with a length, as in VARCHAR(n): the fixed and variable
	 * character and byte types.
	 */
	public static boolean sizeEditable(String unifiedType) {
		return "FIXED_CHARS".equals(unifiedType) || "VAR_CHARS".equals(unifiedType)
			|| "FIXED_BYTES".equals(unifiedType) || "VAR_BYTES".equals(unifiedType);
	}

	/**
	 * True for the types declared with precision and scale, as in NUMERIC(p,s): BIGDECIMAL.
	 */
	public static boolean precisionEditable(String unifiedType) {
		return "BIGDECIMAL".equals(unifiedType);
	}

	/**
	 * Display size used for a column of the type when none is given.
	 */
	public static int defaultSize(String unifiedType) {
		Integer size = unifiedType == null ? null : (Integer) SIZES.get(unifiedType);
		return size == null ? 0 : size.intValue();
	}
}
