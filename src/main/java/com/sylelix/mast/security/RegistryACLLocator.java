/*
 * Keeps ACL objects in the shared registry under keys formed as PREFIX plus a name. Static
 * register, lookup and deregister work on those keys, and an instance locator looks up its
 * configured name. register binds, lookup requires an existing binding of type ACL, and deregister
 * unbinds only after checking the type. getACL wraps every failure from lookup in MastException.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.MastException;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

import org.apache.commons.logging.Log;

/**
 * 将ACL注册在内置注册中心的ACL定位器
 */
public class RegistryACLLocator implements ACLLocator {

	/**
	 * Public and not final, so reassigning it changes the keys used by all three static methods;
	 * for example the name "main" maps to "res/acl/main".
	 */
	public static String PREFIX = "res/acl/";

	private final static Log LOG = LogFactory.getLog(RegistryACLLocator.class.getName());

	/**
	 * Stays null after the no-arg constructor until setName is called; getACL then passes null to
	 * lookup, and whatever that throws is wrapped like any other failure.
	 */
	private String _name;

	/**
	 * 构造函数
	 */
	public RegistryACLLocator() {

		// do nothing
	}

	/**
	 * 构造函数
	 * 
	 * @param name ACL在注册中心的在此前缀前注册的名称
	 */
	public RegistryACLLocator(String name) {

		Assert.notNull(name, "name");
		_name = name;
	}

	/**
	 * 定位ACL
	 * 
	 * @return ACL
	 * @exception MastException 定位ACL时发生的错误将以MastException抛出。
	 */
	public ACL getACL() throws MastException {

		try {
			return lookup(_name);
		} catch (Throwable t) {
			throw new MastException(t);
		}
	}

	/**
	 * 获取ACL在注册中心的名称
	 * 
	 * @return ACL在注册中心的在此前缀前注册的名称
	 */
	public String getName() {

		return _name;
	}

	/**
	 * 设置ACL在注册中心的名称
	 * 
	 * @param name ACL在注册中心的在此前缀前注册的名称
	 */
	public void setName(String name) {

		Assert.notNull(name, "name");
		_name = name;
	}

	/**
	 * 注册ACL
	 * 
	 * @param acl ACL
	 * @param name ACL在注册中心的在此前缀前注册的名称
	 * @exception RegistryException 注册ACL时发生的错误将以RegistryException抛出。
	 */
	public static void register(ACL acl, String name) throws RegistryException {

		Assert.notNull(acl, "acl");
		Assert.notNull(name, "name");

		RegistryUtil.getRegistry().bind(new StringBuffer(String.valueOf(PREFIX)).append(name).toString(), acl);
		LOG.info(new StringBuffer("ACL[").append(name).append("] is registered").toString());
	}

	/**
	 * 注销ACL
	 * 
	 * @param name ACL在注册中心的在此前缀前注册的名称
	 * @exception RegistryException 注销ACL时发生的错误将以RegistryException抛出。
	 */
	public static void deregister(String name) throws RegistryException {

		Assert.notNull(name, "name");

		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());

		// A missing binding is treated as already gone and returns quietly, unlike lookup, which
		// throws for it.
		if (obj == null) {
			return;
		}

		// A binding of another type under this key is reported and left in place, so deregister
		// never unbinds a non-ACL object.
		if (!(obj instanceof ACL)) {

			throw new RegistryException(new StringBuffer("Binding is not instance of ").append(ACL.class.getName()).append(":").append(name).toString(), null);
		}

		RegistryUtil.getRegistry().unbind(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());
		LOG.info(new StringBuffer("ACL[").append(name).append("] is deregistered").toString());
	}

	/**
	 * 查找ACL
	 * 
	 * @param name ACL在注册中心的在此前缀前注册的名称
	 * @return ACL
	 * @exception RegistryException 查找ACL时发生的错误将以RegistryException抛出。
	 */
	public static ACL lookup(String name) throws RegistryException {

		Assert.notNull(name, "name");

		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());

		// Missing and wrongly typed bindings are reported separately, so callers can tell an
		// unregistered name from a name bound to something else.
		if (obj == null) {

			throw new RegistryException(new StringBuffer("Binding is not exists:").append(name).toString(), null);
		}

		if (!(obj instanceof ACL)) {

			throw new RegistryException(new StringBuffer("Binding is not instance of ").append(ACL.class.getName()).append(":").append(name).toString());
		}

		return (ACL) obj;
	}

}
