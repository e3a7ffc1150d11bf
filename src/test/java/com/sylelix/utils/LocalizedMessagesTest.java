/*
 * Checks the two message sources: XMLLocalizedMessages parsed from an in-memory XML document, and
 * PropertiesLocalizedMessages loaded by base name through the thread's context class loader. The
 * properties test first writes its resource files into a temporary folder. It then points the
 * context loader at that folder and puts the previous loader back in the finally block, so later
 * tests see the usual class path.
 */
package com.sylelix.utils;

import static org.junit.Assert.*;

import com.sylelix.io.ByteArrayResource;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalizedMessagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xmlMessagesAreLookedUpByKeyAndLocale() throws Exception {
		// The document has a message with two locales nested in a group, one with an empty text
		// element, and one with no key attribute, which the null-key lookup below must not find.
		String xml = "<messages><group><message key=\"hello\">"
			+ "<text locale=\"zh_CN\">\u4f60\u597d</text><text locale=\"en_US\">Hello</text></message></group>"
			+ "<message key=\"empty\"><text locale=\"en_US\"/></message>"
			+ "<message><text locale=\"en_US\">no key</text></message></messages>";
		XMLLocalizedMessages m = new XMLLocalizedMessages(new ByteArrayResource(xml.getBytes("UTF-8")));
		assertEquals("\u4f60\u597d", m.getLocalizedMessage("hello", Locale.CHINA));
		assertEquals("Hello", m.getLocalizedMessage("hello", Locale.US));
		// An empty text element yields the empty string, not null, so a blank message can be told
		// apart from a missing one.
		assertEquals("", m.getLocalizedMessage("empty", Locale.US));
		assertNull(m.getLocalizedMessage("missing", Locale.US));
		assertNull(m.getLocalizedMessage(null, Locale.US));
	}

	@Test
	public void propertiesMessagesAreReadFromTheClassPathInTheirCharset() throws Exception {
		File dir = tmp.newFolder("cp");
		new File(dir, "msgs").mkdirs();
		Files.write(new File(dir, "msgs/App.properties").toPath(),
			"greeting=\u4f60\u597d\nname=app\n".getBytes("UTF-8"));
		Files.write(new File(dir, "msgs/App_en.properties").toPath(), "greeting=Hello\n".getBytes("UTF-8"));
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// The previous loader is the parent, so everything else still resolves and only the cp
		// folder is added.
		URLClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL()}, old);
		Thread.currentThread().setContextClassLoader(cl);
		try {
			PropertiesLocalizedMessages m = new PropertiesLocalizedMessages("msgs.App");
			// The files were written as UTF-8, so the charset is set before any lookup, and the
			// Chinese greeting matches only when decoded that way.
			m.setCharSet("UTF-8");
			assertEquals("\u4f60\u597d", m.getLocalizedMessage("greeting", Locale.CHINA));
			// A null locale reads the base App.properties.
			assertEquals("app", m.getLocalizedMessage("name", null));
			// a locale's own resource is read over the base one
			assertEquals("Hello", m.getLocalizedMessage("greeting", Locale.US));
			// App_en has no name entry, so the lookup falls back to the base file.
			assertEquals("app", m.getLocalizedMessage("name", Locale.US));
			assertNull(m.getLocalizedMessage("other", Locale.CHINA));
			// A base name with no files at all gives null rather than an exception.
			assertNull(new PropertiesLocalizedMessages("msgs.None").getLocalizedMessage("name", Locale.US));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
			// The loader is closed only after the context loader is restored, so no thread is left
			// holding a closed loader.
			cl.close();
		}
	}
}
