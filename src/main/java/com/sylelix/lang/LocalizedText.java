/*
 * Stores one text per locale as an array of entries and picks the best match for a requested
 * locale through a fixed fallback order. Locales are compared with Equal.to, so a match must be
 * exact: asking for fr_FR does not find an entry for fr.
 */
package com.sylelix.lang;

import java.io.Serializable;
import java.util.Locale;

public class LocalizedText implements Serializable, Cloneable {

	// Falls back from the given locale to the default, US, English and finally the null locale.
	public String getText(Locale locale) {
		// With locale fr_FR and a default of zh_CN, the order tried is fr_FR, zh_CN, en_US, en,
		// then an entry whose locale is null; null is returned if none match.
		Locale[] locales = new Locale[] {
			locale,
			Locale.getDefault(),
			Locale.US,
			Locale.ENGLISH,
			null,
		};
		for (int j = 0; j < locales.length; j++) {
			int i = indexOf(locales[j]);
			if (i != -1) {
				return entries[i].getText();
			}
		}
		return null;
	}

	public LocalizedTextEntry[] getEntries() {
		return entries;
	}

	public void setEntries(LocalizedTextEntry[] entries) {
		this.entries = entries;
	}

	/**
	 * An entry whose locale is already present replaces the old one, so each locale appears at
	 * most once when entries are added only through put.
	 */
	public void put(LocalizedTextEntry entry) {
		if (entry == null) {
			return;
		}
		int i = indexOf(entry.getLocale());
		if (i == -1) {
			entries = (LocalizedTextEntry[]) ArrayUtil.addElement(entries, entry, LocalizedTextEntry.class);
			return;
		} else {
			entries[i] = entry;
		}
	}

	public void put(String locale, String text) {
		put(new LocalizedTextEntry(locale, text));
	}

	private int indexOf(Locale locale) {
		// entries is null until the first put or setEntries, and counts as having no match.
		if (entries == null) {
			return -1;
		}
		for (int i = 0, len = entries.length; i < len; i++) {
			if (Equal.to(locale, entries[i].getLocale())) {
				return i;
			}
		}
		return -1;
	}

	private LocalizedTextEntry[] entries;

}
