/*
 * Checks ConvertUtil, which turns text into a value of a target class and a value back into text,
 * across numbers, booleans, characters, dates, arrays, locales, URLs, files, classes, colors, mail
 * addresses, Options and Scale. It also pins down the default rules: primitives read null as their
 * zero value, wrappers as null, and a failed parse throws ConversionException unless the converter
 * was built with a fallback. Many checks write a value as text and read it back to show both
 * directions agree.
 */
package com.sylelix.lang.converters;

import static org.junit.Assert.*;

import com.sylelix.lang.Options;
import com.sylelix.lang.Scale;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.NewsAddress;

import org.junit.Test;

public class ConvertUtilTest {

	/**
	 * Returns either the converted value or the ConversionException, so a test can assert a
	 * failure with one instanceof check; other exception types still propagate.
	 */
	private static Object fails(String value, Class type) {
		try {
			return ConvertUtil.convert(value, type);
		} catch (ConversionException e) {
			return e;
		}
	}

	@Test
	public void numbersBooleansCharacters() {
		// Blanks around the number are trimmed before parsing, so " 42 " gives 42.
		assertEquals(Integer.valueOf(42), ConvertUtil.convert(" 42 ", int.class));
		assertEquals(Long.valueOf(-7), ConvertUtil.convert("-7", Long.class));
		assertEquals(Short.valueOf((short) 3), ConvertUtil.convert("3", short.class));
		assertEquals(Byte.valueOf((byte) 8), ConvertUtil.convert("8", Byte.class));
		assertEquals(Double.valueOf(1.5), ConvertUtil.convert("1.5", double.class));
		assertEquals(Float.valueOf(2.25f), ConvertUtil.convert("2.25", Float.class));
		// BigDecimal equality counts scale, so the trailing zero in "12.340" must survive
		// conversion.
		assertEquals(new BigDecimal("12.340"), ConvertUtil.convert("12.340", BigDecimal.class));
		assertEquals(new BigInteger("123456789012345678901"),
				ConvertUtil.convert("123456789012345678901", BigInteger.class));
		// Booleans accept more than "true" and "false": "Yes" and "1" read true, "off" reads
		// false.
		assertEquals(Boolean.TRUE, ConvertUtil.convert("Yes", boolean.class));
		assertEquals(Boolean.TRUE, ConvertUtil.convert("1", Boolean.class));
		assertEquals(Boolean.FALSE, ConvertUtil.convert("off", Boolean.class));
		assertEquals(Character.valueOf('x'), ConvertUtil.convert("x", char.class));
		// The one-argument form goes the other way and writes a value as text.
		assertEquals("12.5", ConvertUtil.convert(Double.valueOf(12.5)));
		assertEquals("true", ConvertUtil.convert(Boolean.TRUE));
		assertEquals("x", ConvertUtil.convert(Character.valueOf('x')));
		// StringBuffer has no value equality, so contents are compared through toString.
		assertEquals(new StringBuffer("ab").toString(), ConvertUtil.convert("ab", StringBuffer.class).toString());
	}

	@Test
	public void fractionIsTrue() {
		// A non-text input converts too; the fraction 0.5 reads as true.
		assertEquals(Boolean.TRUE, new BooleanConverter().convert(Boolean.class, Double.valueOf(0.5)));
	}

	@Test
	public void defaultsForNullInputAndFailure() {
		// primitives give their zero value for null input, wrappers give null
		assertEquals(Integer.valueOf(0), ConvertUtil.convert((String) null, int.class));
		assertEquals(Boolean.FALSE, ConvertUtil.convert((String) null, boolean.class));
		assertEquals(Character.valueOf('\0'), ConvertUtil.convert((String) null, char.class));
		assertNull(ConvertUtil.convert((String) null, Integer.class));
		assertNull(ConvertUtil.convert((String) null, Date.class));
		assertNull(ConvertUtil.convert((String[]) null, int[].class));
		assertNull(ConvertUtil.convert((Object) null));
		// Boolean is registered without a default, so null input is an error
		assertTrue(fails(null, Boolean.class) instanceof NullInputException);
		// a failure has no default unless one is given
		assertTrue(fails("abc", int.class) instanceof ConversionException);
		// "maybe" is no known boolean word, so conversion fails.
		assertTrue(fails("maybe", Boolean.class) instanceof ConversionException);
		// An empty string has no character to take, so Character conversion fails.
		assertTrue(fails("", Character.class) instanceof ConversionException);
		// Month 13 and day 45 are rejected rather than rolled over into a later date.
		assertTrue(fails("2020-13-45", Date.class) instanceof ConversionException);
		// Converting to Object fails instead of passing the text through.
		assertTrue(fails("x", Object.class) instanceof ConversionException);
		// The two-argument IntegerConverter takes the null-input default first and the failure
		// default second: here "abc" yields the failure default -1, and on the next line null
		// yields 5.
		assertEquals(Integer.valueOf(-1), new IntegerConverter(null, Integer.valueOf(-1)).convert(Integer.class, "abc"));
		assertEquals(Integer.valueOf(5), new IntegerConverter(Integer.valueOf(5), null).convert(Integer.class, null));
		try {
			// With neither default given, null input throws NullInputException.
			new IntegerConverter().convert(Integer.class, null);
			fail();
		} catch (NullInputException e) {
		}
		try {
			// An array source needs an array target, so a scalar target such as Integer is
			// refused.
			ConvertUtil.convert(new String[] {"1"}, Integer.class);
			fail("not an array type");
		} catch (ConversionException e) {
		}
	}

