/*
 * Builds the encoding node for an ordinary object. The name delegate lists the property names to
 * write. Each name is looked up in the object's property table. Properties flagged as attributes
 * are collected into an escaped attribute string. Every other property becomes a child node built
 * by EncodeNodeFactory one level deeper. The node registers itself with the context before any
 * property is read.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.StringEscaper;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;

/**
 * 
 * 本类用于处理标准的JavaBean数据，供编码类调用。
 *
 */
public class BeanNode extends AbstractNode {
	/**
	 * 构造bean对应的EncodeNode实例。
	 * 
	 * @param name 属性名。
	 * @param level 递归深度。
	 * @param obj bean实例。
	 * @param ctx 编码器。
	 */	
	public BeanNode(Name name, int level, Object obj, EncodeContext ctx) {					
		super(name, level, obj, ctx);
		
		// Registered before properties are read, so that when a property leads back to this
		// object, the factory's getNode check can find it rather than walking the object again.
		ctx.addNode(this);
		
		EncodeNode[] nodes = null;
		try {
			StringBuffer buffer = new StringBuffer(512);
			// The delegate decides which properties are written and in what order; a listed name
			// with no matching property aborts encoding.
			Name[] names = ctx.getNameDelegate().getName(_obj);
			BeanClass bc = null;
			// Objects that describe themselves supply their own property table; others get one
			// looked up by class name.
			if (_obj instanceof SelfDescribed) {
				bc = ((SelfDescribed) _obj).introspect();				
			} else {
				bc = BeanClassUtil.getBeanClass(_obj.getClass().getName());
			}
			for (int i = 0; i < names.length; i++) {
				Property p = bc.get(names[i].getName());
				if (p == null) {
					throw new Exception("No such property[" + names[i].getName() + "] of " + name.getType().getQulifiedName());
				}
				// Write-only properties are skipped silently rather than treated as errors.
				if (!p.isReadable()) {
					continue;
				}
				// Attributes with a null value are left out entirely. Each written attribute
				// starts with a space, so two values rendered as a and b give ` a="..." b="..."`.
				if (names[i].isAttribute()) {					
					Object pv = p.read(_obj);
					if (pv != null) {
						buffer.append(" ").append(_ctx.getQuanifiedName(names[i])).append("=\"");
						String text = ctx.serialize(pv, names[i]);
						buffer.append(StringEscaper.escapeXml(text)).append("\"");
					}
				} else {					
					// Child values, nulls included, go through the factory. nodes stays null until
					// the first child is added, so a bean with only attributes passes null to
					// setChildren.
					EncodeNode node = EncodeNodeFactory.createEncodeNode(names[i], _level + 1, p.read(_obj), _ctx);	
					nodes = (EncodeNode[]) ArrayUtil.addElement(nodes, node, EncodeNode.class);
				}				
			}
			setChildren(nodes);
			_attrs = buffer.toString();
		} catch (Throwable t) {
			// Any failure, including the missing-property exception, is rethrown unchecked with
			// this node's name attached as context.
			EnhancedRuntimeException e = new EnhancedRuntimeException(t);
			e.context().add("name", _name);
			throw e;
		}
	}	
}
