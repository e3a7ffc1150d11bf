/*
 * Keeps listener objects of one listener type in an array and notifies them by calling one method
 * on each, in the order they were added. The method is looked up by name and parameter types on
 * that type. The array stays null until the first add, and null listeners are ignored. Any failure
 * in lookup or invocation is rethrown wrapped in an unchecked exception.
 */
package com.sylelix.dev;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.EnhancedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds listeners of one listener type and notifies them by reflection.
 */
public class Listeners {

    public Listeners(Class clazz) {
        _clazz = clazz;
    }

    public void addListener(Object listener) {
        if (listener == null) {
            return;
        }
        _listeners = ArrayUtil.addElement(_listeners, listener, Object.class);
    }

    public void removeListener(Object listener) {
        if (listener == null || _listeners == null) {
            return;
        }
        int len = _listeners.length;
        for (int i = 0; i < len; i ++) {
            // Matches by identity, not equals, and removes only the first match, so a listener
            // added twice must be removed twice.
            if (listener == _listeners[i]) {
                _listeners = ArrayUtil.removeElement(_listeners, i , Object.class);
                break;
            }
        }
    }

    /**
     * Invokes the named method of the listener type on every registered listener.
     */
    public void fire(String methodName, Class [] paramTypes, Object [] args) {
        if (_listeners == null || _listeners.length == 0) {
            return;
        }
        int len = _listeners.length;
        try {
            // The method is resolved on the listener type, not on each listener's own class. A
            // failure in one listener ends the loop, so the listeners after it are not called.
            Method method = _clazz.getMethod(methodName, paramTypes);
            for (int i = 0; i < len; i ++) {
                method.invoke(_listeners[i], args);
            }
        }
        catch (InvocationTargetException expt) {
            throw new EnhancedRuntimeException(expt);
        }
        catch (Throwable cause) {
            throw new EnhancedRuntimeException(cause);
        }
    }

    private Object [] _listeners;
    private Class _clazz;
}
