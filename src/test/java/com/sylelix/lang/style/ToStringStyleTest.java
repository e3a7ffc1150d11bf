/*
 * Checks each ToStringStyle implementation by rendering a self-referencing bean, nested arrays, a
 * map, lists and plain values under a root name, then matching the output text. person() builds a
 * bean whose friend is itself, so a style must print a back-reference instead of recursing without
 * end. map() uses a LinkedHashMap, so entry 0 is always the single "k" entry. The last test swaps
 * Print's static OUT stream by reflection and puts the old one back in a finally block.
 */
package com.sylelix.lang.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylelix.lang.Print;
import com.sylelix.lang.endec.xml.Person;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ToStringStyleTest {

	static Person person() {
		Person p = new Person();
		p.setName("Han");
		p.setAge(30);
		p.setScores(new double[] { 1.5 });
		p.setFriend(p);
		return p;
	}

	static Map map() {
		Map m = new LinkedHashMap();
		m.put("k", new Integer(1));
		return m;
	}

	@Test
	public void flatStyle() {
		ToStringStyle s = new FlatToStringStyle();
		String bean = s.style("p", person());
		assertTrue(bean, bean.contains("p.name = Han; "));
		assertTrue(bean, bean.contains("p.age = 30; "));
		assertTrue(bean, bean.contains("p.scores[0] = 1.5; "));
		// The friend is the bean itself, so the style prints a reference to the root name "p"
		// instead of walking it again.
		assertTrue(bean, bean.contains("p.friend = $[p]; "));
		// note is never set, so the null property is shown with a marker rather than skipped.
		assertTrue(bean, bean.contains("p.note = ${null}; "));
		assertEquals("a[0][0] = x; a[0][1] = y; ", s.style("a", new String[][] { { "x", "y" } }));
		assertEquals("m(0).key = k; m(0).value = 1; ", s.style("m", map()));
		assertEquals("c(0) = 1; c(1) = 2; ", s.style("c", new ArrayList(Arrays.asList(new Object[] { "1", "2" }))));
		// An empty collection yields only a marker, while a null root value (below) yields null
		// itself.
		assertEquals("${empty}", s.style("e", new ArrayList()));
		assertEquals("7", s.style("n", new Integer(7)));
		assertNull(s.style("n", null));
	}

	public static class Broken {
		public String getValue() { throw new IllegalStateException("broken"); }
	}

	@Test
	public void failingGetterShowsItsError() {
		String s = new FlatToStringStyle().style("b", new Broken());
		// A getter that throws does not stop the styling; that property shows its error in place
		// of a value.
		assertTrue(s, s.contains("b.value = $[error:"));
	}

	@Test
	public void gridAndTableStyles() {
		ToStringStyle[] styles = { new GridToStringStyle(), new TableToStringStyle() };
		for (int i = 0; i < styles.length; i++) {
			String bean = styles[i].style("p", person());
			assertTrue(bean, bean.contains("p.name"));
			assertTrue(bean, bean.contains("Han"));
			// Grid and table styles also print each value's type name, so only substrings are
			// matched, not the layout.
			assertTrue(bean, bean.contains("java.lang.String"));
			String array = styles[i].style("a", new int[] { 4, 5 });
			assertTrue(array, array.contains("a[1]") && array.contains("5"));
			String m = styles[i].style("m", map());
			assertTrue(m, m.contains("m(0).value") && m.contains("java.lang.Integer"));
			String c = styles[i].style("c", new ArrayList(Arrays.asList(new Object[] { "x" })));
			assertTrue(c, c.contains("c(0)"));
		}
	}

	@Test
	public void simpleStyle() {
		ToStringStyle s = new SimpleToStringStyle();
		assertEquals("12", s.style("n", new Integer(12)));
		Person p = person();
		assertTrue(s.style("p", p).startsWith(Person.class.getName() + "@"));
	}

	@Test
	public void printPrintsWithTableStyle() throws Exception {
		// OUT is a private static field of Print, so it is replaced by reflection to catch the
		// printed text in buf.
		Field f = Print.class.getDeclaredField("OUT");
		f.setAccessible(true);
		PrintStream old = (PrintStream) f.get(null);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		f.set(null, new PrintStream(buf, true, "UTF-8"));
		try {
			Print.out(42);
			Print.out("text");
			Print.out(map());
		} finally {
			// Restored in finally so a failing Print call cannot leave later code writing into
			// buf.
			f.set(null, old);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.startsWith("42"));
		assertTrue(s, s.contains("text"));
		// The key shows that Print.out styles its argument under the root name "obj".
		assertTrue(s, s.contains("obj(0).key"));
	}
}
