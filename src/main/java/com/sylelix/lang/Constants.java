package com.sylelix.lang;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The public static fields of a class as a name/value table, looked up either way.
 */
public class Constants {
	private String[] _keys;

	private Object[] _values;

	public Constants(Class clazz) {
		Assert.notNull(clazz, "class");
		List keys = new ArrayList();
		List values = new ArrayList();
		Field[] fields = clazz.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers())) {
				try {
					values.add(fields[i].get(null));
					keys.add(fields[i].getName());
				} catch (IllegalAccessException e) {
				}
			}
		}
		_keys = (String[]) keys.toArray(new String[0]);
		_values = values.toArray();
	}

	/**
	 * The names of all constants, in declaration order.
	 */
	public String[] keys() {
		return _keys.clone();
	}

	/**
	 * The name of the first constant whose value equals value, or null.
	 */
	public String findKey(Object value) {
		for (int i = 0; i < _values.length; i++) {
			if (Equal.to(_values[i], value)) {
				return _keys[i];
			}
		}
		return null;
	}

	/**
	 * The value of the constant named key, or null.
	 */
	public Object findValue(String key) {
		for (int i = 0; i < _keys.length; i++) {
			if (_keys[i].equals(key)) {
				return _values[i];
			}
		}
		return null;
	}
}
