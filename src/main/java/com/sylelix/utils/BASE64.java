package com.sylelix.utils;

import java.util.Base64;

/**
 * BASE64 encoding and decoding (RFC 2045 alphabet).
 */
public class BASE64 {

	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] decode(String str) {
		return Base64.getMimeDecoder().decode(str);
	}
}
