package com.sylelix.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Types;

import org.junit.Test;

/** Rules of the lang helpers that the other packages rest on. */
public class LangUtilTest {

	@Test
	public void arrayUtilWalksAndEditsArrays() {
		int[][] a = { { 1, 2, 3 }, { 4, 5, 6 } };
		int[] lens = ArrayUtil.getLengths(a);
		assertArrayEquals(new int[] { 2, 3 }, lens);
		assertEquals(6, ArrayUtil.getSize(lens));
		assertArrayEquals(new int[] { 1, 1 }, ArrayUtil.getIndexes(4, lens));
		assertEquals(new Integer(5), ArrayUtil.getElement(a, new int[] { 1, 1 }));
		assertEquals("[1][1]", ArrayUtil.indexesToString(new int[] { 1, 1 }));
		assertEquals("int[][]", ArrayUtil.getDefineName(int[][].class));
		assertEquals(int.class, ArrayUtil.getBaseComponentType(int[][].class));

		String[] s = (String[]) ArrayUtil.addElement(null, "a", String.class);
		s = (String[]) ArrayUtil.addElements(s, new String[] { "b", "c", "d" }, String.class);
		assertArrayEquals(new String[] { "a", "c" }, ArrayUtil.removeElement(s, new int[] { 1, 3, 9 }, String.class));
		assertArrayEquals(new String[] { "a", "b", "d" }, ArrayUtil.removeElement(s, "c", String.class));
		assertTrue(s == ArrayUtil.removeElement(s, 4, String.class));
		assertFalse(ArrayUtil.swap(s, 0, 4));
		assertTrue(ArrayUtil.swap(s, 0, 3));
		assertEquals(new Integer(3), ArrayUtil.indexOf(s, "a"));
		assertNull(ArrayUtil.indexOf(s, "x"));
	}

	@Test
	public void timeUtilRevisesTimeTexts() {
		assertArrayEquals(new int[] { 3, 2003, 5, 12, 0, 0, 0 }, TimeUtil.parse("2003-5-12"));
		assertArrayEquals(new int[] { 4, 2003, 5, 12, 10, 0, 0 }, TimeUtil.parse("2003051210"));
		assertEquals(9999, TimeUtil.parse("?   ")[1]);
		assertEquals("200305", TimeUtil.format("2003年5月12日", "yyyyMM"));
		assertEquals("2003-01-01", TimeUtil.format("2003", "yyyy-MM-dd"));
		assertEquals("?", TimeUtil.format("?", "yyyyMMdd"));
		assertEquals("", TimeUtil.format("", "yyyy"));
		assertEquals("1小时2分3秒4毫秒", TimeUtil.spanToString(3723004));
		assertEquals("15毫秒", TimeUtil.spanToString(15));
	}

	@Test
	public void escapingAndConstants() {
		assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", StringEscaper.escapeHtml("a <b> & \"c\"", true));
		assertEquals("\"c\"", StringEscaper.escapeHtml("\"c\"", false));
		assertEquals("&apos;x&apos;", StringEscaper.escapeXml("'x'"));
		assertEquals("a<b", StringEscaper.unescapeHtml("a&lt;b"));
		assertEquals("say \\\"hi\\\"\\n", StringEscaper.escapeJavaScript("say \"hi\"\n", false));

		Constants c = new Constants(Types.class);
		assertEquals("INTEGER", c.findKey(new Integer(Types.INTEGER)));
		assertEquals(new Integer(Types.VARCHAR), c.findValue("VARCHAR"));
		assertNull(c.findKey(new Integer(-12345)));
		assertEquals(new Integer(0), Primitives.getDefaultValue("int"));
		assertNull(Primitives.getDefaultValue("java.lang.Integer"));
		assertTrue(Equal.to(new int[] { 1 }, new int[] { 1 }));
		assertFalse(Equal.to(null, "a"));
	}

	@Test
	public void extractFindsTokensAtTheEnd() {
		assertEquals("[]", StringUtil.extract("a[]", "[", "]", true));
	}
}