	@Test
	public void datesTimesCalendars() {
		// Fields are read back through a Calendar in the default zone, so the check does not
		// depend on the machine's offset.
		Date d = (Date) ConvertUtil.convert("2020-01-02 03:04:05", Date.class);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		assertEquals(2020, c.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
		assertEquals(2, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(3, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, c.get(Calendar.SECOND));
		// Slashes are accepted as date separators as well and give the same instant.
		assertEquals(d, ConvertUtil.convert("2020/01/02 03:04:05", Date.class));
		assertEquals(java.sql.Date.valueOf("2020-01-02"), ConvertUtil.convert("2020-01-02", java.sql.Date.class));
		assertEquals(java.sql.Time.valueOf("03:04:05"), ConvertUtil.convert("03:04:05", java.sql.Time.class));
		assertEquals(java.sql.Timestamp.valueOf("2020-01-02 03:04:05.5"),
				ConvertUtil.convert("2020-01-02 03:04:05.5", java.sql.Timestamp.class));
		// A Timestamp also reads text with no fractional seconds.
		assertEquals(new java.sql.Timestamp(d.getTime()), ConvertUtil.convert("2020-01-02 03:04:05", java.sql.Timestamp.class));
		GregorianCalendar g = (GregorianCalendar) ConvertUtil.convert("2020-01-02 03:04:05", GregorianCalendar.class);
		assertEquals(d, g.getTime());
		// dates, times and calendars are written so that they read back equal
		Date withMillis = new Date(d.getTime() + 123);
		// The 123 added milliseconds survive the text round trip, so the written form must carry
		// milliseconds.
		assertEquals(withMillis, ConvertUtil.convert(ConvertUtil.convert(withMillis), Date.class));
		assertEquals(d, ConvertUtil.convert(ConvertUtil.convert(d), Date.class));
		assertEquals(d, ((Calendar) ConvertUtil.convert(ConvertUtil.convert(g), GregorianCalendar.class)).getTime());
		java.sql.Time t = java.sql.Time.valueOf("23:59:58");
		assertEquals(t, ConvertUtil.convert(ConvertUtil.convert(t), java.sql.Time.class));
	}

	@Test
	public void arrays() {
		// Each element is converted on its own, with the blank in " 2" trimmed.
		assertTrue(Arrays.equals(new int[] {1, 2, 3},
				(int[]) ConvertUtil.convert(new String[] {"1", " 2", "3"}, int[].class)));
		assertArrayEquals(new Boolean[] {Boolean.TRUE, Boolean.FALSE},
				(Boolean[]) ConvertUtil.convert(new String[] {"true", "no"}, Boolean[].class));
		// A single string in braces is split at its commas, and blanks around items are dropped,
		// giving "a" and "b".
		assertArrayEquals(new String[] {"a", "b"}, (String[]) ConvertUtil.convert("{a, b}", String[].class));
		// An empty string gives an empty array, not null.
		assertEquals(0, ((long[]) ConvertUtil.convert("", long[].class)).length);
		// An Object[] written as text becomes a String[] of the same length, with null elements
		// kept as null.
		assertArrayEquals(new String[] {"1", "true", null},
				ConvertUtil.convert(new Object[] {Integer.valueOf(1), Boolean.TRUE, null}));
		try {
			// One element that fails to parse fails the whole array.
			ConvertUtil.convert(new String[] {"1", "x"}, int[].class);
			fail();
		} catch (ConversionException e) {
		}
		// The two-dimensional int array type gets the very same converter instance as the
		// one-dimensional one.
		assertSame(ConvertUtil.lookup(int[].class), ConvertUtil.lookup(int[][].class));
	}

	@Test
	public void localeUrlFileClass() throws Exception {
		assertEquals(Locale.CHINA, ConvertUtil.convert("zh_CN", Locale.class));
		// A hyphen separates language and country as well as an underscore does.
		assertEquals(Locale.US, ConvertUtil.convert("en-US", Locale.class));
		assertEquals(Locale.CHINA, ConvertUtil.convert(ConvertUtil.convert(Locale.CHINA), Locale.class));
		URL url = (URL) ConvertUtil.convert("http://127.0.0.1:8080/a?b=c", URL.class);
		assertEquals(8080, url.getPort());
		// A URL is written back as its full external form.
		assertEquals("http://127.0.0.1:8080/a?b=c", ConvertUtil.convert(url));
		// Text without a protocol does not parse as a URL.
		assertTrue(fails("no protocol", URL.class) instanceof ConversionException);
		File f = new File(System.getProperty("java.io.tmpdir"), "x.txt");
		assertEquals(f, ConvertUtil.convert(f.getPath(), File.class));
		assertEquals(f.getPath(), ConvertUtil.convert(f));
		// Class conversion loads by fully qualified name and writes the class back as that name.
		assertEquals(String.class, ConvertUtil.convert("java.lang.String", Class.class));
		assertEquals("java.lang.String", ConvertUtil.convert(String.class));
		assertTrue(fails("no.such.Clazz", Class.class) instanceof ConversionException);
		// Lookup by class name returns null for an unknown class instead of throwing.
		assertNotNull(ConvertUtil.lookup("java.lang.Integer"));
		assertNull(ConvertUtil.lookup("no.such.Clazz"));
	}

	@Test
	public void colors() {
		// Colors read as "#RRGGBB" hex, as "r, g, b" decimals, or as a name.
		assertEquals(Color.RED, ConvertUtil.convert("#FF0000", Color.class));
		assertEquals(Color.GREEN, ConvertUtil.convert("0, 255, 0", Color.class));
		assertEquals(Color.BLUE, ConvertUtil.convert("blue", Color.class));
		// An opaque color is written as six hex digits with no alpha.
		assertEquals("#FF0000", ConvertUtil.convert(Color.RED));
		Color translucent = new Color(10, 20, 30, 40);
		assertEquals(translucent, ConvertUtil.convert(ConvertUtil.convert(translucent), Color.class));
		// With eight digits the alpha comes first: 28 hex is 40, and 0A, 14 and 1E give 10, 20 and
		// 30.
		assertEquals(translucent, ConvertUtil.convert("#280A141E", Color.class));
		assertTrue(fails("nocolor", Color.class) instanceof ConversionException);
	}

	@Test
	public void mailAddresses() {
		// The personal name and the address are split out of the "Name <address>" form.
		InternetAddress a = (InternetAddress) ConvertUtil.convert("Foo Bar <foo@example.com>", InternetAddress.class);
		assertEquals("foo@example.com", a.getAddress());
		assertEquals("Foo Bar", a.getPersonal());
		assertEquals(a, ConvertUtil.convert(ConvertUtil.convert(a), InternetAddress.class));
		// A comma-separated list gives one InternetAddress per entry.
		InternetAddress[] as = (InternetAddress[]) ConvertUtil.convert("a@x.org, b@y.org", InternetAddress[].class);
		assertEquals("b@y.org", as[1].getAddress());
		// Two at-signs make the address fail to parse.
		assertTrue(fails("a@b@c", InternetAddress.class) instanceof ConversionException);
		NewsAddress n = (NewsAddress) ConvertUtil.convert("comp.lang.java", NewsAddress.class);
		assertEquals("comp.lang.java", n.getNewsgroup());
		// A NewsAddress is written back as its newsgroup name alone.
		assertEquals("comp.lang.java", ConvertUtil.convert(n));
	}

	@Test
	public void optionsAndScale() {
		Options o = new Options();
		o.put("One", "1");
		o.put("Two", "2");
		// Options go out as text and come back with each label still paired with its value.
		Options back = (Options) ConvertUtil.convert(ConvertUtil.convert(o), Options.class);
		assertEquals("2", back.valueOf("Two"));
		assertEquals("One", back.lableOf("1"));
		// Scale text is "key=value;" pairs for min, max and extent.
		Scale s = (Scale) ConvertUtil.convert("min=1;max=10;extent=3", Scale.class);
		assertEquals(10, s.getMaximum());
		assertEquals(3, s.getExtent());
		Scale s2 = (Scale) ConvertUtil.convert(ConvertUtil.convert(s), Scale.class);
		assertEquals(1, s2.getMinimum());
		// A non-numeric value for a key fails the whole Scale conversion.
		assertTrue(fails("min=x", Scale.class) instanceof ConversionException);
	}
}
