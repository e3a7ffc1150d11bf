package com.sylelix.lang;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Escapes text for HTML, XML and JavaScript. A null text gives "" (unescapeHtml gives null).
 */
public class StringEscaper {

	/**
	 * Turns &amp; &lt; &gt; into entities; with quotes also " and ', so the result may stand
	 * inside a quoted attribute.
	 */
	public static String escapeHtml(String str, boolean quotes) {
		if (str == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append(quotes ? "&quot;" : "\"");
				break;
			case '\'':
				buf.append(quotes ? "&#39;" : "'");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Escapes text for a quoted HTML attribute value.
	 */
	public static String escapeHtmlProperty(String str) {
		return escapeHtml(str, true);
	}

	/**
	 * Turns HTML entities (named and numeric) back into characters.
	 */
	public static String unescapeHtml(String str) {
		return StringEscapeUtils.unescapeHtml(str);
	}

	/**
	 * Escapes the five XML characters, for text and attribute values alike.
	 */
	public static String escapeXml(String str) {
		return escapeHtml(str, true).replaceAll("&#39;", "&apos;");
	}

	/**
	 * Escapes text for a JavaScript string literal; a single quote is escaped only when
	 * singleQuote is set.
	 */
	public static String escapeJavaScript(String str, boolean singleQuote) {
		if (str == null) {
			return "";
		}
		String s = StringEscapeUtils.escapeJava(str);
		if (singleQuote) {
			s = s.replaceAll("'", "\\\\'");
		}
		return s.replace("/", "\\/");
	}
}
