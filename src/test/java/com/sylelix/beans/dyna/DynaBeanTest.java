/*
 * Builds a dynamic class with a String and an int property. It checks that its beans read and
 * write values, clone, copy into a plain bean and reject unknown names.
 */
package com.sylelix.beans.dyna;

import static org.junit.Assert.*;

import com.sylelix.beans.Copy;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.TypeUtil;

import org.junit.Test;

public class DynaBeanTest {

	public static class Target {
		private String title;
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
	}

	@Test
	public void dynaBeanHoldsDynamicProperties() throws Exception {
		DynaClass dc = new GenericDynaClass("app.Book", new DynaProperty[] {
				new DynaProperty("title", "app.Book", TypeUtil.getType("java.lang.String")),
				new DynaProperty("pages", "app.Book", TypeUtil.getType("int"))});
		assertTrue(dc.type().isDynamic());
		// The type name drops the "app." prefix of the declared name.
		assertEquals("Book", dc.type().getName());
		assertEquals(2, dc.count());
		DynaBean b = dc.createDynaBean();
		assertTrue(b.has("title"));
		assertFalse(b.has("author"));
		assertNull(b.get("title"));
		b.set("title", "Dune");
		// Writing through the class's Property and reading through the bean see the same value.
		dc.get("pages").write(b, Integer.valueOf(412));
		assertEquals(Integer.valueOf(412), b.get("pages"));
		assertSame(dc, b.introspect());
		assertTrue(TypeUtil.instanceOf(b, dc.type()));

		DynaBean copy = b.cloneBean();
		// The clone has its own values: changing its title leaves the original at "Dune".
		copy.set("title", "Emma");
		assertEquals("Dune", b.get("title"));

		// a DynaBean copies into a plain bean through its self-description
		Target t = new Target();
		Copy.to(b, t);
		assertEquals("Dune", t.getTitle());

		try {
			b.set("author", "x");
			fail();
		} catch (DynaPropertyNotFoundException e) {
		}
		// Setting an unknown name on the bean throws, but looking that name up on the class
		// returns null instead.
		Property p = dc.get("author");
		assertNull(p);
		assertTrue(dc.newInstance() instanceof DynaBean);
		// the bean class named by the type is the one the beans have
		assertEquals(b.getClass().getName(), dc.type().getDynamicBeanClassName());
	}
}
