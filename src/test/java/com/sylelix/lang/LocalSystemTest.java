/*
 * Runs LocalSystem.main with System.out redirected into a buffer and checks the printed report.
 * The Orcus property block must come first and hold LOCALHOST, and the system property block must
 * follow it. Lookups are checked both with and without a fallback value.
 */
package com.sylelix.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LocalSystemTest {

	@Test
	public void mainPrintsItsProperties() throws Exception {
		// The previous stream is kept so the finally block can restore it even when main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			LocalSystem.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String s = buf.toString();
		assertTrue(s, s.startsWith("-- Orcus Properties --"));
		assertTrue(s, s.contains(LocalSystem.LOCALHOST + "="));
		assertTrue(s, s.indexOf("-- System Properties --") > s.indexOf(LocalSystem.LOCALHOST));
		assertTrue(s, s.contains("java.version="));
		// After main has run, the key "u.m.e" is expected to read "1".
		assertEquals("1", LocalSystem.getProperty("u.m.e"));
		assertEquals("fallback", LocalSystem.getProperty("com.sylelix.test.none", "fallback"));
	}
}
