/*
 * Exercises Options, an ordered list of label and value pairs, through put, lookup by label or
 * value, move, modify, remove and its "label=value;" text form, then decoding that text back.
 * LocalizedText is checked for replacing entries by locale and for still yielding a text when the
 * asked locale has no entry of its own.
 */
package com.sylelix.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void editsAndEncodesOptions() {
		Options o = new Options();
		o.put("one", "1");
		o.put("two", "2");
		o.put("three", "3");
		// Putting an existing label replaces its value in place, so "one" keeps its first
		// position.
		o.put("one", "01");
		assertArrayEquals(new String[] { "one", "two", "three" }, o.labels());
		assertEquals("01", o.valueOf("one"));
		assertEquals("two", o.lableOf("2"));

		// With true, "3" ends up ahead of "2", as the value order checked next shows.
		o.moveItemByValue("3", true);
		assertArrayEquals(new String[] { "01", "3", "2" }, o.values());
		// The item whose value is "3" gets the new label, which is why the text then reads
		// "drei=3".
		o.modifyItemByValue("3", "drei");
		o.removeItemByValue("01");
		assertEquals("drei=3;two=2;", o.toString());

		// A bare "same;" uses one word as both label and value, and in "a\=b = c" the escaped
		// equals sign stays in the label while the blanks around the separator are dropped.
		Options d = Options.decode(o.toString() + "same;a\\=b = c");
		assertArrayEquals(new String[] { "drei", "two", "same", "a=b" }, d.labels());
		assertArrayEquals(new String[] { "3", "2", "same", "c" }, d.values());
		assertNull(d.valueOf("missing"));
	}

	@Test
	public void localizedTextFallsBack() {
		LocalizedText t = new LocalizedText();
		t.put(new LocalizedTextEntry(Locale.CHINA, "你好"));
		t.put(new LocalizedTextEntry(Locale.ENGLISH, "hello"));
		// A second entry for the same locale replaces the first, leaving two entries.
		t.put(new LocalizedTextEntry(Locale.CHINA, "您好"));
		assertEquals(2, t.getEntries().length);
		assertEquals("您好", t.getText(Locale.CHINA));
		Locale old = Locale.getDefault();
		// The default locale is switched to one with no entry and restored in finally so later
		// tests see the original.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("hello", t.getText(Locale.FRANCE));
		} finally {
			Locale.setDefault(old);
		}
		assertNull(new LocalizedText().getText(Locale.CHINA));
	}
}
