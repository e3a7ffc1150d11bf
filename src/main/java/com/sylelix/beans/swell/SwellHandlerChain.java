/*
 * Passes a proxied call to the next handler, or else to the bean.
 */
package com.sylelix.beans.swell;

import java.lang.reflect.Method;

public interface SwellHandlerChain {

	public Object doInvoke(Object bean, Object proxy, Method method, Object[] args) throws Throwable;
}
