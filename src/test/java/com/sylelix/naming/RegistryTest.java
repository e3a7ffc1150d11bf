/*
 * Exercises the name registry on a SimpleRegistry: binding, lookup, listing by prefix, rebinding
 * and unbinding. It then checks that RegistryUtil hands out one shared default instance, which can
 * be swapped for another and restored.
 */
package com.sylelix.naming;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class RegistryTest {

	@Test
	public void bindLookupListUnbind() throws Exception {
		SimpleRegistry r = new SimpleRegistry();
		Object a = new Object();
		r.bind("pools/a", a);
		r.bind("pools/a/b", "b");
		r.bind("poolsx", "x");
		r.bind("other", "o");
		assertSame(a, r.lookup("pools/a"));
		assertNull(r.lookup("pools/c"));
		try {
			r.bind("pools/a", "again");
			fail();
		} catch (BindingAlreadExistsException e) {
			assertEquals("pools/a", e.getMessage());
		}
		assertSame(a, r.lookup("pools/a"));
		// The expected result shows the prefix is matched as a plain string, so "poolsx" is listed
		// next to the slash-separated names. The check on "other" that follows shows that a name
		// equal to the prefix is left out.
		String[] names = r.list("pools");
		Arrays.sort(names);
		assertArrayEquals(new String[] { "pools/a", "pools/a/b", "poolsx" }, names);
		assertEquals(0, r.list("other").length);

		r.rebind("pools/a", "new");
		assertEquals("new", r.lookup("pools/a"));
		assertEquals("new", r.unbind("pools/a"));
		assertNull(r.unbind("pools/a"));
		assertNull(r.lookup("pools/a"));
		r.bind("pools/a", a);
	}

	@Test
	public void registryUtilHandsOutTheDefault() throws Exception {
		Registry def = RegistryUtil.getRegistry();
		assertTrue(def instanceof SimpleRegistry);
		assertSame(def, RegistryUtil.getRegistry());
		SimpleRegistry mine = new SimpleRegistry();
		try {
			RegistryUtil.setRegistry(mine);
			assertSame(mine, RegistryUtil.getRegistry());
		} finally {
			// Restores the default so the static registry does not carry this test's instance into
			// other tests.
			RegistryUtil.setRegistry(def);
		}
	}
}
