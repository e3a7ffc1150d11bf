/*
 * Holds an in-memory array of user credentials keyed by username and moves the whole set to and
 * from an XML resource. add and authenticate go through findCredential, and remove scans the same
 * way, so in all three the first entry whose username matches wins. read parses the resource into
 * a DOM and rebuilds an instance with XMLDecoder, and write serialises the current instance under
 * a "credentials" root with XMLEncoder.
 */
package com.sylelix.mast.security;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.xml.DocumentUtil;
import com.sylelix.xml.XMLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

/**
 * 用户凭据管理
 */
public class Credentials {

	private final static Log LOG = LogFactory.getLog(Credentials.class.getName());

	/**
	 * 用户凭据项
	 */
	private Credential[] items;

	/**
	 * 用户凭据项
	 *
	 * @return users
	 */
	public Credential[] getItems() {

		// Replaces a null array with an empty one and stores it, so callers can loop over the
		// result without a null check.
		if (items == null) {
			items = new Credential[0];
		}

		return items;
	}

	/**
	 * 用户凭据项
	 *
	 * @param credentials users
	 */
	public void setItems(Credential[] credentials) {

		items = credentials;
	}

	/**
	 * 根据用户名寻找用户
	 *
	 * @param name
	 *            用户名
	 * @return 用户凭据项
	 */
	public Credential findCredential(String name) {

		if (name == null) {
			return null;
		}

		Credential[] items = getItems();

		for (int i = 0, isize = items.length; i < isize; i++) {

			if (name.equals(items[i].getUsername())) {
				return items[i];
			}
		}

		return null;
	}

	/**
	 * 添加用户
	 *
	 * @param credential
	 *            用户凭据项
	 * @return 是否添加成功
	 */
	public boolean add(Credential credential) {

		// Usernames are kept unique: an existing username makes this return false rather than
		// replace the entry. A credential with a null username passes the check, because
		// findCredential returns null for a null name.
		if ((credential == null) || (this.findCredential(credential.getUsername()) != null)) {
			return false;
		}

		items = (Credential[]) ArrayUtil.addElement(items, credential, Credential.class);

		return true;
	}

	/**
	 * 删除用户
	 *
	 * @param name 用户名
	 * @return 被删除的用户凭据项
	 */
	public Credential remove(String name) {

		if (name == null) {
			return null;
		}

		Credential[] items = getItems();

		for (int i = 0, isize = items.length; i < isize; i++) {

			if (name.equals(items[i].getUsername())) {

				Credential r = items[i];

				// The index i comes from the same array as this.items, since getItems stored it in
				// the field, so exactly the matched entry is dropped; returning at once means only
				// the first match is removed.
				this.items = (Credential[]) ArrayUtil.removeElement(this.items, i, Credential.class);

				return r;
			}
		}

		return null;
	}

	/**
	 * 根据用户凭据认证用户
	 *
	 * @param username
	 *            输入的用户
	 * @param password
	 *            输入的密码
	 * @return 是否认证通过
	 */
	public boolean authenticate(String username, String password) {

		Credential credential = this.findCredential(username);

		// An unknown user, a null password or a null stored password all give false, so the
		// comparison below never sees null.
		if ((credential == null) || (password == null)) {
			return false;
		}

		String expected = credential.getPassword();

		if (expected == null) {
			return false;
		}

		return constantTimeEquals(password, expected);
	}

	/**
	 * Walks every character of expected whatever the position of the first mismatch, OR-ing
	 * differences into diff, while the length XOR makes diff nonzero when lengths differ. Example:
	 * given "ab" and expected "abc" start with diff = 2 ^ 3 = 1, so the result is false even
	 * though the first two characters match; missing characters of given count as 0.
	 */
	private static boolean constantTimeEquals(String given, String expected) {

		char[] a = given.toCharArray();
		char[] b = expected.toCharArray();

		int diff = a.length ^ b.length;

		for (int i = 0; i < b.length; i++) {
			char c = (i < a.length) ? a[i] : 0;
			diff |= c ^ b[i];
		}

		return diff == 0;
	}

	/**
	 * 读取用户凭据
	 *
	 * @param resource
	 *            资源标识
	 * @return Credentials
	 * @exception EIOException 从resource读取信息时发生的错误将以EIOException抛出。
	 * @exception XMLException 解析类似于credentials.xml时发生的与器XML相关的错误将以XMLException抛出。
	 * @exception EndecException 还原Credentials实例时发生的错误将以EndecException抛出。
	 */
	public static Credentials read(Resource resource) throws EIOException, XMLException, EndecException {

		Assert.notNull(resource, "resource");

		InputStream in = null;

		try {

			in = resource.createInputStream();

			Document document = new DocumentUtil().parse(in, false, null);

			// A ClassNotFoundException from decoding is rewrapped as EndecException, and the three
			// declared exception types pass through unchanged.
			return (Credentials) new XMLDecoder(document, Credentials.class.getName(), null).decode();

		} catch (EIOException e) {
			throw e;
		} catch (XMLException e) {
			throw e;
		} catch (EndecException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			throw new EndecException(e);
		} finally {
			// Close failures are only logged, so they neither replace the returned value nor mask
			// an exception already leaving the try.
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
	 * 保存当前的用户凭据
	 *
	 * @param resource
	 *            输出的资源
	 * @exception EIOException 将信息输出到resource时发生的错误将以EIOException抛出。
	 * @exception EndecException 转换Credentials至xml文档时发生的错误将以EndecException抛出。
	 */
	public void write(Resource resource) throws EIOException, EndecException {

		Assert.notNull(resource, "resource");

		OutputStream out = null;

		try {

			out = resource.createOutputStream();

			XMLEncoder encoder = new XMLEncoder(out, "credentials", null);

			encoder.encode(this);

			// Flushing inside the try sends a buffered write failure to the IOException catch as
			// EIOException, while a later failure in close is only logged.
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
