/*
 * Answers a no-argument toString on a proxied bean with a table-style rendering of the bean,
 * labelled "obj". Every other call goes on down the chain.
 */
package com.sylelix.beans.swell;

import com.sylelix.lang.style.TableToStringStyle;
import com.sylelix.lang.style.ToStringStyle;

import java.lang.reflect.Method;

public class ToStringHandler implements SwellHandler {

	/**
	 * A single style instance is shared by every handler.
	 */
	private static ToStringStyle TSS = new TableToStringStyle();

	public Object invoke(
		Object bean,
		Object proxy,
		Method method,
		Object[] args,
		SwellHandlerChain chain)
		throws Throwable {

		if ("toString".equals(method.getName())
			&& (args == null || args.length == 0))
			return TSS.style("obj", bean);
		return chain.doInvoke(bean, proxy, method, args);
	}
}
