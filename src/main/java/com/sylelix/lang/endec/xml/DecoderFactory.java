/*
 * Chooses the decoder for one XML element. Markers on the element are checked first: null, then
 * idref, then a class attribute that overrides the name's declared type. The resolved type then
 * picks a decoder in a fixed order: arrays, dynamic types, self-decoding classes, convertible
 * basic types, iterators, properties, collections, maps, and beans as the fallback.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.endec.Decoder;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.reflect.Type;
import com.sylelix.lang.reflect.TypeUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * 
 * 本类用于工厂创建具体的Decoder，供解码类调用。
 *
 */
public class DecoderFactory {	
	/**
	 * 根据参数类型创建对应的Decoder实例，此工厂方法会自动根据节点的元素属性来判断需要创建的Decoder对象。
	 * 
	 * @param name 属性名。
	 * @param node 节点对应的Element实例。
	 * @param ctx 解码上下文。
	 * @return Decoder实例。
	 * @throws XMLDecodeException 解析过程中任何发生的异常，如无法找到对应类型等等。
	 */
	public static Decoder createDecoder(Name name, Element node, DecodeContext ctx) throws XMLDecodeException {
		// The null marker is tested by presence and wins over every other attribute, so an element
		// carrying both null and idref decodes to null.
		if (node.hasAttribute(EncodeNode.ATTR_NULL)) {
			return new NullReferenceDecoder();
		}
		
		// References are resolved before any type is looked up, so an idref element needs no class
		// attribute.
		if (node.hasAttribute(EncodeNode.ATTR_IDREF)) {
			return new ReferenceDecoder(node.getAttribute(EncodeNode.ATTR_IDREF), ctx);
		}
		
		Type type = name.getType();
		// An explicit class attribute replaces the declared type, so a field declared as a
		// supertype can be filled with the recorded subtype.
		if (node.hasAttribute(EncodeNode.ATTR_CLASS)) {
			try {
				type = TypeUtil.getType(node.getAttribute(EncodeNode.ATTR_CLASS));
			} catch (ClassNotFoundException e) {
				// With the ignore flag set, an unknown class yields null for this element instead
				// of failing the whole decode.
				if (ctx.isIgnoreTypeMissing()) {
					return new NullReferenceDecoder();
				} else {					
					XMLDecodeException xe = new XMLDecodeException(e);
					xe.context().add("name", name);
					xe.context().add("node", node.getTagName());
					throw xe;
				}
			}
		}
		
		// With neither a declared type nor a class attribute there is nothing to build; the same
		// flag decides between null and an error.
		if (type == null) {
			if (ctx.isIgnoreTypeMissing()) {
				return new NullReferenceDecoder();
			} else {
				XMLDecodeException xe = new XMLDecodeException("Missing type");
				xe.context().add("name", name);
				xe.context().add("node", node.toString());
				throw xe;
			}
		}
						
		// A lengths attribute forces array decoding even when the type has no element type.
		if (type.getElement() != null || node.hasAttribute(EncodeNode.ATTR_LENGTHS)) {				
			return new ArrayDecoder(name, type, node, ctx);
		}
		
		// Dynamic types skip class loading and go straight to bean decoding.
		if (type.isDynamic()) {
			return new BeanDecoder(name, type, node, ctx);
		}			
		
		Class clazz = null;		
		try {
			clazz = SingletonClassLoader.getInstance().loadClass(type.getQulifiedName());
		} catch (ClassNotFoundException e) {
			XMLDecodeException xe = new XMLDecodeException(e);
			xe.context().add("name", name);
			xe.context().add("node", node.toString());
			throw xe;
		}
		
		// Order matters. Properties is a Map, so it must be tested before Map. A class that
		// decodes itself and also has a converter goes to AwareDecoder.
		if (XMLDecodeAware.class.isAssignableFrom(clazz)) {		
				return new AwareDecoder(name, type, node, ctx);
		} else if (ConvertUtil.lookup(clazz) != null) {
				return new BasicDecoder(name, type, node, ctx);				
		} else if (Iterator.class.isAssignableFrom(clazz)) {
				return new IteratorDecoder(name, type, node, ctx);
		} else if (Properties.class.isAssignableFrom(clazz)) {
				return new PropertiesDecoder(name, type, node, ctx);				
		} else if (Collection.class.isAssignableFrom(clazz)) {
				return new CollectionDecoder(name, type, node, ctx);				
		} else if (Map.class.isAssignableFrom(clazz)) {
				return new MapDecoder(name, type, node, ctx);				
		} else {
				return new BeanDecoder(name, type, node, ctx);
		}
	}
}
