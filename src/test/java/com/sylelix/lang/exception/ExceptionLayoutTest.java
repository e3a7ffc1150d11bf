/*
 * Covers the context an EnhancedException carries (error code, attributes, occurrence time) and
 * InterpreterManager finding an error-code interpreter by climbing the exception class tree. It
 * also checks the text log4j writes for an enhanced exception under a plain pattern layout,
 * HTMLLogLayout's table output, and the layout an EnhancedRuntimeException returns. Each log4j
 * test attaches a WriterAppender to a logger of its own with additivity off and removes the
 * appender in finally, so output reaches neither other appenders nor other tests.
 */
package com.sylelix.lang.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sylelix.lang.EnhancedException;
import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.HTMLLogLayout;
import com.sylelix.lang.SerializationUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ExceptionLayoutTest {

	/** An exception family of its own, so registrations do not touch other tests. */
	public static class AppException extends EnhancedException {
		public AppException(String s, Throwable t) {
			super(s, t);
		}
	}

	public static class DbException extends AppException {
		public DbException(String s, Throwable t) {
			super(s, t);
		}
	}

	/**
	 * It knows only "E42" and returns null for every other code, so both hits and misses can be
	 * tested.
	 */
	private static final Interpreter CODES = new Interpreter() {
		public String interpret(String errorCode, Locale locale) {
			return "E42".equals(errorCode) ? "table <missing>" : null;
		}
	};

	@Test
	public void enhancedExceptionCarriesContext() {
		EnhancedException e = new EnhancedException("failed");
		e.context().setErrorCode("E1");
		e.context().add("row", 7);
		e.context().add("table", "users");
		// An attribute with an empty name is dropped, which leaves two.
		e.context().add("", "dropped");
		Attribute[] attrs = e.context().getAttributes();
		assertEquals(2, attrs.length);
		// Attributes come back in the order they were added.
		assertEquals("row", attrs[0].getName());
		assertEquals(Integer.valueOf(7), attrs[0].getValue());
		assertEquals("users", attrs[1].getValue());
		assertEquals("E1", e.context().getErrorCode());
		// The occurrence time must be no later than the current clock.
		assertTrue(e.context().getOccurTime() <= System.currentTimeMillis());
	}

	@Test
	public void interpreterFoundByThrowableClass() {
		InterpreterManager.registerInterpreter(AppException.class, CODES);
		// DbException has no interpreter of its own, so the lookup climbs to AppException's; with
		// false, climbing is off and nothing is found.
		assertSame(CODES, InterpreterManager.findInterpreter(DbException.class));
		assertNull(InterpreterManager.findInterpreter(DbException.class, false));
		// The interpreter's text is returned for the code, and a null locale is accepted.
		assertEquals("table <missing>", InterpreterManager.interpret(DbException.class, "E42", null));
		// IOException is outside the registered family, so no interpreter applies.
		assertNull(InterpreterManager.interpret(IOException.class, "E42", null));
	}

	@Test
	public void genericLayoutUnderLog4j() {
		InterpreterManager.registerInterpreter(AppException.class, CODES);
		DbException e = new DbException("insert failed", new IOException("disk full"));
		e.context().setErrorCode("E42");
		e.context().add("sql", "insert into t values (?)");

		StringWriter out = new StringWriter();
		Logger log = Logger.getLogger("test.generic.layout");
		// Additivity off keeps the event away from the root logger's appenders.
		log.setAdditivity(false);
		WriterAppender app = new WriterAppender(new PatternLayout("%m%n"), out);
		log.addAppender(app);
		try {
			log.error("saving", e);
		} finally {
			log.removeAppender(app);
		}
		String s = out.toString();
		assertTrue(s, s.startsWith("saving"));
		assertTrue(s, s.contains(DbException.class.getName() + ": insert failed"));
		// The error-code line joins the code and the interpreter's text, unescaped in plain
		// output.
		assertTrue(s, s.contains("[Error Code] E42: table <missing>"));
		assertTrue(s, s.contains("[Attributes]"));
		assertTrue(s, s.contains("insert into t values (?)"));
		// The cause follows after "Caused by:", as in a standard Java trace.
		assertTrue(s, s.contains("Caused by:"));
		assertTrue(s, s.contains("java.io.IOException: disk full"));
	}

	@Test
	public void htmlLogLayoutUnderLog4j() {
		StringWriter out = new StringWriter();
		Logger log = Logger.getLogger("test.html.layout");
		log.setAdditivity(false);
		WriterAppender app = new WriterAppender(new HTMLLogLayout(), out);
		log.addAppender(app);
		try {
			log.warn("a < b & c", new IllegalStateException("bad \"state\""));
		} finally {
			log.removeAppender(app);
		}
		String html = out.toString();
		assertTrue(html, html.contains("<th>Message</th>"));
		// The message is HTML-escaped inside a cell titled "Message".
		assertTrue(html, html.contains("<td title=\"Message\">a &lt; b &amp; c</td>"));
		assertTrue(html, html.contains("<font color=\"#993300\">WARN</font>"));
		assertTrue(html, html.contains("java.lang.IllegalStateException: bad &quot;state&quot;"));
		// Each stack line starts with a line break and four non-breaking spaces before the tab.
		assertTrue(html, html.contains("<br>&nbsp;&nbsp;&nbsp;&nbsp;\tat "));
	}

	@Test
	public void loggedExceptionSerializes() throws Exception {
		EnhancedException e = new EnhancedException("failed");
		e.context().add("row", 7);
		// Printing first checks that the exception still serializes after its trace has been
		// formatted.
		e.printStackTrace(new PrintWriter(new StringWriter()));
		EnhancedException c = (EnhancedException) SerializationUtil.clone(e);
		// The attribute value survives the serialized copy.
		assertEquals(Integer.valueOf(7), c.context().getAttributes()[0].getValue());
	}

	@Test
	public void runtimeExceptionPrintsItsContext() {
		EnhancedRuntimeException e = new EnhancedRuntimeException("encode failed");
		e.context().setErrorCode("E7");
		e.context().add("name", "price");
		// getLayout gives the formatter directly, with no logger involved.
		String s = e.getLayout().format(e, true);
		assertTrue(s, s.contains("[Error Code] E7"));
		assertTrue(s, s.contains("price"));
	}
}
