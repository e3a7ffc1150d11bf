/*
 * Builds small Control trees and AddrSpan/AddrControl objects by hand and checks the answers that
 * RoleFilter and AddrControlFilter decide by, plus StringFilter's escaping. The test expects a
 * flag or function flag of 0 to take its value from the nearest ancestor, while 1 and -1 stand on
 * their own. Address spans turn dotted IPv4 text into a long and compare by range.
 */
package com.sylelix.mast.security;

import static org.junit.Assert.*;

import com.sylelix.mast.servlet.StringFilter;

import org.junit.Test;

/**
 * The rules RoleFilter and AddrControlFilter decide by: Control flags and functions inherited
 * from the parent, and address spans.
 */
public class SecurityRulesTest {

	/**
	 * Each node gets its own flag and one Function with its own flag, so inheritance of both can
	 * be checked on a single function name.
	 */
	private static Control control(String resid, int flag, String fname, int fflag) {
		Control c = new Control();
		c.setResid(resid);
		c.setFlag(flag);
		Function f = new Function();
		f.setName(fname);
		f.setFlag(fflag);
		c.addFunction(f);
		return c;
	}

	@Test
	public void controlInheritsFlagsAndFunctionsFromNearestDecidedParent() {
		Control root = control("root", -1, "view", 1);
		Control mid = control("mid", 0, "view", 0);
		Control leaf = control("leaf", 1, "view", -1);
		root.addChild(mid);
		mid.addChild(leaf);
		// Fails although root has no direct child "leaf": the id already sits lower in the tree.
		assertFalse(root.addChild(control("leaf", 1, "x", 1)));
		assertSame(leaf, mid.findControlById("leaf", false));
		assertNull(leaf.findControlById("root", false));
		assertSame(root, leaf.findControlById("root", true));

		assertFalse(mid.enabled(true));
		assertFalse(mid.enabled(false));
		assertTrue(mid.containEnabled());
		assertTrue(mid.granted("view", true));
		// Without inheritance mid's own 0 for "view" is no grant; with it, root's 1 is used.
		assertFalse(mid.granted("view", false));
		assertFalse(leaf.granted("view", true));
		assertFalse(mid.granted("delete", true));

		assertTrue(mid.removeChild("leaf"));
		assertNull(leaf.getParent());
		assertFalse(mid.containEnabled());
	}

	@Test
	public void addressSpans() {
		assertEquals(167772161L, AddrSpan.valueOf("10.0.0.1"));
		for (String bad : new String[] {"10.0.0", "10.0.0.256", "a.b.c.d", "::1"}) {
			try {
				AddrSpan.valueOf(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		AddrSpan span = new AddrSpan();
		span.setStart("10.0.0.9");
		span.setEnd("10.0.0.1");
		try {
			span.validate();
			fail();
		} catch (IllegalArgumentException expected) {
		}
		span.setStart("10.0.0.1");
		span.setEnd("10.0.0.9");
		assertTrue(span.inSpan(AddrSpan.valueOf("10.0.0.9")));
		assertFalse(span.inSpan(AddrSpan.valueOf("10.0.0.10")));
		span.setEffective(false);
		assertFalse(span.inSpan(AddrSpan.valueOf("10.0.0.5")));

		AddrControl ac = new AddrControl();
		ac.addWhiteListItem(span);
		// no effective whitelist span: everything not blacklisted passes
		assertTrue(ac.checkAddress("192.168.0.1"));
		// Text that is not an address is refused rather than let through.
		assertFalse(ac.checkAddress("no address"));
	}

	@Test
	public void stringFilterEscapes() {
		StringFilter f = new StringFilter();
		assertEquals("a&lt;b&gt;&amp;&quot;<br>c<br>d", f.toHtml("a<b>&\"\r\nc\nd", true));
		assertEquals("a\nb", f.toHtml("a\nb", false));
		assertEquals("&quot;x&#39;&#10;", f.toProperty("\"x'\n"));
		assertEquals("", f.toHtml(null, true));
	}
}
