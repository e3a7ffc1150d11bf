/*
 * One interception step; it calls chain.doInvoke to continue the call.
 */
package com.sylelix.beans.swell;

import java.lang.reflect.Method;

public interface SwellHandler {

	public Object invoke(Object bean, Object proxy, Method method, Object[] args, SwellHandlerChain chain) throws Throwable;
}
