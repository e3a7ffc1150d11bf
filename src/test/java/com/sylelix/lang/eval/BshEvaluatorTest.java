/*
 * Evaluates script expressions with BshEvaluator against variables from a factory:
 * MapVariablesFactory exposes map entries, and BeanVariablesFactory exposes bean properties,
 * optionally renamed by NameMapping entries. It also drives Root, which reads and writes nested
 * members by path, using [i] for array indexes and (i) for list and map positions. Script errors
 * must reach the caller as EvaluationException carrying the original cause.
 */
package com.sylelix.lang.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sylelix.lang.endec.xml.Person;
import com.sylelix.lang.eval.objs.Root;
import com.sylelix.lang.eval.vars.BeanVariablesFactory;
import com.sylelix.lang.eval.vars.MapVariablesFactory;
import com.sylelix.lang.eval.vars.NameMapping;
import com.sylelix.lang.eval.vars.NameMappingBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BshEvaluatorTest {

	static Person person() {
		Person p = new Person();
		p.setName("Han");
		p.setAge(30);
		p.setScores(new double[] { 1.5, 2.5 });
		p.setTags(new ArrayList(Arrays.asList(new Object[] { "a", "b" })));
		Map m = new HashMap();
		m.put("height", new Integer(170));
		p.setAttributes(m);
		return p;
	}

	@Test
	public void evaluatesOverMapVariables() throws Exception {
		Map row = new HashMap();
		row.put("price", new Double(2.5));
		row.put("count", new Integer(4));
		// A Double times an Integer widens to a Double: 2.5 * 4 gives 10.0.
		assertEquals(new Double(10.0), new BshEvaluator().eval(new MapVariablesFactory(row), "price * count"));
	}

	@Test
	public void evaluatesOverBeanProperties() throws Exception {
		BeanVariablesFactory f = new BeanVariablesFactory(Person.class.getName());
		f.setBean(person());
		// Bean properties act as plain variables, so the expression gives "Han is 30".
		assertEquals("Han is 30", new BshEvaluator().eval(f, "name + \" is \" + age"));
		// Array elements index as in Java: 1.5 + 2.5 gives 4.0.
		assertEquals(new Double(4.0), new BshEvaluator().eval(f, "scores[0] + scores[1]"));

		// The mapping exposes the age property under the name years.
		NameMapping[] mappings = { new NameMappingBean("age", "years") };
		BeanVariablesFactory g = new BeanVariablesFactory(mappings, Person.class.getName());
		g.setBean(person());
		assertEquals(Boolean.TRUE, new BshEvaluator().eval(g, "years > 18"));
	}

	@Test
	public void evaluatesOverArrayListAndMapMembers() throws Exception {
		Root root = new Root("p", person());
		// Square brackets index the array, round brackets index the list.
		assertEquals(new Double(2.5), root.get("p.scores[1]"));
		assertEquals("b", root.get("p.tags(1)"));
		// On a map, (0) gives an entry object rather than a bare value; with a single entry its
		// position is certain.
		assertEquals(new Integer(170), ((com.sylelix.lang.eval.objs.MapMemberValue.Entry) root.get("p.attributes(0)")).getValue());
		// set writes through to the bean, so the later reads see 9.0 and "z".
		root.set("p.scores[0]", new Double(9));
		root.set("p.tags(0)", "z");

		Map vars = new HashMap();
		vars.put("first", root.get("p.scores[0]"));
		vars.put("tag", root.get("p.tags(0)"));
		// String plus Double concatenates: "z" + 9.0 gives "z9.0".
		assertEquals("z9.0", new BshEvaluator().eval(new MapVariablesFactory(vars), "tag + first"));
		assertTrue(root.all().length > 5);
		try {
			// An unknown property in the path throws EvaluationException instead of returning
			// null.
			root.get("p.missing");
			fail();
		} catch (EvaluationException expected) {
		}
	}

	@Test
	public void wrapsScriptErrors() throws Exception {
		try {
			new BshEvaluator().eval(new MapVariablesFactory(new HashMap()), "throw new IllegalStateException(\"x\")");
			fail();
		} catch (EvaluationException e) {
			// The script's own exception is kept as the cause.
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
	}

	@Test
	public void leadingZeroBecomesALetter() {
		// NameReviser turns the leading 0 of "0x" into D, giving "Dx".
		assertEquals("Dx", NameReviser.revise("0x"));
	}
}
