/*
 * Supplies a message for a key and locale. LocalizedMessageUtil reads a null return as "not found
 * here" and asks the next source.
 */
package com.sylelix.lang;

import java.util.Locale;

public interface LocalizedMessages {
	
	String getLocalizedMessage(String key, Locale locale);

}
