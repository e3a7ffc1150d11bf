/*
 * Wraps a bean in a proxy that can be cast to the bean's class and whose handlers add behaviour.
 * ToStringHandler rewrites toString, and EventHander turns each setter call into a property change
 * event, with old and new values, on the shared wrapper. The calls still reach the wrapped bean.
 */
package com.sylelix.beans.swell;

import static org.junit.Assert.*;

import com.sylelix.beans.GenericEventWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GenericSwellerTest {

	public static class Item {
		private String name;
		private int count;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
	}

	@Test
	public void proxyRunsHandlers() throws Exception {
		GenericEventWrapper wrapper = new GenericEventWrapper();
		final List events = new ArrayList();
		wrapper.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				events.add(e.getPropertyName() + ":" + e.getOldValue() + "->" + e.getNewValue());
			}
		});
		GenericSweller sweller = new GenericSweller();
		ToStringHandler tsh = new ToStringHandler();
		sweller.addHandler(tsh);
		sweller.addHandler(new EventHander(Item.class.getName(), wrapper));

		Item bean = new Item();
		Item proxy = (Item) sweller.swell(bean);
		assertNotSame(bean, proxy);
		proxy.setName("pen");
		proxy.setCount(2);
		assertEquals("pen", bean.getName());
		assertEquals("pen", proxy.getName());
		// The old values are the bean's before each set: name was null, and count was the int
		// default 0.
		assertEquals("[name:null->pen, count:0->2]", events.toString());
		String s = proxy.toString();
		assertTrue(s, s.indexOf("pen") >= 0);

		sweller.removeHandler(tsh);
		Item plain = (Item) sweller.swell(bean);
		// With ToStringHandler removed, toString gives Item's own default form, as the wrapped
		// bean's Object.toString would.
		assertTrue(plain.toString().startsWith(Item.class.getName() + "@"));
	}

	public static class Strict extends Item {
		public void setCount(int count) {
			if (count < 0) throw new IllegalArgumentException("count");
			super.setCount(count);
		}
	}

	/**
	 * The proxy passes the bean's own IllegalArgumentException to the caller unwrapped.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void beanExceptionReachesTheCaller() {
		((Item) new GenericSweller().swell(new Strict())).setCount(-1);
	}
}
