/*
 * Exercises BeanClassUtil and BeanClass on the nested Person bean. The tests cover properties
 * found from getters and setters, reading and writing values through them, the exception type for
 * each failure, caching by class name until deregister, and use after Java serialization. The last
 * test covers TypeUtil naming of arrays and primitives and its exact-class instanceOf.
 */
package com.sylelix.lang.reflect;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class BeanClassTest {

	/**
	 * Each property case appears: name and age are read-write, id is read-only, secret is
	 * write-only, and broken throws when read.
	 */
	public static class Person {
		private String name;
		private int age;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public String getId() { return "id-" + name; }
		public void setSecret(String s) { }
		public String getBroken() { throw new IllegalStateException("broken"); }
	}

	@Test
	public void readsAndWritesProperties() throws Exception {
		BeanClass bc = BeanClassUtil.getBeanClass(Person.class.getName());
		assertEquals(Person.class.getName(), bc.type().getQulifiedName());
		// Five properties: four readable (all but secret) and three writable (name, age and
		// secret).
		assertEquals(5, bc.count());
		assertEquals(4, bc.readable().length);
		assertEquals(3, bc.writable().length);
		Person p = (Person) bc.newInstance();
		bc.get("name").write(p, "Ann");
		// Values go in boxed, so the int property takes an Integer.
		bc.get("age").write(p, Integer.valueOf(30));
		assertEquals("Ann", p.getName());
		assertEquals(Integer.valueOf(30), bc.get("age").read(p));
		assertEquals("id-Ann", bc.get("id").read(p));
		assertEquals("int", bc.get("age").getType().getQulifiedName());
		assertTrue(bc.get("age").getType().isPrimitive());
		assertFalse(bc.get("id").isWritable());
		assertNull(bc.get("nothing"));
		// The same name returns the cached instance until deregister drops it.
		assertSame(bc, BeanClassUtil.getBeanClass(Person.class.getName()));
		BeanClassUtil.deregister(Person.class.getName());
		assertNotSame(bc, BeanClassUtil.getBeanClass(Person.class.getName()));
	}

	@Test
	public void propertyErrors() throws Exception {
		BeanClass bc = BeanClassUtil.getBeanClass(Person.class.getName());
		Person p = new Person();
		try {
			bc.get("id").write(p, "x");
			fail();
		} catch (UnwritablePropertyException e) {
		}
		try {
			bc.get("secret").read(p);
			fail();
		} catch (UnreadablePropertyException e) {
		}
		try {
			bc.get("broken").read(p);
			fail();
		} catch (ReadPropertyException e) {
			// The getter's own exception is kept as the cause.
			assertEquals("broken", e.getCause().getMessage());
		}
		try {
			// A String for an int property fails as WritePropertyException.
			bc.get("age").write(p, "not a number");
			fail();
		} catch (WritePropertyException e) {
		}
		try {
			// An unknown bean class throws ClassNotFoundException rather than returning null.
			BeanClassUtil.getBeanClass("no.such.Bean");
			fail();
		} catch (ClassNotFoundException e) {
		}
	}

	@Test
	public void serializedBeanClassStillWorks() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(BeanClassUtil.getBeanClass(Person.class.getName()));
		out.close();
		BeanClass bc = (BeanClass) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		Person p = new Person();
		bc.get("name").write(p, "Bob");
		// After the object-stream round trip the BeanClass can still read and write the property.
		assertEquals("Bob", bc.get("name").read(p));
	}

	@Test
	public void types() throws Exception {
		Type t = TypeUtil.getType("int[][]");
		assertEquals(2, t.getDimension());
		assertEquals("int", t.getElement().getQulifiedName());
		// The qualified name of an array type is its JVM form, "[[I" for int[][], while getName
		// uses the source form "String[]".
		assertEquals("[[I", t.getQulifiedName());
		assertEquals("String[]", TypeUtil.getType("[Ljava.lang.String;").getName());
		assertEquals("java.lang", TypeUtil.getType("java.lang.String").getQulifiedPackageName());
		assertNull(TypeUtil.getType("java.lang.String").getElement());
		// Wrapper types count as primitive here.
		assertTrue(TypeUtil.getType("java.lang.Integer").isPrimitive());
		assertFalse(TypeUtil.getType("java.lang.String").isPrimitive());
		assertSame(TypeUtil.getType("java.util.Date"), TypeUtil.typeFor(new java.util.Date()));
		// A boxed value counts as an instance of its primitive type.
		assertTrue(TypeUtil.instanceOf(Integer.valueOf(1), TypeUtil.getType("int")));
		// a subclass does not count, so that encoders write its class
		assertFalse(TypeUtil.instanceOf(new java.sql.Date(0), TypeUtil.getType("java.util.Date")));
		// A value of another class is not an instance.
		assertFalse(TypeUtil.instanceOf("x", TypeUtil.getType("java.lang.Integer")));
		try {
			// An unknown type name throws ClassNotFoundException.
			TypeUtil.getType("no.such.Type");
			fail();
		} catch (ClassNotFoundException e) {
		}
	}
}
