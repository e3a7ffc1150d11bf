/*
 * Reports each setter call made through a swelled proxy as a property change. For a recognised
 * setter it reads the property before and after passing the call down the handler chain. It then
 * fires a PropertyChangeEvent carrying both values through the wrapper. For a dynamic bean class,
 * the only setter is set(String, value), and its first argument names the property.
 */
package com.sylelix.beans.swell;

import com.sylelix.beans.EventWrapper;
import com.sylelix.lang.Assert;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.BeanIntrospectionException;
import com.sylelix.lang.reflect.Property;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Method;

public class EventHander implements SwellHandler {

	private BeanClass _bc;
	private EventWrapper _wrapper;

	public EventHander(String className, EventWrapper wrapper)
		throws BeanIntrospectionException, ClassNotFoundException {
		Assert.notNull(className, "className");
		Assert.notNull(wrapper, "wrapper");
		_bc = BeanClassUtil.getBeanClass(className);
		_wrapper = wrapper;
	}

	public Object invoke(
		Object bean, Object proxy, Method method, Object[] args, SwellHandlerChain chain)
		throws Throwable {
		// A null name means the call is not a setter, so it is passed on without any event.
		String name = parseMethod(method, args);
		if (name != null) {
			Property property = _bc.get(name);
			// The old value has to be read before the chain runs, because a later handler or the
			// bean itself does the write.
			Object oldValue = property.read(bean);
			Object result = chain.doInvoke(bean, proxy, method, args);
			Object newValue = property.read(bean);
			_wrapper.firePropertyChange(new PropertyChangeEvent(bean, name, oldValue, newValue));
			return result;
		}
		return chain.doInvoke(bean, proxy, method, args);
	}

	/**
	 * Returns the name of the property a setter call changes, or null if
	 * the call is not a setter.
	 */
	private String parseMethod(Method method, Object[] args) {
		String methodName = method.getName();
		if (methodName.startsWith("set")
			&& method.getReturnType().equals(Void.TYPE)
			&& args != null) {
			if (_bc.type().isDynamic()) {
				if (methodName.equals("set")
					&& args.length == 2
					&& method.getParameterTypes()[0].equals(String.class)) {
					return (String) args[0];
				}
			} else if (args.length == 1 && methodName.length() > 3) {
				// For a regular class the name is whatever follows "set", with its first letter
				// lower-cased; for example, setFirstName gives firstName.
				return methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
			}
		}
		return null;
	}
}
