/*
 * Supplies Options decoded once from the given string, or a new empty Options when the string is
 * null or empty.
 */
package com.sylelix.lang;

/**
 * Runtime OptionsGenerator
 */

public class RuntimeOptionsGenerator implements OptionsGenerator {
	private Options _options;
	
	public RuntimeOptionsGenerator(String str) {
		if (str != null && str.length() != 0) {
			_options = Options.decode(str);
		} else {
			_options = new Options();
		}
	}
	
	public Options toOptions() {
		return _options;
	}
}
