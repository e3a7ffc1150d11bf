/*
 * Builds proxies that send every call on a bean through an ordered array of SwellHandlers before
 * it reaches the bean. Each proxied call gets its own Chain, whose cursor moves one handler
 * forward on every doInvoke. Once the cursor passes the last handler, the method runs reflectively
 * on the wrapped bean. Adding or removing a handler replaces the array rather than changing it in
 * place.
 */
package com.sylelix.beans.swell;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.ProxyUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GenericSweller implements Sweller {

	protected SwellHandler[] _handlers;

	public void addHandler(SwellHandler handler) {
		if (handler == null)
			return;
		SwellHandler[] handlers = _handlers;
		_handlers =
			(SwellHandler[]) ArrayUtil.addElement(
				handlers,
				handler,
				SwellHandler.class);
	}

	public void removeHandler(SwellHandler handler) {
		if (handler == null || _handlers == null)
			return;
		SwellHandler[] handlers = _handlers;
		for (int i = 0; i < handlers.length; i++) {
			// Handlers are matched by identity, and only the first match is removed.
			if (handler == handlers[i]) {
				_handlers =
					(SwellHandler[]) ArrayUtil.removeElement(
						handlers,
						i,
						SwellHandler.class);
				return;
			}
		}
	}

	public Object swell(Object bean) {
		Assert.notNull(bean, "bean");
		return ProxyUtil.createProxy(
			bean.getClass(),
			new Handler(bean));
	}

	private class Chain implements SwellHandlerChain {

		/**
		 * The cursor starts at -1 because doInvoke increments it before use, so the first call
		 * selects handler 0.
		 */
		private int _cursor = -1;

		public Object doInvoke(
			Object bean,
			Object proxy,
			Method method,
			Object[] args)
			throws Throwable {
			++_cursor;
			// A handler that never calls chain.doInvoke ends the call there, and the bean method
			// is not run.
			if (_handlers != null && _cursor < _handlers.length)
				return _handlers[_cursor].invoke(
					bean,
					proxy,
					method,
					args,
					this);
			try {
				return method.invoke(bean, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper, so callers of the proxy see the exception the
				// bean method actually threw.
				throw e.getTargetException();
			}
		}
	}

	private class Handler implements InvocationHandler {

		private Object _bean;

		private Handler(Object bean) {
			_bean = bean;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if ("finalize".equals(method.getName())) {
				// finalize() is not passed on to the bean
				return null;
			}
			// A new Chain for each call keeps the cursor of one call apart from any other call.
			return new Chain().doInvoke(_bean, proxy, method, args);
		}
	}
}
