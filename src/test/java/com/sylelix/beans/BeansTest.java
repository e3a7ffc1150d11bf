/*
 * Exercises bean copying, property comparators and the event wrapper against two small beans. Each
 * test builds its own objects, so the tests share no state.
 */
package com.sylelix.beans;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BeansTest {

	public static class Person {
		private String name;
		private int age;
		private Person friend;
		public Person() { }
		public Person(String name, int age) { this.name = name; this.age = age; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Person getFriend() { return friend; }
		public void setFriend(Person friend) { this.friend = friend; }
	}

	/**
	 * Named matches Person's name property but types age as a String, so copying between the two
	 * tests both a match by name and a type clash.
	 */
	public static class Named {
		private String name;
		private String age;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getAge() { return age; }
		public void setAge(String age) { this.age = age; }
	}

	/**
	 * Builds a space-separated name-and-age list such as "null ann1 Ann5 bob3", writing "null" for
	 * a missing element, so a whole sort order is checked in one assert.
	 */
	private static String names(Object[] people) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < people.length; i++) {
			sb.append(people[i] == null ? "null" : ((Person) people[i]).getName() + ((Person) people[i]).getAge()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void copyToCopiesBean() {
		Person src = new Person("Ann", 30);
		src.setFriend(new Person("Bob", 2));
		Person dest = new Person();
		Copy.to(src, dest);
		assertEquals("Ann", dest.getName());
		assertEquals(30, dest.getAge());
		// The friend is the same object, not a copy, so Copy.to copies references shallowly.
		assertSame(src.getFriend(), dest.getFriend());

		Person partial = new Person();
		// With the array placed after dest, the listed properties are left out: age stays 0 while
		// name is copied.
		Copy.to(src, partial, new String[] {"age"});
		assertEquals("Ann", partial.getName());
		assertEquals(0, partial.getAge());

		Person only = new Person();
		// With the array placed before dest, only the listed properties are copied; the unknown
		// "missing" is passed over without error, and name stays null.
		Copy.to(src, new String[] {"age", "missing"}, only);
		assertNull(only.getName());
		assertEquals(30, only.getAge());

		// properties of the same name copy across classes; a type mismatch fails the copy
		Named named = new Named();
		Copy.to(src, named, new String[] {"age"});
		assertEquals("Ann", named.getName());
		named.setAge("old");
		try {
			// Named.age now holds "old", which cannot become Person's int age, so this copy throws
			// CopyException.
			Copy.to(named, new Person());
			fail();
		} catch (CopyException e) {
		}
	}

	@Test
	public void comparatorsSort() {
		Person[] people = {new Person("bob", 3), null, new Person("Ann", 5), new Person("ann", 1)};
		// Sorts by name, then age. The null element comes first; "ann" and "Ann" tie because names
		// compare without case by default, and age 1 before 5 breaks the tie.
		BeanComparatorUtil.sort(people, new String[] {"name", "age"});
		assertEquals("null ann1 Ann5 bob3", names(people));

		SimpleBeanComparator simple = new SimpleBeanComparator();
		GenericPropertyComparator byAge = new GenericPropertyComparator();
		byAge.setName("age");
		byAge.setDescent(true);
		simple.addPropertyComparator(byAge);
		// Descending age gives 5, 3, 1, yet the null still sorts first, so descent does not move
		// nulls.
		java.util.Arrays.sort(people, simple);
		assertEquals("null Ann5 bob3 ann1", names(people));

		GenericPropertyComparator byName = new GenericPropertyComparator();
		byName.setName("name");
		byName.setCaseSensitive(true);
		// Case-sensitive comparison goes by character code, so "B" (66) sorts before "a" (97);
		// null sorts before any value.
		assertTrue(byName.compare("B", "a") < 0);
		assertTrue(byName.compare(null, "a") < 0);

		// the complex comparator follows property paths
		Person x = new Person("x", 0);
		x.setFriend(new Person("zed", 0));
		Person y = new Person("y", 0);
		y.setFriend(new Person("amy", 0));
		ComplexBeanComparator complex = new ComplexBeanComparator();
		GenericPropertyComparator byFriend = new GenericPropertyComparator();
		byFriend.setName("friend.name");
		complex.addPropertyComparator(byFriend);
		Person[] pair = {x, y};
		// The comparator follows the friend.name path: "amy" precedes "zed", so y comes first.
		java.util.Arrays.sort(pair, complex);
		assertSame(y, pair[0]);
	}

	@Test
	public void eventWrapperFiresChanges() {
		GenericEventWrapper w = new GenericEventWrapper();
		final List seen = new ArrayList();
		PropertyChangeListener all = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				seen.add("all:" + e.getPropertyName() + "=" + e.getNewValue());
			}
		};
		PropertyChangeListener named = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				seen.add("name:" + e.getNewValue());
			}
		};
		w.addPropertyChangeListener(all);
		w.addPropertyChangeListener("name", named);
		assertTrue(w.hasPropertyChangeListeners("name"));
		// The unnamed listener, added first, runs before the named one for the same event; the age
		// event reaches only the unnamed listener.
		w.firePropertyChange(new PropertyChangeEvent(this, "name", "a", "b"));
		w.firePropertyChange(new PropertyChangeEvent(this, "age", "1", "2"));
		w.removePropertyChangeListener("name", named);
		w.firePropertyChange(new PropertyChangeEvent(this, "name", "b", "c"));
		assertEquals("[all:name=b, name:b, all:age=2, all:name=c]", seen.toString());

		seen.clear();
		w.addVetoableChangeListener(new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
				seen.add(e.getOldValue() + "->" + e.getNewValue());
				if ("bad".equals(e.getNewValue())) {
					throw new PropertyVetoException("no", e);
				}
			}
		});
		w.fireVetoableChange(new PropertyChangeEvent(this, "name", "a", "ok"));
		try {
			// The veto stops the change. The wrapper then fires a revert from bad back to ok to
			// the listener and throws VetoException, whose cause is the listener's
			// PropertyVetoException.
			w.fireVetoableChange(new PropertyChangeEvent(this, "name", "ok", "bad"));
			fail();
		} catch (VetoException e) {
			assertTrue(e.getCause() instanceof PropertyVetoException);
		}
		assertEquals("[a->ok, ok->bad, bad->ok]", seen.toString());
	}

	@Test
	public void namedVetoRevertsUnnamedListeners() {
		GenericEventWrapper w = new GenericEventWrapper();
		final List seen = new ArrayList();
		w.addVetoableChangeListener(new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent e) {
				seen.add(e.getOldValue() + "->" + e.getNewValue());
			}
		});
		w.addVetoableChangeListener("name", new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
				if ("bad".equals(e.getNewValue())) {
					throw new PropertyVetoException("no", e);
				}
			}
		});
		try {
			w.fireVetoableChange(new PropertyChangeEvent(this, "name", "ok", "bad"));
			fail();
		} catch (VetoException e) {
		}
		// The unnamed listener was told of the change before the named one vetoed it, and it also
		// receives the revert, so a veto undoes the change for both kinds of listener.
		assertEquals("[ok->bad, bad->ok]", seen.toString());
	}
}
