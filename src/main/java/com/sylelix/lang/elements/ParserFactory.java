/*
 * Chooses the parser for an element by testing its value in a fixed order that ends with the bean
 * parser. Before testing the value's kind, it fills in a missing type from the value.
 */
package com.sylelix.lang.elements;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.lang.reflect.TypeUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 某允许类型的解析器工厂。<br>
 * 
 */
public class ParserFactory {
	protected static Log LOG = LogFactory.getLog(ParserFactory.class.getName());

	/**
	 * 创建解析器
	 * 
	 * @param parent
	 *            父元素。
	 * @param ctx
	 *            上下文。
	 * 
	 * @return 解析器。
	 */
	public static Parser createParser(Element parent, Context ctx) {
		// 检查对象是否为空，如果为空，返回空类型解析器。
		if (parent.getValue() == null)
			return new NullReferenceParser();

		// 检查是否循环引用。
		if (ctx.containsValue(parent.getValue()))
			return new ReferenceParser();

		// The type is derived only when absent; if TypeUtil cannot load the class, it stays null
		// and the failure is only logged at debug level.
		if (parent.getType() == null) {
			if (parent.getValue() instanceof SelfDescribed) {
				parent.setType(((SelfDescribed) parent.getValue())
						.introspect().type());
			} else {
				try {
					parent.setType(TypeUtil.getType(parent.getValue()
							.getClass().getName()));
				} catch (ClassNotFoundException e) {
					LOG.debug(parent.getName(), e);
				}
			}
		}

		// Order matters: a class with a converter is printed as text even if it is a collection,
		// and an object that is both an Enumeration and an Iterator goes to EnumerationParser.
		Class cls = parent.getValue().getClass();

		// 检查是否为数组，如果是返回数组解析器。
		if (cls.isArray())
			return new ArrayParser();

		// 检查是否为基本数据类，如果是返回基本数据类解析器。
		if (ConvertUtil.lookup(cls) != null)
			return new BasicParser();

		// 检查是否为枚举值类，如果是返回枚举值类解析器。
		if (parent.getValue() instanceof Enumeration)
			return new EnumerationParser();

		// 检查是否为迭代器，如果是返回迭代器解析器。
		if (parent.getValue() instanceof Iterator)
			return new IteratorParser();

		// 检查是否为集合类，如果是返回集合类解析器。
		if (parent.getValue() instanceof Collection)
			return new CollectionParser();

		// 检查是否为Map类，如果是返回Map类解析器。
		if (parent.getValue() instanceof Map)
			return new MapParser();

		// 都不是，返回Bean类解析器，将Bean中所有可见的属性解析。
		return new BeanParser();
	}
}
