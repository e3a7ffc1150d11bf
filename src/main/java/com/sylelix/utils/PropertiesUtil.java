package com.sylelix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Loads properties files from the class path by base name, as ResourceBundle names them:
 * "prefs.XMLConfig" is read from prefs/XMLConfig.properties.
 */
public class PropertiesUtil {

	public static Properties loadProperties(String baseName) throws MissingResourceException {
		Properties props = new Properties();
		if(!load(props, baseName)) {
			throw new MissingResourceException("Can't find properties " + baseName, baseName, "");
		}
		return props;
	}

	/**
	 * Reads the base file, then baseName_language and baseName_language_COUNTRY over it; at least
	 * one of them must exist.
	 */
	public static Properties loadProperties(String baseName, Locale locale) throws MissingResourceException {
		Properties props = new Properties();
		boolean found = load(props, baseName);
		if(locale != null && locale.getLanguage().length() > 0) {
			found |= load(props, baseName + "_" + locale.getLanguage());
			if(locale.getCountry().length() > 0) {
				found |= load(props, baseName + "_" + locale.getLanguage() + "_" + locale.getCountry());
			}
		}
		if(!found) {
			throw new MissingResourceException("Can't find properties " + baseName + " for " + locale, baseName, "");
		}
		return props;
	}

	/**
	 * Reinterprets every key and value, read as ISO-8859-1 by Properties.load, in the given
	 * charset. The same Properties is changed and returned.
	 */
	public static Properties converEncoding(Properties props, String charSet) {
		try {
			Properties out = new Properties();
			for(Iterator it = props.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry)it.next();
				out.put(convert((String)e.getKey(), charSet), convert((String)e.getValue(), charSet));
			}
			props.clear();
			props.putAll(out);
		} catch(UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported charset: " + charSet);
		}
		return props;
	}

	/**
	 * Text that already holds characters beyond ISO-8859-1 (from unicode escapes) is left as it is.
	 */
	private static String convert(String s, String charSet) throws UnsupportedEncodingException {
		for(int i = 0; i < s.length(); i++) {
			if(s.charAt(i) > 0xff) return s;
		}
		return new String(s.getBytes("ISO-8859-1"), charSet);
	}

	private static boolean load(Properties props, String name) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if(cl == null) cl = PropertiesUtil.class.getClassLoader();
		URL url = cl.getResource(name.replace('.', '/') + ".properties");
		if(url == null) return false;
		try {
			InputStream in = url.openStream();
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch(IOException e) {
			MissingResourceException me = new MissingResourceException("Can't read " + url, name, "");
			me.initCause(e);
			throw me;
		}
		return true;
	}
}
