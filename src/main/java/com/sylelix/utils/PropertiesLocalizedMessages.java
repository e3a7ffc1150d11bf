package com.sylelix.utils;

import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LocalizedMessages;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * 属性资源国际化信息
 * 
 */
public class PropertiesLocalizedMessages implements LocalizedMessages {
	/**
	 * 属性资源的名称
	 */
	private String _baseName;

	/**
	 * 属性缓存
	 */
	private Map _cache;

	/**
	 * 读取属性资源时所使用的字符集
	 */
	private String _charSet;

	/**
	 * 初始化
	 * 
	 * @param baseName
	 *            属性资源的名称
	 */
	public PropertiesLocalizedMessages(String baseName) {
		// baseName must be non-empty.
		Assert.hasLength(baseName, "baseName");
		this._baseName = baseName;
		this._cache = new HashMap();
	}

	/**
	 * 返回指定的 <code>Locale</code> 的国际化信息。
	 * 
	 * @param key
	 *            要检索的消息的指定键
	 * @param locale
	 *            要为其检索消息的 <code>Locale</code>
	 * 
	 * @return 消息，不解析
	 * 
	 * @see LocalizedMessages#getLocalizedMessage(String, Locale)
	 */
	public String getLocalizedMessage(String key, Locale locale) {
		if (key == null) {
			return null;
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		// Each locale is loaded once and cached under it: the base resource with its language and
		// country resources read over it.
		Properties props = (Properties) _cache.get(locale);
		if (props == null) {
			try {
				props = PropertiesUtil.loadProperties(_baseName, locale);
				// The charset applies only at load time, so setCharSet does not change locales
				// already cached.
				if (getCharSet() != null && getCharSet().length() > 0) {
					PropertiesUtil.converEncoding(props, getCharSet());
				}
				// A missing resource caches nothing, so the call returns null and the load is
				// retried next time.
				_cache.put(locale, props);
			} catch (MissingResourceException e) {
			}
		}
		if (props == null) {
			return null;
		}
		return props.getProperty(key);
	}

	public String getCharSet() {
		return _charSet;
	}

	public void setCharSet(String charSet) {
		_charSet = charSet;
	}

	/** @see Object#finalize() */
	public void finalize() throws Throwable {
		Cleaner.clean(_cache);
		super.finalize();
	}
}
