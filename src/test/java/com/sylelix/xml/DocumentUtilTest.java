/*
 * Tests DocumentUtil and XMLUtil in three ways. A document built in memory is saved to a file and
 * read back through a file resource, a File, a URL, a Writer and a byte stream. A malformed
 * resource and a missing file must both fail with XMLException, and the message, cause and context
 * of that exception are checked. A DOCTYPE declaring an external entity on a temporary file is
 * parsed both by DocumentUtil and by an XMLReader from XMLUtil, and neither may yield that file's
 * text.
 */
package com.sylelix.xml;

import static org.junit.Assert.*;

import com.sylelix.io.ByteArrayResource;
import com.sylelix.io.FileResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DocumentUtilTest {

	/**
	 * Gives each test a fresh folder that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsWritesParsesAndQueriesADocument() throws Exception {
		Document doc = DocumentUtil.createDocument(null, "catalog", null);
		// Adds two items, ids i1 and i2, each holding a non-ASCII character followed by its index.
		// The round trip therefore checks both element order and character encoding.
		for(int i = 1; i <= 2; i++) {
			Element item = doc.createElement("item");
			item.setAttribute("id", "i" + i);
			item.appendChild(doc.createTextNode("\u7b2c" + i));
			doc.getDocumentElement().appendChild(item);
		}
		DocumentUtil u = new DocumentUtil();
		File f = new File(tmp.getRoot(), "c.xml");
		u.save(doc, f);

		Document back = u.parse(new FileResource(f), false, null);
		NodeList items = back.getDocumentElement().getElementsByTagName("item");
		assertEquals(2, items.getLength());
		assertEquals("i2", ((Element)items.item(1)).getAttribute("id"));
		assertEquals("\u7b2c1", items.item(0).getTextContent());
		// Reading the same file through a File and through a URL must also give both items.
		assertEquals(2, u.parse(f, false, null).getElementsByTagName("item").getLength());
		assertEquals(2, u.parse(f.toURI().toURL(), false, null).getElementsByTagName("item").getLength());

		StringWriter w = new StringWriter();
		// Saving only the root element to a Writer must still write the item tags with their
		// attributes.
		u.save(back.getDocumentElement(), w);
		assertTrue(w.toString().indexOf("<item id=\"i1\">") >= 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		u.save(back, out);
		Document again = u.parse(new ByteArrayInputStream(out.toByteArray()), false, null);
		assertEquals("catalog", again.getDocumentElement().getTagName());
	}

	@Test
	public void failuresCarryTheSourceAndContext() throws Exception {
		// The missing closing tag for b makes this input malformed.
		ByteArrayResource bad = new ByteArrayResource("<a><b></a>".getBytes());
		try {
			new DocumentUtil().parse(bad, false, null);
			fail();
		} catch(XMLException e) {
			// The message is exactly the resource's toString and the parser's error is kept as the
			// cause. The first context attribute records validating as false, the value passed to
			// parse.
			assertEquals(bad.toString(), e.getMessage());
			assertNotNull(e.getCause());
			assertEquals("validating", e.context().getAttributes()[0].getName());
			assertEquals(Boolean.FALSE, e.context().getAttributes()[0].getValue());
		}
		try {
			new DocumentUtil().parse(new FileResource(new File(tmp.getRoot(), "none.xml")), false, null);
			fail();
		} catch(XMLException e) {
			// a resource that cannot be opened fails the same way
		}
	}

	@Test
	public void externalEntitiesAreNotLoaded() throws Exception {
		File secret = tmp.newFile("secret.txt");
		Files.write(secret.toPath(), "SECRET".getBytes());
		// Entity e points at the temporary file by URI. If the parser expanded it, SECRET would
		// appear in the root element's text.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY e SYSTEM \"" + secret.toURI()
			+ "\">]><r>&e;</r>";
		Document doc = new DocumentUtil().parse(new ByteArrayInputStream(xml.getBytes()), false, null);
		assertEquals(-1, doc.getDocumentElement().getTextContent().indexOf("SECRET"));

		// Collects every characters callback, since a parser may split one text node across
		// several calls.
		final StringBuffer text = new StringBuffer();
		XMLReader reader = XMLUtil.newXMLReader();
		reader.setContentHandler(new DefaultHandler() {
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}
		});
		reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
		assertEquals(-1, text.indexOf("SECRET"));
	}
}
