package com.sylelix.utils;

/**
 * Java names made from other names, such as database field names.
 */
public class JavaIdentifier {

	/**
	 * A field name in camel case: "USER_NAME" and "user_name" give "userName", "OrderDate" gives
	 * "orderDate". Characters that may not stand in an identifier split words, and a leading digit
	 * gets a '_' before it.
	 */
	public static String asFieldName(String name) {
		if(name == null) return null;
		StringBuffer sb = new StringBuffer();
		StringBuffer word = new StringBuffer();
		for(int i = 0, len = name.length(); i <= len; i++) {
			char c = i < len ? name.charAt(i) : '_';
			if(c != '_' && c != '$' && Character.isJavaIdentifierPart(c)) {
				word.append(c);
				continue;
			}
			if(word.length() == 0) continue;
			String w = word.toString();
			word.setLength(0);
			if(w.equals(w.toUpperCase())) w = w.toLowerCase();
			if(sb.length() == 0) sb.append(Character.toLowerCase(w.charAt(0)));
			else sb.append(Character.toUpperCase(w.charAt(0)));
			sb.append(w.substring(1));
		}
		if(sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) sb.insert(0, '_');
		return sb.toString();
	}
}
