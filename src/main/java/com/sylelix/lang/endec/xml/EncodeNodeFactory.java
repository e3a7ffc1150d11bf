/*
 * Picks the node kind that will encode one value. The tests run in a fixed order: null, objects
 * already registered in the context, self-encoding objects, arrays, convertible basic values,
 * properties, iterators, collections, maps, and finally beans.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.endec.Name;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * 本类用于工厂创建具体的EncodeNode。
 *
 */
public class EncodeNodeFactory {	
	/**
	 * 创建EncodeNode实例。
	 * 
	 * @param name 属性名。
	 * @param level 递归深度。
	 * @param obj 需编码的对象。
	 * @param ctx 编码器。
	 */
	public static EncodeNode createEncodeNode(Name name, int level, Object obj, EncodeContext ctx) {			
		// Null gets its own node, and no context lookup is made for it.
		if (obj == null) {
			return new NullReferenceNode(name, level, obj ,ctx);
		}
		
		// An object already registered in the context becomes a reference node instead of being
		// walked again.
		if (ctx.getNode(obj) != null) {
			return new ReferenceNode(name, level, obj ,ctx);
		}
		
		if (obj instanceof XMLEncodeAware) {
			return new AwareNode(name, level, (XMLEncodeAware) obj ,ctx);
		}
		
		if (obj.getClass().isArray()) {
			return new ArrayNode(name, level, obj ,ctx);
		}
		
		// A converter for the runtime class makes the value a basic node even if it is also a
		// collection or map.
		if (ConvertUtil.lookup(obj.getClass()) != null) {
			return new BasicNode(name, level, obj ,ctx);
		}
		
		// Properties is a Map, so this test must stay ahead of the Map test.
		if (obj instanceof Properties) {
			return new PropertiesNode(name, level, obj ,ctx);
		}
		
		if (obj instanceof Iterator) {
			return new IteratorNode(name, level, obj ,ctx);
		}
		
		if (obj instanceof Collection) {
			return new CollectionNode(name, level, obj ,ctx);
		}
		
		if (obj instanceof Map) {
			return new MapNode(name, level, obj ,ctx);
		}
		
		// Anything not matched above is encoded property by property as a bean.
		return new BeanNode(name, level, obj ,ctx);
	}
}
