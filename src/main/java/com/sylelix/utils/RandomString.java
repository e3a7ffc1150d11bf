package com.sylelix.utils;

import java.security.SecureRandom;

/**
 * Random strings of a fixed length drawn from a character set.
 */
public class RandomString {

	/**
	 * The letters a to z.
	 */
	public static final int LOWERCASE = 1;

	private final int _length;
	private final String _chars;
	private final SecureRandom _random = new SecureRandom();

	public RandomString(int length, int type) {
		_length = length;
		StringBuffer sb = new StringBuffer();
		if((type & LOWERCASE) != 0) sb.append("abcdefghijklmnopqrstuvwxyz");
		_chars = sb.toString();
	}

	public String nextString() {
		char[] cs = new char[_length];
		for(int i = 0; i < _length; i++) {
			cs[i] = _chars.charAt(_random.nextInt(_chars.length()));
		}
		return new String(cs);
	}
}
