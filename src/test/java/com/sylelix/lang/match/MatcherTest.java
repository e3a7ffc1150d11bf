/*
 * Checks three Matcher kinds. SimpleMatcher tests for a case-sensitive substring, and RegexMatcher
 * requires the whole input to match. ConventionMatcher takes wildcard patterns with "|"
 * alternatives, "!" negation and backslash escapes. null input fails except for a SimpleMatcher
 * built with null.
 */
package com.sylelix.lang.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MatcherTest {

	@Test
	public void simpleMatcherTestsSubstring() {
		Matcher m = new SimpleMatcher("lang");
		assertTrue(m.match("com.sylelix.lang.Print"));
		assertFalse(m.match("com.sylelix.LANG"));
		assertFalse(m.match(null));
		// When both pattern and input are null, that counts as a match.
		assertTrue(new SimpleMatcher(null).match(null));
	}

	@Test
	public void regexMatcherMatchesWholeInput() {
		Matcher m = new RegexMatcher("[a-z]+\\d{2}");
		assertTrue(m.match("abc12"));
		// A third digit breaks the match on the whole input.
		assertFalse(m.match("abc123"));
		assertEquals("[a-z]+\\d{2}", m.getPattern());
		assertFalse(m.match(null));
	}

	@Test
	public void conventionMatcherWildcardsAndNegation() {
		ConventionMatcher m = new ConventionMatcher("*.doc|*.XLS");
		assertTrue(m.match("report.doc"));
		// Case is ignored, so "*.XLS" takes "sheet.xls".
		assertTrue(m.match("sheet.xls"));
		assertFalse(m.match("report.docx"));

		m.setPattern("file?.txt");
		assertTrue(m.match("file1.txt"));
		// "?" stands for exactly one character, so two digits fail.
		assertFalse(m.match("file12.txt"));

		m.setPattern("!*.tmp");
		assertTrue(m.match("a.txt"));
		assertFalse(m.match("a.tmp"));

		// a single plain word matches anywhere in the input
		m.setPattern("sd");
		assertTrue(m.match("xxsdyy"));

		// escaped wildcard stands for itself
		m.setPattern("a\\*b");
		assertTrue(m.match("a*b"));
		assertFalse(m.match("axxb"));
	}

	@Test
	public void conventionMatcherMainShowsOne() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ConventionMatcher.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// main is expected to print nothing but "false".
		assertEquals("false", buf.toString().trim());
	}
}
