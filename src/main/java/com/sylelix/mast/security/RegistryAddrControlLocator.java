/*
 * Keeps AddrControl objects in the shared registry under PREFIX plus a name. The static register,
 * lookup and deregister methods share that key scheme, and the instance locator resolves its own
 * configured name through lookup. lookup insists that the binding exists and is an AddrControl.
 * deregister ignores absent names but refuses to unbind a binding of another type. getAddrControl
 * turns any failure into MastException.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.MastException;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

import org.apache.commons.logging.Log;

/**
 * 将AddrControl注册在内置注册中心的AddrControl定位器
 */
public class RegistryAddrControlLocator implements AddrControlLocator {

	/**
	 * Public and not final, so changing it moves all future keys; the name "edge" maps to
	 * "res/addrcontrol/edge" with the default value.
	 */
	public static String PREFIX = "res/addrcontrol/";

	private final static Log LOG = LogFactory.getLog(RegistryAddrControlLocator.class.getName());

	/**
	 * Null until a name is given through the constructor or setName; getAddrControl with no name
	 * set fails inside lookup, and that failure is wrapped as MastException.
	 */
	private String _name;

	/**
	 * 构造函数
	 */
	public RegistryAddrControlLocator() {

		// do nothing
	}

	/**
	 * 构造函数
	 * 
	 * @param name 在注册中心的名称
	 */
	public RegistryAddrControlLocator(String name) {

		Assert.notNull(name, "name");

		_name = name;
	}

	/**
	 * 获取AddrControl
	 * 
	 * @return AddrControl
	 * @exception MastException 定位AddrControl时发生的错误将以MastException抛出。
	 */
	public AddrControl getAddrControl() throws MastException {

		try {
			return lookup(_name);
		} catch (Throwable t) {
			// Every Throwable, registry errors and runtime errors alike, reaches callers as
			// MastException with the original as cause.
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
	 * 注册AddrControl
	 * 
	 * @param control AddrControl
	 * @param name 在注册中心的名称
	 * @exception RegistryException 注册AddrControl时发生的错误将以RegistryException抛出。
	 */
	public static void register(AddrControl control, String name) throws RegistryException {

		Assert.notNull(control, "AddrControl");
		Assert.notNull(name, "name");

		RegistryUtil.getRegistry().bind(new StringBuffer(String.valueOf(PREFIX)).append(name).toString(), control);
		// Logged only after bind returns, so the message appears only for a binding that did not
		// throw.
		LOG.info(new StringBuffer("AddrControl[").append(name).append("] is registered").toString());
	}

	/**
	 * 注销AddrControl
	 * 
	 * @param name 在注册中心的名称
	 * @exception RegistryException 注销AddrControl时发生的错误将以RegistryException抛出。
	 */
	public static void deregister(String name) throws RegistryException {

		Assert.notNull(name, "name");

		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());

		// An unknown name is not an error here, so deregistering twice is harmless, while lookup
		// throws for the same case.
		if (obj == null) {
			return;
		}

		// A binding of the wrong type under this key is kept and reported rather than removed.
		if (!(obj instanceof AddrControl)) {

			throw new RegistryException(new StringBuffer("Binding is not instance of ").append(AddrControl.class.getName()).append(":").append(name).toString(), null);
		}

		RegistryUtil.getRegistry().unbind(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());
		LOG.info(new StringBuffer("AddrControl[").append(name).append("] is deregistered").toString());
	}

	/**
	 * 查找AddrControl
	 * 
	 * @param name 在注册中心的名称
	 * @return AddrControl
	 * @exception RegistryException 查找AddrControl时发生的错误将以RegistryException抛出。
	 */
	public static AddrControl lookup(String name) throws RegistryException {

		Assert.notNull(name, "name");

		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(String.valueOf(PREFIX)).append(name).toString());

		// An absent binding and a wrongly typed one give different RegistryException messages.
		if (obj == null) {

			throw new RegistryException(new StringBuffer("Binding is not exists:").append(name).toString(), null);
		}

		if (!(obj instanceof AddrControl)) {

			throw new RegistryException(new StringBuffer("Binding is not instance of ").append(AddrControl.class.getName()).append(":").append(name).toString());
		}

		return (AddrControl) obj;
	}

}
