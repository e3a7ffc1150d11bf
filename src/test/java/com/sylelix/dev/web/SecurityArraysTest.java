/*
 * Drives the security editing arrays against their model objects: address spans, credentials,
 * operations and functions. Each test checks that an edit is written back into the model and fires
 * one property change through the shared wrapper. Every dialog that modify or newElement opens is
 * answered by a script handed to SWTSupport.drive before that call. Each test gets a fresh shell
 * and event list, and the shell is disposed afterwards.
 */
package com.sylelix.dev.web;

import static org.junit.Assert.*;

import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.facet.swt.SWTSupport;
import com.sylelix.mast.security.ACL;
import com.sylelix.mast.security.AddrControl;
import com.sylelix.mast.security.AddrSpan;
import com.sylelix.mast.security.Control;
import com.sylelix.mast.security.Credential;
import com.sylelix.mast.security.Credentials;
import com.sylelix.mast.security.Function;
import com.sylelix.mast.security.Operation;
import com.sylelix.mast.security.Res;
import com.sylelix.mast.security.Role;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SecurityArraysTest {

	private Shell shell;
	private GenericEventWrapper wrapper;
	private List<PropertyChangeEvent> events;

	@Before
	public void open() {
		// The fresh shell is the dialogs' parent and also the shell the proxy site returns.
		shell = SWTSupport.shell();
		wrapper = new GenericEventWrapper();
		events = new ArrayList<PropertyChangeEvent>();
		wrapper.addPropertyChangeListener(events::add);
	}

	@After
	public void close() {
		shell.dispose();
	}

	/** The editor site the workbench would pass; only its shell is used. */
	private IWorkbenchPartSite site() {
		// The proxy answers getShell with the test shell and returns null for every other method,
		// which is enough because the arrays use only getShell.
		return (IWorkbenchPartSite) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {IWorkbenchPartSite.class}, (p, m, a) -> "getShell".equals(m.getName()) ? shell : null);
	}

	/**
	 * Types text into the first editable Text and presses the button labelled title; pressing
	 * "Cancel" leaves the model unchanged.
	 */
	private static void edit(String title, String text) {
		SWTSupport.drive(s -> {
			SWTSupport.find(s, Text.class, t -> t.getEditable()).setText(text);
			SWTSupport.press(s, title);
		});
	}

	/**
	 * The span is validated with effective off, so the array shows no image for it.
	 */
	private static AddrSpan span(String start, String end) {
		AddrSpan span = new AddrSpan();
		span.setStart(start);
		span.setEnd(end);
		span.setEffective(false);
		span.validate();
		return span;
	}

	@Test
	public void addrSpanArrayEditsTheWhiteListAndWritesItBack() throws Exception {
		AddrControl control = new AddrControl();
		control.setWhiteList(new AddrSpan[] {span("127.0.0.1", "127.0.0.9")});
		// true makes the array edit the white list; the black list stays empty, as checked below.
		AddrSpanArray array = new AddrSpanArray(control, true, wrapper);
		assertEquals(1, array.length());
		assertNull(array.getImage(0));

		// The first event's source is the array itself, not the control.
		assertTrue(array.insert(1, array.newElement()));
		assertEquals(2, control.getWhiteList().length);
		assertEquals(0, control.getBlackList().length);
		assertSame(array, events.get(0).getSource());

		SWTSupport.drive(s -> {
			SWTSupport.find(s, Text.class, t -> t.getEditable()).setText("127.0.0.2");
			Button effective = SWTSupport.find(s, Button.class, b -> (b.getStyle() & org.eclipse.swt.SWT.CHECK) != 0);
			effective.setSelection(true);
			SWTSupport.click(effective);
			SWTSupport.press(s, "OK");
		});
		// The scripted dialog's new start and ticked checkbox are written into the first
		// white-list span, and the span, now effective, gets an image.
		array.modify(0, shell);
		assertEquals("127.0.0.2", control.getWhiteList()[0].getStart());
		assertTrue(control.getWhiteList()[0].isEffective());
		assertNotNull(array.getImage(0));

		// A cancelled edit must keep the earlier start and fire no event.
		edit("Cancel", "127.0.0.3");
		array.modify(0, shell);
		assertEquals("127.0.0.2", control.getWhiteList()[0].getStart());

		assertTrue(array.remove(0));
		assertEquals(1, control.getWhiteList().length);
		// Three events: the insert, the confirmed modify and the remove; the cancelled modify adds
		// none.
		assertEquals(3, events.size());
	}

	@Test
	public void credentialArrayEditsTheCredentials() throws Exception {
		Credentials credentials = new Credentials();
		Credential c = new Credential();
		c.setUsername("ann");
		c.setPassword("old");
		credentials.setItems(new Credential[] {c});
		CredentialArray array = new CredentialArray(credentials, wrapper);

		// The password field is found by its PASSWORD style or by a '*' echo character.
		SWTSupport.drive(s -> {
			SWTSupport.find(s, Text.class, t -> (t.getStyle() & org.eclipse.swt.SWT.PASSWORD) != 0 || t.getEchoChar() == '*')
				.setText("new");
			SWTSupport.press(s, "OK");
		});
		array.modify(0, shell);
		assertEquals("new", credentials.getItems()[0].getPassword());
		// modify stores an edited copy in credentials, so the original Credential object still
		// holds "old".
		assertEquals("old", c.getPassword());
		assertEquals(1, events.size());

		Credential d = new Credential();
		d.setUsername("bob");
		assertTrue(array.insert(1, d));
		assertEquals("bob", credentials.getItems()[1].getUsername());
		assertEquals(2, events.size());
	}

	@Test
	public void functionAndOperationArraysEditTheAclOfAResource() throws Exception {
		ACL acl = new ACL();
		Res res = acl.getIdentity().getRes();
		Role role = acl.createRole("users");
		// The array edits the operations of res within acl; the site is used only for its shell.
		OperationArray operations = new OperationArray(acl, res, wrapper, site());

		// newElement opens its own name dialog, which this script answers with "read".
		edit("OK", "read");
		Object read = operations.newElement();
		assertEquals("read", ((Operation) read).getName());
		assertTrue(operations.insert(0, read));
		Operation write = new Operation();
		write.setName("write");
		assertTrue(operations.insert(1, write));
		assertEquals(2, res.getOperations().length);
		// Inserting an operation that is already present is refused with false.
		assertFalse(operations.insert(0, write));

		SWTSupport.drive(s -> {
			SWTSupport.find(s, Text.class, t -> t.getText().equals("read")).setText("view");
			SWTSupport.press(s, "OK");
		});
		operations.modify(0);
		assertEquals("view", res.getOperations()[0].getName());

		assertTrue(operations.swap(0, 1));
		assertEquals("write", res.getOperations()[0].getName());

		// The role's control for res lists one function for each of the two operations.
		Control control = role.findControlById(res.getResid(), true);
		FunctionArray functions = new FunctionArray(control, wrapper, site());
		assertEquals(2, functions.length());
		int before = events.size();
		SWTSupport.drive(s -> {
			CCombo flag = SWTSupport.find(s, CCombo.class, c -> true);
			// Choosing "Denied" in the combo stores flag -1, as asserted below.
			flag.select(flag.indexOf("Denied"));
			SWTSupport.press(s, "OK");
		});
		functions.modify(0);
		Function f = control.getFunctions()[0];
		assertEquals(-1, f.getFlag());
		assertNotNull(functions.getImage(0));
		assertEquals(before + 1, events.size());
		// FunctionArray rejects removal with a RuntimeException; functions change only when
		// operations change.
		try {
			functions.remove(0);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Unsupported Operation", e.getMessage());
		}

		// After the swap, index 0 is write, so removing it leaves view and also drops one function
		// from the role's control.
		assertTrue(operations.remove(0));
		assertEquals("view", res.getOperations()[0].getName());
		assertEquals(1, control.getFunctions().length);
	}
}
