/*
 * Pairs a Locale with a text string as a serializable bean for LocalizedText.
 */
package com.sylelix.lang;

import com.sylelix.lang.converters.ConvertUtil;

import java.io.Serializable;
import java.util.Locale;

public class LocalizedTextEntry implements Serializable, Cloneable {

	public LocalizedTextEntry() {
	}

	public LocalizedTextEntry(Locale locale, String text) {
		this.locale = locale;
		this.text = text;
	}

	public LocalizedTextEntry(String locale, String text) {
		// The locale string is turned into a Locale by ConvertUtil.
		this.locale = (Locale) ConvertUtil.convert(locale, Locale.class);
		this.text = text;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns a new entry that holds the same locale and text references.
	 */
	public Object clone() {
		return new LocalizedTextEntry(getLocale(), getText());
	}

	private Locale locale;
	private String text;

}
