/*
 * Writes a self-closing element carrying a null marker for a null value, using the context's
 * indent and line end.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.StringUtil;
import com.sylelix.lang.endec.Name;

import java.io.Writer;

/**
 * 
 * 本类用于处理空引用数据，供其它Node类调用。
 *
 */
public class NullReferenceNode extends AbstractNode {
	/**
	 * 根据参数构造NullReferenceNode实例。
	 * 
	 * @param name 属性名。
	 * @param level 递归深度。
	 * @param obj 对应的对象实例。
	 * @param ctx 编码器。
	 */
	public NullReferenceNode(Name name, int level, Object obj, EncodeContext ctx) {
		// The node is never registered with the context.
		super(name, level, obj, ctx);
	}

	/**
	 * 把结点转换为Xml节点开始的字符串。
	 * 
	 * @param writer 输出流。
	 */
	protected void start(Writer writer) throws XMLEncodeException {				
		try {
			String indent = _ctx.getIndent();
			if (indent != null) {
				// The indent is repeated once per level, so level 2 with a two-space indent writes
				// four spaces; a null indent writes none.
				writer.write(StringUtil.repeat(indent, _level));
			}		
			writer.write(new StringBuffer("<").append(_ctx.getQuanifiedName(_name)).toString());
			// The namespace declaration is written only when it is non-empty.
			if (_nsdeclaration != null && _nsdeclaration.length() > 0) {
				writer.write(new StringBuffer(" ").append(_nsdeclaration).toString());
			}
			// DecoderFactory checks this attribute only for presence, so its value is never read
			// back.
			writer.write(" null=\"true\"/>");
			if (_ctx.getEol() != null) {
				writer.write(_ctx.getEol());
			}
		} catch (Throwable t) {
			XMLEncodeException e = new XMLEncodeException("start encode xml node", t);
			e.context().add("name", _name);
			throw e;
		}
	}
}
