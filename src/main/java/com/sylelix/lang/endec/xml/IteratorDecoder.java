/*
 * Decodes an element into a single-pass iterator over its decoded children. The result is always a
 * private array-backed iterator, whatever type was declared. Matching children are decoded through
 * DecoderFactory and appended in document order before the constructor returns.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.endec.Decoder;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.reflect.Type;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 本类用于处理实现Iterator接口类型的Element数据。
 *
 */
public class IteratorDecoder implements Decoder {
	/**
	 * Holds the private iterator; decode returns this same instance on each call.
	 */
	private Object _result;
		
	/**
	 * 根据参数构造Decoder实例。
	 * 
	 * @param name 结点对应属性名。
	 * @param type 结点对应属性类型。
	 * @param node 结点对应的Element实例。
	 * @param ctx 解码器。
	 * @throws XMLDecodeException 解码异常。
	 */
	public IteratorDecoder(Name name, Type type, Element node, DecodeContext ctx) throws XMLDecodeException {
		try {
			// The declared type is never instantiated, so no no-argument constructor is needed for
			// it.
			_result = new IteratorImpl();
			IteratorImpl it = (IteratorImpl) _result;
			// Recorded before children are decoded, so an idref inside a child can resolve to this
			// iterator.
			if (node.hasAttribute(EncodeNode.ATTR_ID)) {
				ctx.setReference(node.getAttribute(EncodeNode.ATTR_ID), _result);
			}
			// The delegate is given the new iterator itself, not an instance of the declared type.
			Name ename = ctx.getNameDelegate().getElementName(name, it);
			String eqn = ctx.getQuanifiedName(ename);
			NodeList list = node.getChildNodes();
			int count = list.getLength();
			for (int i = 0; i < count; i++) {
				Node e = list.item(i);
				// Only children whose tag equals the derived element name are decoded; other nodes
				// are ignored.
				if (e.getNodeName().equals(eqn)) {
					it.add(DecoderFactory.createDecoder(ename, (Element) e, ctx).decode());
				}
			}
		} catch (XMLDecodeException e) {
			throw e;
		} catch (Throwable t) {
			XMLDecodeException xe = new XMLDecodeException(t);
			xe.context().add("name", name);
			xe.context().add("type", type);
			xe.context().add("node", node.getTagName());
			throw xe;
		}
	}
	
	/**
	 * 返回Decoder中缓冲的解码后的数据。
	 * 
	 * @return 解码后的实例。
	 */
	public Object decode() {
		return _result;
	}
	
	/**
	 * An array of decoded values plus a read cursor. add is used only while decoding; callers then
	 * only read.
	 */
	private class IteratorImpl implements Iterator {
		private Object[] _objs = new Object[0];
		private int _index = 0;
		
		private void add(Object obj) {
			// The array starts empty, so a childless element yields an iterator whose hasNext is
			// false at once.
			_objs = ArrayUtil.addElement(_objs, obj, Object.class);
		}
		
		public boolean hasNext() {
			// True while the cursor is below the array length: with three values, hasNext is true
			// for cursor 0, 1 and 2.
			if (_index < _objs.length) {
				return true;
			}
			return false;
		}
		
		public Object next() {
			// Returns the current value and advances the cursor; with no reset, the values can be
			// read only once.
			return _objs[_index++];
		}
		
		public void remove() {
			// Removal is not supported.
			throw new UnsupportedOperationException("Remove method is unsupported.");
		}		
	}
}
