package com.sylelix.mast.servlet;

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
		if (str == null) return "";
		StringBuffer out = new StringBuffer(str.length() + 16);
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\r':
				if (!lineBreak) { out.append(c); break; }
				if (i + 1 < len && str.charAt(i + 1) == '\n') i++;
				out.append("<br>");
				break;
			case '\n':
				if (lineBreak) out.append("<br>"); else out.append(c);
				break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Escapes a value for an attribute in double quotes, line breaks included.
	 */
	public String toProperty(String str) {
		if (str == null) return "";
		StringBuffer out = new StringBuffer(str.length() + 16);
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			case '\r': out.append("&#13;"); break;
			case '\n': out.append("&#10;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
