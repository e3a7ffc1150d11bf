package com.sylelix.mast.servlet;

import com.sylelix.lang.StringEscaper;

/**
 * Escapes text for an HTML page: as element text or as a double-quoted attribute value. A null
 * string gives "".
 */
public class StringFilter {

	/**
	 * Escapes &amp;, &lt;, &gt; and the double quote. With lineBreak set, each line break becomes
	 * &lt;br&gt; so multi-line text keeps its lines.
	 */
	public String toHtml(String str, boolean lineBreak) {
		String s = StringEscaper.escapeHtml(str, false).replace("\"", "&quot;");
		return lineBreak ? s.replaceAll("\r\n|\r|\n", "<br>") : s;
	}

	/**
	 * Escapes a value for an attribute in double quotes, line breaks included.
	 */
	public String toProperty(String str) {
		return StringEscaper.escapeHtmlProperty(str).replace("\r", "&#13;").replace("\n", "&#10;");
	}
}
