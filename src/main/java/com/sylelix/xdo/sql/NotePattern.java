/*
 * Flags an appendix note in the output properties when the input text contains either marker word;
 * otherwise the output is left untouched.
 */
package com.sylelix.xdo.sql;

import java.util.Properties;

public class NotePattern implements Pattern {
	public void parse(String input, Properties output) {
		if (input == null || input.length() == 0 || output == null) {
			return;
		}

		// Marks the property as carrying an appendix note
		if (input.indexOf("备注") >= 0 || input.indexOf("附加说明") >= 0) {
			output.setProperty(SQLEntityProperty.APPENDIX_NOTE, Boolean.TRUE.toString());
		}
	}
}
