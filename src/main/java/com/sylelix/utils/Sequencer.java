package com.sylelix.utils;

/**
 * Unique, increasing sequence numbers for ids and file names.
 */
public class Sequencer {

	private static long _last = 0;

	/**
	 * A number built from the current time in microsecond steps; never the same twice in this
	 * JVM, and larger than any given before.
	 */
	public static synchronized long numberSequence() {
		long n = System.currentTimeMillis() * 1000;
		if(n <= _last) {
			n = _last + 1;
		}
		_last = n;
		return n;
	}

	/**
	 * A global id: the host address as 8 hex digits followed by numberSequence() in hex.
	 */
	public static String timeSequence(String ip) {
		StringBuffer sb = new StringBuffer();
		String[] parts = ip.split("\\.");
		for(int i = 0; i < parts.length; i++) {
			String h = Integer.toHexString(Integer.parseInt(parts[i]) & 0xff);
			if(h.length() < 2) sb.append('0');
			sb.append(h);
		}
		return sb.append(Long.toHexString(numberSequence())).toString().toUpperCase();
	}
}
