/*
 * Encodes a map as a node with one child per entry. Each entry is wrapped in a MapEntryBean and
 * built by EncodeNodeFactory one level deeper under the delegate's element name.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.endec.MapEntryBean;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameException;

import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 本类用于处理所有实现Map接口类型的对象数据，供编码类调用。
 *
 */
public class MapNode extends AbstractNode {
	/**
	 * 构造Map对应的EncodeNode实例。
	 * 
	 * @param name 属性名。
	 * @param level 递归深度。
	 * @param obj Map实例。
	 * @param ctx 编码器。
	 */
	public MapNode(Name name, int level, Object obj, EncodeContext ctx) {
		super(name, level, obj, ctx);	
		// Registered before entries are visited, so an entry reaching this map again becomes a
		// reference.
		ctx.addNode(this);
		
		Map map = (Map) obj;
        // Sized from size() up front; entries fill it in entry-set iteration order.
        EncodeNode[] nodes = new EncodeNode[map.size()];	
        int index = 0;
        Iterator it = map.entrySet().iterator();
        try {
        	Name en = ctx.getNameDelegate().getElementName(name, obj);
        	while (it.hasNext()) {	
        		// A fresh MapEntryBean is built per entry, which is the shape MapDecoder casts
        		// each child element back to.
        		nodes[index++] = EncodeNodeFactory.createEncodeNode(en, level + 1, new MapEntryBean((Map.Entry) it.next()), ctx);
        	}
        	setChildren(nodes);
        } catch (NameException ne) {
        	EnhancedRuntimeException e = new EnhancedRuntimeException(ne);
			e.context().add("name", _name);
			throw e;
        }
	}
}
