/*
 * Checks the value handlers that turn property values into text and back. The array handlers split
 * text into tokens, keep only the tokens that convert and join values with ", ". The resource and
 * bean handlers only encode; decoding a resource fails.
 */
package com.sylelix.facet;

import static org.junit.Assert.*;

import com.sylelix.io.ClassPathResource;
import com.sylelix.io.FileResource;

import org.junit.Test;

public class ValueHandlersTest {

	@Test
	public void arrayHandlersKeepTheTokensThatConvertAndWriteThemBack() {
		IntegerArrayValueHandler ints = new IntegerArrayValueHandler(true);
		// Commas, the full-width comma and semicolons all separate tokens, and blanks are trimmed;
		// "x" fails to convert and is dropped, leaving 1, 3 and 4.
		assertArrayEquals(new int[] {1, 3, 4}, (int[]) ints.decode(" 1, x，3; 4 "));
		assertEquals("1, 3, 4", ints.encode(new int[] {1, 3, 4}));
		// Blank text, or text where no token converts, decodes to null rather than to an empty
		// array.
		assertNull(ints.decode("  "));
		assertNull(ints.decode("x, y"));
		// With false the handler produces boxed Integer[] instead of int[].
		assertArrayEquals(new Integer[] {7}, (Integer[]) new IntegerArrayValueHandler(false).decode("7"));

		BooleanArrayValueHandler bools = new BooleanArrayValueHandler(true);
		// The full-width semicolon also separates tokens.
		boolean[] decoded = (boolean[]) bools.decode("true；false");
		assertTrue(decoded[0]);
		assertFalse(decoded[1]);
		assertEquals("true, false", bools.encode(decoded));
		// null encodes to an empty string, not to "null".
		assertEquals("", bools.encode(null));
	}

	@Test
	public void beanAndResourceHandlersOnlyEncode() {
		assertEquals("classpath:a/b.xml", new ResourceValueHandler().encode(new ClassPathResource("a/b.xml")));
		assertTrue(new ResourceValueHandler().encode(new FileResource("x.txt")).startsWith("file:"));
		assertTrue(new BeanValueHandler().encode(new ControlInfo()).startsWith("com.sylelix.facet.ControlInfo  {"));
		assertEquals("", new BeanValueHandler().encode(null));
		try {
			// Decoding throws a RuntimeException with this fixed message.
			new ResourceValueHandler().decode("classpath:a");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Not supported method", e.getMessage());
		}
	}
}
