/*
 * Builds runtime proxies whose calls all go to one InvocationHandler, using a JDK dynamic proxy
 * for an interface and a CGLIB subclass for any other class. It can also tell whether a class is
 * either kind of proxy. The CGLIB route wraps the handler in an adapter so both routes share one
 * handler contract, and getRawClass walks up superclasses until it leaves the proxy classes.
 */
package com.sylelix.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * proxy util
 */
public class ProxyUtil {
    /**
     * 创建代理类
     *
     * @param clazz    类
     * @param headler  调用句柄
     * @return 代理类实例
     */
    @SuppressWarnings("unchecked")
    public static Object createProxy(Class clazz, InvocationHandler headler) {
        Assert.notNull(clazz, "class");
        Assert.notNull(headler, "invocationHandler");

        // java.lang.reflect.Proxy can implement interfaces only, so any other class needs a CGLIB
        // subclass; that class must be non-final and have an accessible no-argument constructor
        // for Enhancer.create.
        if (clazz.isInterface()) {
            return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] {clazz}, headler);
        } else {
            Enhancer enhancer = new Enhancer();
            enhancer.setSuperclass(clazz);
            enhancer.setCallback(new MethodInterceptorAdapter(headler));

            return enhancer.create();
        }
    }

    /**
     * CGLib使用
     */
    @SuppressWarnings("unchecked")
    private static class MethodInterceptorAdapter implements MethodInterceptor {
        private InvocationHandler _headler = null;

        private MethodInterceptorAdapter(InvocationHandler headler) {
            _headler = headler;
        }

        /**
         * Passes the enhanced instance, the intercepted method and its arguments to the handler;
         * the MethodProxy is not used.
         */
        public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
            return _headler.invoke(obj, method, args);
        }
    }

    /**
     * 判断是否为代理类
     *
     * @param clazz  类
     * @return 如果为代理类，则返回true，否则返回false
     */
    @SuppressWarnings("unchecked")
    public static boolean isProxyClass(Class clazz) {
        Assert.notNull(clazz, "class");

        if (Proxy.isProxyClass(clazz)) {
            return true;
        } else if (Enhancer.isEnhanced(clazz)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取得原始类，即非代理类
     *
     * @param clazz 类
     * @return 原始类
     */
    @SuppressWarnings("unchecked")
    public static Class getRawClass(Class clazz) {
        Assert.notNull(clazz, "class");

        if (!isProxyClass(clazz)) {
            return clazz;
        }

        // A CGLIB proxy's superclass is the class it enhanced, so one step usually reaches it; a
        // JDK proxy's superclass is java.lang.reflect.Proxy, which is not a proxy class and so is
        // returned.
        Class superClass = clazz.getSuperclass();
        if (superClass == null) {
            return null;
        }

        return getRawClass(superClass);
    }
}
