/*
 * Describes an identity unit: an id that is assigned or generated, a display text, a comment, and
 * a tree of Res entries whose root is created on first access. read parses an XML resource and
 * decodes it into an Identity. write encodes the instance under an "identity" root element,
 * closing the stream in finally and only logging close failures. findResById hands the search to
 * the root Res.
 */
package com.sylelix.mast.security;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.utils.Sequencer;
import com.sylelix.xml.DocumentUtil;
import com.sylelix.xml.XMLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

/**
 * 标识单元
 */
public class Identity implements Serializable {

	private final static Log LOG = LogFactory.getLog(Identity.class.getName());

	/**
	 * 标识单元ID
	 */
	private String identityid;

	/**
	 * 标识单元名称
	 */
	private String text;

	/**
	 * 标识单元资源信息
	 */
	private Res res;

	/**
	 * 备注
	 */
	private String comment;

	/**
	 * 获取标识单元资源信息
	 *
	 * @return 标识单元资源信息
	 */
	public Res getRes() {

		// Creates a default root Res, enabled and labelled "ROOT", on first access and keeps it,
		// so later calls return the same object.
		if (res == null) {

			res = new Res();

			res.setFlag(Flag.ENABLED);
			res.setText("ROOT");
		}

		return res;
	}

	/**
	 * 设置标识单元资源信息
	 *
	 * @param res
	 *            标识单元资源信息
	 */
	public void setRes(Res res) {

		this.res = res;
	}

	/**
	 * 获取备注
	 *
	 * @return 备注
	 */
	public String getComment() {

		return this.comment;
	}

	/**
	 * 设置备注
	 *
	 * @param s
	 *            备注
	 */
	public void setComment(String s) {

		this.comment = s;
	}

	/**
	 * 获取标识单元ID
	 *
	 * @return 标识单元ID
	 */
	public String getIdentityid() {

		// The id is built once from "idt" plus the next Sequencer number and then kept;
		// setIdentityid overrides it, and setting null lets the next call generate a new one.
		if (identityid == null) {
			identityid = new StringBuffer("idt").append(Sequencer.numberSequence()).toString();
		}

		return identityid;
	}

	/**
	 * 设置标识单元ID
	 *
	 * @param identityid
	 *            标识单元ID
	 */
	public void setIdentityid(String identityid) {

		this.identityid = identityid;
	}

	/**
	 * 获取标识单元名称
	 *
	 * @return 标识单元名称
	 */
	public String getText() {

		return text;
	}

	/**
	 * 设置标识单元名称
	 *
	 * @param text
	 *            标识单元名称
	 */
	public void setText(String text) {

		this.text = text;
	}

	/**
	 * 以id在res中寻找<code>Res</code>
	 *
	 * @param id
	 *            资源id
	 * @param isRecursive
	 *            是否递归查找
	 * @return Res
	 */
	public Res findResById(String id, boolean isRecursive) {

		// Reads the field rather than calling getRes, so before getRes has built the default root,
		// or after setRes(null), this returns null instead of searching a root.
		if (res == null) {
			return null;
		}

		return res.findResById(id, isRecursive);
	}

	/**
	 * 读取标识单元
	 *
	 * @param resource
	 *            资源标识
	 * @return Identity
	 * @exception EIOException 从resource读取信息时发生的错误将以EIOException抛出。
	 * @exception XMLException 解析类似于identity.xml时发生的与器XML相关的错误将以XMLException抛出。
	 * @exception EndecException 还原Identity实例时发生的错误将以EndecException抛出。
	 */
	public static Identity read(Resource resource) throws EIOException, XMLException, EndecException {

		Assert.notNull(resource, "resource");

		InputStream in = null;

		try {

			in = resource.createInputStream();

			Document document = new DocumentUtil().parse(in, false, null);

			// A ClassNotFoundException from decoding is rewrapped as EndecException; the declared
			// exceptions pass through unchanged.
			return (Identity) new XMLDecoder(document, Identity.class.getName(), null).decode();

		} catch (EIOException e) {
			throw e;
		} catch (XMLException e) {
			throw e;
		} catch (EndecException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			throw new EndecException(e);
		} finally {
			// Only logs close failures, so they cannot hide the decoded result or an earlier
			// exception.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Throwable t) {
				LOG.error(resource.toDescription(), t);
			}
		}
	}

	/**
	 * 保存当前的标识单元信息
	 *
	 * @param resource
	 *            输出的资源
	 * @exception EIOException 将信息输出到resource时发生的错误将以EIOException抛出。
	 * @exception EndecException 转换Identity至xml文档时发生的错误将以EndecException抛出。
	 */
	public void write(Resource resource) throws EIOException, EndecException {

		Assert.notNull(resource, "resource");

		OutputStream out = null;

		try {

			out = resource.createOutputStream();

			XMLEncoder encoder = new XMLEncoder(out, "identity", null);

			encoder.encode(this);

			// Flushing inside the try sends a buffered write failure to EIOException, while an
			// error in close afterwards is only logged.
			out.flush();

		} catch (EIOException e) {
			throw e;
		} catch (EndecException e) {
			throw e;
		} catch (IOException e) {
			throw new EIOException(e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Throwable t) {
				LOG.error(resource.toDescription(), t);
			}
		}
	}

}
