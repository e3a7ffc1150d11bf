/*
 * Keeps Credentials objects in the shared registry under PREFIX plus a name, with static register,
 * lookup and deregister built on that one key scheme. The instance locator stores only a name and
 * resolves it through lookup each time getCredentials is called, wrapping any failure in
 * MastException. It is Serializable, and its only instance state is _name; LOG and PREFIX are
 * static and are not written, so a copy that is read back looks the name up in the registry that
 * RegistryUtil gives in its own process.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.MastException;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

import java.io.Serializable;

import org.apache.commons.logging.Log;

/**
 * 将Credentials注册在内置注册中心的Credentials定位器
 */
public class RegistryCredentialsLocator implements CredentialsLocator, Serializable {

	/**
	 * Public and not final, so reassigning it changes every key built from now on; the name
	 * "users" maps to "res/credentials/users" with this value.
	 */
	public static String PREFIX = "res/credentials/";

	private final static Log LOG = LogFactory.getLog(RegistryCredentialsLocator.class.getName());

	/**
	 * The only serialised state; null after the no-arg constructor until setName, in which case
	 * getCredentials fails inside lookup and the failure is wrapped.
	 */
	private String _name;

	/**
	 * 构造函数
	 */
	public RegistryCredentialsLocator() {

		// do nothing
	}

	/**
	 * 构造函数
	 * 
	 * @param name 在注册中心的名称
	 */
	public RegistryCredentialsLocator(String name) {

		Assert.notNull(name, "name");

		_name = name;
	}

	/**
	 * 获取Credentials
	 * 
	 * @return Credentials
	 * @exception MastException 定位Credentials时发生的错误将以MastException抛出。
	 */
	public Credentials getCredentials() throws MastException {

		try {
			// Each call repeats the registry lookup, so a rebinding under the same key is picked
			// up on the next call.
			return lookup(_name);
		} catch (Throwable t) {
			throw new MastException(t);
		}
	}

	/**
	 * 获取在注册中心的名称
	 * 
	 * @return 在注册中心的名称
	 */
	public String getName() {

		return _name;
	}

	/**
	 * 设置在注册中心的名称
	 * 
	 * @param name 在注册中心的名称
	 */
	public void setName(String name) {

		Assert.notNull(name, "name");

		_name = name;
	}

	/**
	 * 注册Credentials
	 * 
	 * @param credentials Credentials
	 * @param name 在注册中心的名称
	 * @exception RegistryException 注册Credentials时发生的错误将以RegistryException抛出。
	 */
	public static void register(Credentials credentials, String name) throws RegistryException {

		Assert.notNull(credentials, "credentials");
		Assert.notNull(name, "name");

		RegistryUtil.getRegistry().bind(new StringBuffer(String.valueOf(PREFIX)).append(name).toString(), credentials);
		// Reached only after bind returns without throwing.
		LOG.info(new StringBuffer("Credentials[").append(name).append("] is registered").toString());
	}

	/**
	 * 注销Credentials
	 * 
	 * @param name 在注册中心的名称
	 * @exception RegistryException 注销Credentials时发生的错误将以RegistryException抛出。
	 */
	public static void deregister(String name) throws RegistryException {

		Assert.notNull(name, "name");

		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());

		// A missing binding returns quietly, so repeated deregistration does not fail, unlike
		// lookup.
		if (obj == null) {
			return;
		}

		// A binding of another type is reported and left bound, so only Credentials objects are
		// ever unbound here.
		if (!(obj instanceof Credentials)) {

			throw new RegistryException(new StringBuffer("Binding is not instance of ").append(Credentials.class.getName()).append(":").append(name).toString(), null);
		}

		RegistryUtil.getRegistry().unbind(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());
		LOG.info(new StringBuffer("Credentials[").append(name).append("] is deregistered").toString());
	}

	/**
	 * 查找Credentials
	 * 
	 * @param name 在注册中心的名称
	 * @return Credentials
	 * @exception RegistryException 查找Credentials时发生的错误将以RegistryException抛出。
	 */
	public static Credentials lookup(String name) throws RegistryException {

		Assert.notNull(name, "name");

		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());

		// Throws instead of returning null, so callers such as getCredentials never receive a null
		// result.
		if (obj == null) {

			throw new RegistryException(new StringBuffer("Binding is not exists:").append(name).toString(), null);
		}

		if (!(obj instanceof Credentials)) {

			throw new RegistryException(new StringBuffer("Binding is not instance of ").append(Credentials.class.getName()).append(":").append(name).toString());
		}

		return (Credentials) obj;
	}

}
