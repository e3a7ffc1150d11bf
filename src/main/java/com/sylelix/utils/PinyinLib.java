/*
 * Converts Chinese text to pinyin, either in full or as one letter per character, using a
 * properties table loaded once in the static block that maps single characters to their pinyin.
 * Both methods walk the input one UTF-16 unit at a time, drop printable ASCII and a fixed set of
 * spaces and punctuation, and append the looked-up value. Characters with no entry add nothing to
 * the result; each is logged once and recorded in the shared MISS table so it is not logged again.
 */
package com.sylelix.utils;

import com.sylelix.lang.LogFactory;

import java.util.MissingResourceException;
import java.util.Properties;

import org.apache.commons.logging.Log;

/**
 * Pinyin library
 * 
 */
public class PinyinLib {
	/**
	 * Log
	 */
	private static Log LOG = LogFactory.getLog(PinyinLib.class.getName());
	/**
	 * Pinyin
	 */
	protected static Properties LIB;
	/**
	 * Missing Words
	 */
	protected static Properties MISS = new Properties();
	static {
		try {
			// If the resource is missing, LIB stays empty, so both methods return an empty string
			// for any non-empty input.
			LIB = PropertiesUtil.loadProperties(PinyinLib.class.getName());
		} catch (MissingResourceException e) {
			LIB = new Properties();
			LOG.error("Missing pinyin lib file", e);
		}
	}

	/**
	 * 汉字转换为汉语拼音
	 * 
	 * @param words
	 *            汉字
	 * 
	 * @return 汉语拼音
	 */
	public static String wordsToPinyin(String words) {
		if (words == null || words.length() == 0) {
			return words;
		}
		String out = "";
		for (int i = 0; i < words.length(); i++) {
			String w = words.substring(i, i + 1);
			// One-character strings compare by character code, so every character from '!' to '~'
			// (ASCII letters, digits and symbols) is dropped along with the listed spaces and
			// punctuation; e.g. "A中" keeps only the second character.
			if (!(w.compareTo("!") < 0 || w.compareTo("~") > 0) || w.equals(" ") || w.equals("\u3000")
					|| w.equals("\uff08") || w.equals("\uff09") || w.equals("\uff1a") || w.equals("\uff1b")
					|| w.equals("\u3001") || w.equals("\u201c") || w.equals("\u201d") || w.equals("\u3002")
					|| w.equals("\u2015") || w.equals("\uff0c") || w.equals("?") || w.equals("\u00b0")
					|| w.equals("\u001a") || w.equals("\u00a8") || w.equals("\u0014")) {
				continue;
			}
			String py = LIB.getProperty(w, null);
			if (py != null) {
				out += py;
			} else if (!MISS.containsKey(w)) {
				LOG.info("PinyinLib has not word：" + w, null);
				MISS.setProperty(w, w);
			}
		}
		return out;
	}

	/**
	 * 汉语拼音的简称
	 * 
	 * @param words
	 *            汉字
	 * 
	 * @return 汉语拼音的简称
	 */
	public static String wordsToPinyinHead(String words) {
		if (words == null || words.length() == 0) {
			return words;
		}
		String out = "";
		for (int i = 0; i < words.length(); i++) {
			String w = words.substring(i, i + 1);
			if (!(w.compareTo("!") < 0 || w.compareTo("~") > 0) || w.equals(" ") || w.equals("\u3000")
					|| w.equals("\uff08") || w.equals("\uff09") || w.equals("\uff1a") || w.equals("\uff1b")
					|| w.equals("\u3001") || w.equals("\u201c") || w.equals("\u201d") || w.equals("\u3002")
					|| w.equals("\u2015") || w.equals("\uff0c") || w.equals("?") || w.equals("\u00b0")
					|| w.equals("\u001a") || w.equals("\u00a8") || w.equals("\u0014")) {
				continue;
			}
			String py = LIB.getProperty(w, null);
			if (py != null) {
				// Only the first character of each entry is kept; an entry such as "zhong" adds
				// "z".
				out += py.substring(0, 1);
			} else if (!MISS.containsKey(w)) {
				LOG.info("PinyinLib has not word：" + w, null);
				MISS.setProperty(w, w);
			}
		}
		return out;
	}
}
