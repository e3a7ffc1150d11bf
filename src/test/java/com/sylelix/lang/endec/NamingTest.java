/*
 * Covers the naming layer the bean encoders rely on: PasswordHandler turning a value into stored
 * text and back, three IDGenerator kinds, GenericNameDelegate deriving names from bean properties
 * and container elements, and CachedNameDelegate returning the names from Account's profile. The
 * last test encodes an Account to XML and decodes it, showing that the profile's attribute,
 * handler, element name and export list shape the written document.
 */
package com.sylelix.lang.endec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sylelix.lang.endec.xml.Account;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.lang.reflect.TypeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class NamingTest {

	@Test
	public void passwordHandlerEncodesAndDecodes() throws Exception {
		NameBean name = new NameBean();
		// The handler reads the value's type from the name, here String.
		name.setType(TypeUtil.getType("java.lang.String"));
		PasswordHandler h = new PasswordHandler();
		// The stored text must not show the plain value, and the non-ASCII tail checks that
		// deserializing restores every character.
		String secret = h.serialize("s3cret-密码", name);
		assertFalse(secret.contains("s3cret"));
		assertEquals("s3cret-密码", h.deserialize(secret, name));
		// null stays null and the empty string stays empty rather than being encoded.
		assertNull(h.serialize(null, name));
		assertEquals("", h.serialize("", name));
	}

	@Test
	public void idGeneratorsGiveNames() {
		NameBean name = new NameBean();
		name.setLocalName("item");
		IDGenerator ids = new IdentifierIDGenerator();
		// Before the first call there is no last id.
		assertNull(ids.getLast());
		// Identifier ids join the local name and a counter starting at 1 with an underscore.
		assertEquals("item_1", ids.next(name));
		assertEquals("item_2", ids.next(name));
		assertEquals("item_2", ids.getLast());

		IDGenerator numbers = new NumberIDGenerator();
		// Number ids are "#" followed by a counter; the name plays no part in them.
		assertEquals("#1", numbers.next(name));
		assertEquals("#2", numbers.next(name));

		IDGenerator random = new RandomStringIDGenerator();
		String r1 = random.next(name);
		assertEquals(r1, random.getLast());
		// getLast reports the newest id, and two random ids in a row differ.
		assertNotEquals(r1, random.next(name));
	}

	@Test
	public void genericDelegateNamesPropertiesAndElements() throws Exception {
		Account a = new Account();
		// Without a profile, the generic delegate names all four bean properties.
		Name[] names = new GenericNameDelegate().getName(a);
		assertEquals(4, names.length);
		Name roles = null;
		for (int i = 0; i < names.length; i++) {
			if ("roles".equals(names[i].getName()))
				roles = names[i];
		}
		// An array property gets an element named by the property plus ".element", typed by the
		// array's component type.
		assertEquals("roles.element", roles.getElement().getName());
		assertEquals("java.lang.String", roles.getElement().getType().getQulifiedName());

		NameBean parent = new NameBean();
		parent.setName("p");
		NameDelegate d = new GenericNameDelegate();
		// Map and Properties contents are described by their own entry bean types.
		assertEquals(MapEntryBean.class.getName(), d.getElementName(parent, new HashMap()).getType().getQulifiedName());
		assertEquals(PropertiesEntryBean.class.getName(), d.getElementName(parent, new Properties()).getType().getQulifiedName());
		Name listElement = d.getElementName(parent, new ArrayList());
		assertEquals("p.element", listElement.getName());
		// List elements are flagged to write their type, since a raw list declares none.
		assertTrue(listElement.isWriteType());
		// A plain string has no element name.
		assertNull(d.getElementName(parent, "text"));
	}

	@Test
	public void profileDelegateExportsAndCachedDelegateCaches() throws Exception {
		Name[] names = CachedNameDelegate.getInstance().getName(new Account());
		// A second call with a new Account returns the very same array, so the cache is keyed by
		// class, not by instance.
		assertSame(names, CachedNameDelegate.getInstance().getName(new Account()));
		// The profile exports three names: login becomes an attribute, password uses
		// PasswordHandler, and roles are written as role elements, while secretNote is left out.
		assertEquals(3, names.length);
		assertEquals("login", names[0].getName());
		assertTrue(names[0].isAttribute());
		assertEquals(PasswordHandler.class, names[1].getHandler());
		assertEquals("role", names[2].getElement().getLocalName());
	}

	@Test
	public void encoderFollowsTheProfile() throws Exception {
		Account a = new Account();
		a.setLogin("admin");
		a.setPassword("top&secret");
		a.setRoles(new String[] { "dba", "ops" });
		a.setSecretNote("never written");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLEncoder(out, "account", null).encode(a);
		String xml = out.toString("UTF-8");
		assertTrue(xml, xml.contains("<account login=\"admin\">"));
		assertTrue(xml, xml.contains("<role>dba</role>"));
		// The password must not appear even in its escaped form, since PasswordHandler rewrites
		// it.
		assertFalse(xml, xml.contains("top&amp;secret"));
		// secretNote is outside the export list, so it is never written and decodes as null.
		assertFalse(xml, xml.contains("never written"));

		Account b = (Account) new XMLDecoder(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray())), Account.class.getName(), null).decode();
		assertEquals("admin", b.getLogin());
		assertEquals("top&secret", b.getPassword());
		assertEquals("ops", b.getRoles()[1]);
		assertNull(b.getSecretNote());
	}
}
