package com.sylelix.lang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Formats and parses times.
 */
public class TimeUtil {
	/** The year that stands for "?" (unknown, up to now) in a time text. */
	private static final int UNKNOWN_YEAR = 9999;

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String format(long time, String pattern) {
		return format(new Date(time), pattern);
	}

	/**
	 * The current time in the pattern.
	 */
	public static String format(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * The current time in the pattern.
	 */
	public static String current(String pattern) {
		return format(pattern);
	}

	/**
	 * The current time as yyyy-MM-dd HH:mm:ss.SSS.
	 */
	public static String dateTimeWithMs() {
		return format("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * Rewrites a time text (see parse) in the pattern; parts the text lacks count as the first
	 * month, day and so on. A text whose year is "?" gives "?", a text without any part "".
	 */
	public static String format(String value, String pattern) {
		int[] vs = parse(value);
		if (vs[0] == 0) {
			return "";
		}
		if (vs[1] == UNKNOWN_YEAR) {
			return "?";
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(vs[1], vs[0] >= 2 && vs[2] > 0 ? vs[2] - 1 : 0, vs[0] >= 3 && vs[3] > 0 ? vs[3] : 1,
			vs[4], vs[5], vs[6]);
		return format(c.getTime(), pattern);
	}

	/**
	 * Parses a time text such as "2003-05-12 10:20:30", "2003年5月", "20030512102030" or "?".
	 * Returns {count, year, month, day, hour, minute, second}, where count is the number of parts
	 * found and missing parts are 0; "?" gives year 9999.
	 */
	public static int[] parse(String value) {
		int[] vs = new int[7];
		if (value == null) {
			return vs;
		}
		String s = value.trim();
		if (s.startsWith("?")) {
			vs[0] = 1;
			vs[1] = UNKNOWN_YEAR;
			return vs;
		}
		List parts = new ArrayList();
		int i = 0;
		boolean compact = s.length() > 4;
		for (int k = 0; k < s.length(); k++) {
			if (!Character.isDigit(s.charAt(k))) {
				compact = false;
			}
		}
		while (i < s.length() && parts.size() < 6) {
			if (!Character.isDigit(s.charAt(i))) {
				i++;
				continue;
			}
			int j = i;
			int max = compact ? (parts.isEmpty() ? 4 : 2) : Integer.MAX_VALUE;
			while (j < s.length() && Character.isDigit(s.charAt(j)) && j - i < max) {
				j++;
			}
			parts.add(s.substring(i, j));
			i = j;
		}
		for (int k = 0; k < parts.size(); k++) {
			vs[k + 1] = Integer.parseInt((String) parts.get(k));
		}
		vs[0] = parts.size();
		return vs;
	}

	/**
	 * A time span in words, e.g. "1小时2分3秒4毫秒"; leading zero units are left out.
	 */
	public static String spanToString(long span) {
		long ms = span % 1000;
		long s = span / 1000 % 60;
		long m = span / 60000 % 60;
		long h = span / 3600000 % 24;
		long d = span / 86400000;
		StringBuffer buf = new StringBuffer();
		if (d > 0)
			buf.append(d).append("天");
		if (buf.length() > 0 || h > 0)
			buf.append(h).append("小时");
		if (buf.length() > 0 || m > 0)
			buf.append(m).append("分");
		if (buf.length() > 0 || s > 0)
			buf.append(s).append("秒");
		buf.append(ms).append("毫秒");
		return buf.toString();
	}
}
