/*
 * Checks how metadata repositories are found, cached, replaced and dropped through the static
 * Repositories registry, how an XMLRepository reads .METADATA files whose attribute values come
 * from small scripts, and how a RuntimeRepository is filled in code. The registry is shared across
 * tests, so tearDown removes the two targets used here. A last test converts text such as
 * "rename(java.lang.String, boolean)#1" into Method, MethodParameter and ConstructorParameter
 * targets and back.
 */
package com.sylelix.metadata;

import static org.junit.Assert.*;

import com.sylelix.io.FileResource;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.ConvertUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoriesTest {

	/** The class the test metadata describes. */
	public static class Person {
		/**
		 * Public so getField finds it for the field target.
		 */
		public String nick;

		/**
		 * The bodies are empty; only the signatures matter, since metadata targets are matched
		 * against them.
		 */
		public Person(String name, int age) {
		}

		public void rename(String name, boolean notify) {
		}
	}

	private static final String TARGET = Person.class.getName();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Removing both keys keeps a repository cached by one test from being returned in another.
		Repositories.removeRepository(TARGET);
		Repositories.removeRepository(RepositoriesTest.class.getName());
	}

	@Test
	public void repositoryLoadedFromClassPath() throws Exception {
		String name = RepositoriesTest.class.getName();
		Repository rep = Repositories.getRepository(name);
		assertTrue(rep instanceof XMLRepository);
		assertEquals(name, rep.getTarget());
		// The expected value comes from a metadata resource for this test class found on the class
		// path.
		assertEquals("from class path", rep.getPropertyAttributes("name").getAttribute(String.class));
		assertSame(rep, Repositories.getRepository(name));
	}

	private File write(File dir, String name, String xml) throws IOException {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// The declaration is prepended so each snippet needs only its root element; the bytes are
		// UTF-8 to match it.
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes("UTF-8"));
		out.close();
		return f;
	}

	/**
	 * Builds one attr element; in these tests its text is a script that assigns the variable named
	 * by id.
	 */
	private static String attr(String id, String script) {
		return "<attr id=\"" + id + "\">" + script + "</attr>";
	}

	@Test
	public void xmlRepositoryFoundThroughRepositories() throws Exception {
		File dir = tmp.newFolder("meta");
		File sub = new File(dir, "sub");
		// A file in a subdirectory checks that the factory looks below the folder it is given.
		sub.mkdirs();
		write(sub, "Person.METADATA", "<metadata for=\"" + TARGET + "\">"
			+ "<attributes target-type=\"class\">" + attr("t", "t = \"person\";") + "</attributes>"
			+ "<attributes target-type=\"constructor\" target=\"(java.lang.String, int)\">"
			+ attr("n", "n = new Integer(2);") + "</attributes>"
			+ "<attributes target-type=\"constructor-parameter\" target=\"(java.lang.String, int)#1\">"
			+ attr("t", "t = \"age\";") + "</attributes>"
			+ "<attributes target-type=\"method\" target=\"rename(java.lang.String, boolean)\">"
			+ attr("t", "t = n + \" args\";") + attr("empty", "") + "</attributes>"
			+ "<attributes target-type=\"method-parameter\" target=\"rename(java.lang.String, boolean)#0\">"
			+ attr("t", "t = \"new name\";") + "</attributes>"
			+ "<attributes target-type=\"field\" target=\"nick\">" + attr("t", "t = \"nick field\";") + "</attributes>"
			+ "<attributes target-type=\"property\" target=\"name\">" + attr("t", "t = \"Name\";") + "</attributes>"
			+ "</metadata>");
		write(dir, "ignored.xml", "<metadata for=\"x.Y\"/>");

		// true lets these repositories replace any already cached for the same target.
		Repositories.addRepositories(new XMLRepositoryFactory(new FileResource(dir)), true);
		Repository rep = Repositories.getRepository(TARGET);
		assertEquals(TARGET, rep.getTarget());
		assertEquals("person", rep.getClassAttributes().getAttribute(String.class));

		// Targets made from reflection find the attributes that the text targets set.
		ConstructorTarget ct = new ConstructorTarget(Person.class.getConstructor(String.class, int.class));
		assertEquals(TARGET, ct.getClassName());
		Constructor c = (Constructor) ct.getTarget();
		assertEquals(Integer.valueOf(2), rep.getConstructorAttributes(c).getAttribute(Integer.class));
		// getAttribute picks a value by type; this entry holds only the Integer 2, so a String
		// lookup gives null.
		assertNull(rep.getConstructorAttributes(c).getAttribute(String.class));
		assertEquals("age", rep.getConstructorParameterAttributes(new ConstructorParameter(c, 1)).getAttribute(String.class));
		// No entry was written for parameter #0, so there are no attributes at all rather than an
		// empty set.
		assertNull(rep.getConstructorParameterAttributes(new ConstructorParameter(c, 0)));

		java.lang.reflect.Method rename = Person.class.getMethod("rename", String.class, boolean.class);
		Method m = (Method) new MethodTarget(rename).getTarget();
		// Scripts share one interpreter, so n from the constructor attributes is still set.
		assertEquals("2 args", rep.getMethodAttributes(m).getAttribute(String.class));
		// No index is set, and the lookup is expected to match the #0 entry.
		MethodParameter mp = new MethodParameter();
		mp.setMethod(m);
		assertEquals("new name", rep.getMethodParameterAttributes(mp).getAttribute(String.class));
		assertEquals("nick field", rep.getFieldAttributes(new FieldTarget(Person.class.getField("nick")).getTarget().toString()).getAttribute(String.class));
		assertEquals("Name", rep.getPropertyAttributes("name").getAttribute(String.class));
		// One entry for rename, even though it holds two attr elements.
		assertEquals(1, rep.getMethodAttributes().size());
		assertNull(rep.getPropertyAttributes("age"));

		// clear drops every entry, class attributes included.
		rep.clear();
		assertNull(rep.getClassAttributes());
		assertTrue(rep.getPropertyAttributes().isEmpty());
	}

	@Test
	public void badMetadataIsRejected() throws Exception {
		File dir = tmp.getRoot();
		// Each snippet breaks one rule: wrong root element, no for, attributes without
		// target-type, a method without target, attr without id, a script that does not parse, an
		// event target, a method target that is not a signature.
		String[] bad = {
			"<other/>",
			"<metadata/>",
			"<metadata for=\"a.B\"><attributes/></metadata>",
			"<metadata for=\"a.B\"><attributes target-type=\"method\"/></metadata>",
			"<metadata for=\"a.B\"><attributes target-type=\"class\"><attr>1</attr></attributes></metadata>",
			"<metadata for=\"a.B\"><attributes target-type=\"class\">" + attr("x", "x = ;") + "</attributes></metadata>",
			"<metadata for=\"a.B\"><attributes target-type=\"event\" target=\"e\"/></metadata>",
			"<metadata for=\"a.B\"><attributes target-type=\"method\" target=\"x\"/></metadata>",
		};
		for (int i = 0; i < bad.length; i++) {
			try {
				// The constructor itself reads the file, so a bad file fails here with a context
				// attached.
				new XMLRepository(new FileResource(write(dir, "bad" + i + ".metadata", bad[i])));
				fail(bad[i]);
			} catch (IllegalResourceException e) {
				assertNotNull(e.context());
			}
		}
		// Files that fail are left out by the factory.
		assertEquals(0, new XMLRepositoryFactory(new FileResource(dir)).create().length);
	}

	@Test
	public void runtimeRepositoryAndCache() throws Exception {
		RuntimeRepository rr = new RuntimeRepository(TARGET);
		Method m = Method.toMethod("rename(java.lang.String, boolean)");
		// Typed lookups return the value of the asked type: "renames" for String, and the Integer
		// 1 for Number, a supertype match.
		rr.setMethodAttributes(m, new AttributesImpl(new Object[] { null, "renames", Integer.valueOf(1) }));
		// This two-argument form stores the attributes for property name; the lookup below reads
		// them back.
		rr.getPropertyAttributes("name", new AttributesImpl(new Object[] { "Name" }));
		// Built from null it holds no values, so any typed lookup gives null.
		rr.setClassAttributes(new AttributesImpl(null));
		Repositories.addRepository(rr);
		try {
			// A second repository for a target already registered is refused.
			Repositories.addRepository(new RuntimeRepository(TARGET));
			fail();
		} catch (RepositoryExistsException e) {
		}
		Repository rep = Repositories.getRepository(TARGET);
		assertSame(rr, rep);
		// A Method built from reflection finds the entry stored under the text form, so the two
		// forms are expected to match as keys.
		assertEquals("renames", rep.getMethodAttributes(Method.toMethod(Person.class.getMethod("rename", String.class, boolean.class))).getAttribute(String.class));
		assertEquals(Integer.valueOf(1), rep.getMethodAttributes(m).getAttribute(Number.class));
		assertEquals("Name", rep.getPropertyAttributes("name").getAttribute(Object.class));
		assertNull(rep.getClassAttributes().getAttribute(Object.class));

		// Without overwrite the cached repository stays; with it the new one replaces it.
		final RuntimeRepository other = new RuntimeRepository(TARGET);
		RepositoryFactory f = new RepositoryFactory() {
			public Repository[] create() {
				return new Repository[] { other };
			}
		};
		Repositories.addRepositories(f, false);
		assertSame(rr, Repositories.getRepository(TARGET));
		Repositories.addRepositories(f, true);
		assertSame(other, Repositories.getRepository(TARGET));
		assertSame(other, Repositories.removeRepository(TARGET));

		try {
			Repositories.getRepository("no.such.Clazz");
			fail();
		} catch (RepositoryNotFoundException e) {
			// The exception message is the missing target name.
			assertEquals("no.such.Clazz", e.getMessage());
		}
	}

	@Test
	public void methodWithoutArgumentsFoundByReflectedMethod() throws Exception {
		RuntimeRepository rr = new RuntimeRepository(TARGET);
		rr.setMethodAttributes(Method.toMethod("toString()"), new AttributesImpl(new Object[] { "text" }));
		// toString is inherited from Object, yet the reflected method still matches the entry
		// keyed by "toString()".
		assertNotNull(rr.getMethodAttributes(Method.toMethod(Person.class.getMethod("toString"))));
	}

	@Test
	public void convertersTurnTextIntoTargets() throws Exception {
		// The converters are registered when the target classes are initialized.
		Class.forName(MethodParameter.class.getName());
		Class.forName(ConstructorParameter.class.getName());
		// Text with a name and a parenthesized argument list becomes a Method whose args keep the
		// type names as written.
		Method m = (Method) ConvertUtil.convert("rename(java.lang.String, boolean)", Method.class);
		assertEquals("rename", m.getName());
		assertArrayEquals(new String[] { "java.lang.String", "boolean" }, m.getArgs());
		// MethodConverter also takes a reflected method and gives an equal Method.
		assertEquals(m, new MethodConverter().convert(Method.class, Person.class.getMethod("rename", String.class, boolean.class)));
		// Surrounding spaces are allowed; the number after # is the parameter index.
		MethodParameter mp = (MethodParameter) ConvertUtil.convert(" rename(java.lang.String, boolean)#1 ", MethodParameter.class);
		assertEquals(m, mp.getMethod());
		assertEquals(1, mp.getParameterIndex());
		// toString writes the same text form that toMethodParameter parses, so the round trip is
		// equal.
		assertEquals(mp, MethodParameter.toMethodParameter(mp.toString()));
		ConstructorParameter cp = (ConstructorParameter) ConvertUtil.convert("(java.lang.String, int)#0", ConstructorParameter.class);
		assertEquals(Constructor.toConstructor(Person.class.getConstructor(String.class, int.class)), cp.getConstructor());
		assertEquals("(java.lang.String, int)#0", cp.toString());
		assertEquals(cp.hashCode(), ConstructorParameter.toConstructorParameter(cp.toString()).hashCode());
		// An array of strings converts element by element into a MethodParameter array.
		MethodParameter[] mps = (MethodParameter[]) ConvertUtil.convert(new String[] { "a(int)#0", "b()#1" }, MethodParameter[].class);
		assertEquals("b", mps[1].getMethod().getName());

		// Text that does not parse gives null; a bad index fails or gives the failure default.
		assertNull(ConvertUtil.convert("#", MethodParameter.class));
		try {
			new MethodParameterConverter().convert(MethodParameter.class, "a(int)#x");
			fail();
		} catch (ConversionException e) {
		}
		assertEquals("bad", new ConstructorParameterConverter(null, "bad").convert(ConstructorParameter.class, "(int)#x"));
		// The converter's single argument is returned for null input.
		assertEquals("none", new MethodConverter("none").convert(Method.class, null));
	}
}
