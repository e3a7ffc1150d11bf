/*
 * Round-trips beans and root-level containers through XMLEncoder and XMLDecoder. encode writes
 * UTF-8 XML under a chosen root element name; decode parses it with the standard DOM builder and
 * rebuilds an object of the named class. The bean test checks that escaped text, non-ASCII text,
 * arrays, collections, nulls, shared references and a reference cycle all come back intact.
 */
package com.sylelix.lang.endec.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XMLEndecTest {

	static String encode(Object obj, String root) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLEncoder(out, root, null).encode(obj);
		// The buffer is read as UTF-8 to match the encoding the bean test expects in the XML
		// declaration.
		return out.toString("UTF-8");
	}

	static Object decode(String xml, Class clazz) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// The decoder is given the parsed document and the class name, not the Class object.
		return new XMLDecoder(doc, clazz.getName(), null).decode();
	}

	@Test
	public void beanGraphRoundTrip() throws Exception {
		Person friend = new Person();
		// Markup characters in the name check that text is escaped on writing and unescaped on
		// reading.
		friend.setName("Li <Lei> & \"Co\"");
		friend.setAge(31);

		Person p = new Person();
		p.setName("韩梅梅");
		p.setAge(30);
		p.setScores(new double[] { 1.5, 2.5 });
		p.setGrid(new String[][] { { "a", "b", "c" }, { "d", "e", "f" } });
		// Mixed element classes in one list check that each element's own type is kept.
		p.setTags(new ArrayList(Arrays.asList(new Object[] { "x", new Integer(7) })));
		Map attrs = new HashMap();
		attrs.put("height", new Integer(170));
		attrs.put("city", "Beijing");
		p.setAttributes(attrs);
		Properties settings = new Properties();
		settings.setProperty("lang", "zh");
		settings.setProperty("tz", "GMT+8");
		p.setSettings(settings);
		p.setFriend(friend);
		// friend is referenced twice and points back at p, forming a cycle the decoder must
		// rebuild.
		p.setPartner(friend);
		p.setNote(null);
		friend.setPartner(p);

		String xml = encode(p, "person");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));

		Person q = (Person) decode(xml, Person.class);
		assertEquals("韩梅梅", q.getName());
		assertEquals(30, q.getAge());
		assertTrue(Arrays.equals(p.getScores(), q.getScores()));
		assertArrayEquals(p.getGrid(), q.getGrid());
		assertEquals(p.getTags(), q.getTags());
		assertEquals(attrs, q.getAttributes());
		assertEquals(settings, q.getSettings());
		assertEquals(friend.getName(), q.getFriend().getName());
		assertEquals(31, q.getFriend().getAge());
		// The two fields must hold one object, not two equal copies.
		assertSame(q.getFriend(), q.getPartner());
		assertNull(q.getNote());
		assertNull(q.getFriend().getFriend());
		assertSame(q, q.getFriend().getPartner());
	}

	@Test
	public void collectionsAndArraysAtTheRoot() throws Exception {
		// A null element inside a list is kept in its place.
		ArrayList list = new ArrayList(Arrays.asList(new Object[] { "a", new Long(5), null }));
		assertEquals(list, decode(encode(list, "list"), ArrayList.class));

		int[][] matrix = { { 1, 2 }, { 3, 4 }, { 5, 6 } };
		assertArrayEquals(matrix, (int[][]) decode(encode(matrix, "matrix"), int[][].class));
	}
}
