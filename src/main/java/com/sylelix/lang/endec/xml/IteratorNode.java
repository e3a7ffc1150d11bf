/*
 * Encodes an iterator as a node whose children are the values it yields. Each value is built by
 * EncodeNodeFactory one level deeper under the delegate's element name.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameException;

import java.util.Iterator;

/**
 * 
 * 本类用于处理所有实现Iterator接口类型的对象数据，供编码类调用。
 *
 */
public class IteratorNode extends AbstractNode {
	/**
	 * 构造Iterator对应的EncodeNode实例。
	 * 
	 * @param name 属性名。
	 * @param level 递归深度。
	 * @param obj Iterator实例。
	 * @param ctx 编码器。
	 */
	public IteratorNode(Name name, int level, Object obj, EncodeContext ctx) {		
		super(name, level, obj, ctx);
		
		// Registered before the values are visited, so a value that is this iterator again becomes
		// a reference.
		ctx.addNode(this);
		
		Iterator it = (Iterator) obj;
        // The size is not known in advance, so the array grows per value; an empty iterator leaves
        // it null.
        EncodeNode[] nodes = null;	
        try {
        	Name en = ctx.getNameDelegate().getElementName(name, obj);
        	// Encoding consumes the iterator, leaving it exhausted afterwards.
        	while (it.hasNext()) {
        		 EncodeNode node = EncodeNodeFactory.createEncodeNode(en, level + 1, it.next(), ctx);
        		 nodes = (EncodeNode[]) ArrayUtil.addElement(nodes, node, EncodeNode.class);
        	}
        	setChildren(nodes);
        } catch (NameException ne) {
        	EnhancedRuntimeException e = new EnhancedRuntimeException(ne);
			e.context().add("name", _name);
			throw e;
        }
	}
}
