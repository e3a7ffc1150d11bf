package com.sylelix.lang;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The one class loader the framework loads classes by name through. Its parent is the loader of
 * the framework itself, and addURL adds further places (for example a project's output folder)
 * to search. loadClass also takes the names of primitive types and source-style array names such
 * as "int[]" or "java.lang.String[][]".
 */
public class SingletonClassLoader extends URLClassLoader {
	private static SingletonClassLoader _instance;

	private SingletonClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	public static synchronized SingletonClassLoader getInstance() {
		if (_instance == null) {
			_instance = new SingletonClassLoader(SingletonClassLoader.class.getClassLoader());
		}
		return _instance;
	}

	public void addURL(URL url) {
		super.addURL(url);
	}

	public Class loadClass(String name) throws ClassNotFoundException {
		Assert.notNull(name, "name");
		if (name.endsWith("[]")) {
			Class c = loadClass(name.substring(0, name.length() - 2).trim());
			return java.lang.reflect.Array.newInstance(c, 0).getClass();
		}
		if ("boolean".equals(name))
			return boolean.class;
		if ("byte".equals(name))
			return byte.class;
		if ("char".equals(name))
			return char.class;
		if ("short".equals(name))
			return short.class;
		if ("int".equals(name))
			return int.class;
		if ("long".equals(name))
			return long.class;
		if ("float".equals(name))
			return float.class;
		if ("double".equals(name))
			return double.class;
		if ("void".equals(name))
			return void.class;
		if (name.startsWith("[")) {
			return Class.forName(name, false, this);
		}
		// Classes load initialized, so one that registers its converter in a static block (the
		// Resource classes) has done so before the decoder asks ConvertUtil for it.
		Class c = super.loadClass(name);
		return Class.forName(c.getName(), true, c.getClassLoader());
	}
}
