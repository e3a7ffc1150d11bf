/*
 * Supplies commons-logging Log instances and falls back to a console logger when commons-logging
 * cannot be used. Loading the class runs a privileged discovery of the commons-logging factory
 * once, and failures there are swallowed. getLog then asks commons-logging directly; if that
 * throws anything, it returns the inner console Log, which writes timestamped lines at every
 * level. The resolved factory class is cached in a static field.
 */
package com.sylelix.lang;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.commons.discovery.tools.DiscoverSingleton;
import org.apache.commons.logging.Log;

public class LogFactory {

    static {
        // Runs discovery once when the class loads and discards the result. Anything thrown here
        // is ignored so that class initialization succeeds and getLog can still use the fallback.
        try {
            getLogFactory();
        }
        catch (Throwable t) {
            // getLog falls back to the console logger.
        }
    }

    /**
     * Catching Throwable rather than Exception also covers linkage errors such as
     * NoClassDefFoundError when commons-logging is absent. A new console logger is built on each
     * failing call, not cached.
     */
    public static Log getLog(String name) {
        try {
            return org.apache.commons.logging.LogFactory.getLog(name);
        }
        catch (Throwable t) {
            // LogImpl is a non-static inner class, so it needs an enclosing instance; a throwaway
            // LogFactory supplies one.
            return new LogFactory().new LogImpl(name);
        }
    }

    /**
     * Each call prints the TimeUtil timestamp, then " [CONSILE-LEVEL] name - message" on standard
     * output. When a throwable is passed, printStackTrace sends its trace to standard error, a
     * separate stream.
     */
    private class LogImpl implements Log {

        private LogImpl(String name) {
            // The name is shortened once here, so every log line reuses the ClassUtil result.
            _name = ClassUtil.getShortClassName(name);
        }

        public void debug(Object obj, Throwable throwable) {
            System.out.print(TimeUtil.dateTimeWithMs());
            // String concatenation turns a null obj into the text "null" rather than throwing.
            System.out.println(" [CONSILE-DEBUG] " + _name + " - " + obj);
            if (throwable != null)
                throwable.printStackTrace();
        }

        public void debug(Object obj) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-DEBUG] " + _name + " - " + obj);
        }

        public void error(Object obj, Throwable throwable) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-ERROR] " + _name + " - " + obj);
            if (throwable != null)
                throwable.printStackTrace();
        }

        public void error(Object obj) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-ERROR] " + _name + " - " + obj);
        }

        public void fatal(Object obj, Throwable throwable) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-FATAL] " + _name + " - " + obj);
            if (throwable != null)
                throwable.printStackTrace();
        }

        public void fatal(Object obj) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-FATAL] " + _name + " - " + obj);
        }

        public void info(Object obj, Throwable throwable) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-INFO ] " + _name + " - " + obj);
            if (throwable != null)
                throwable.printStackTrace();
        }

        public void info(Object obj) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-INFO ] " + _name + " - " + obj);
        }

        /**
         * Every is*Enabled check returns true, so there is no level filtering and guarded log
         * calls always run.
         */
        public boolean isDebugEnabled() {
            return true;
        }

        public boolean isErrorEnabled() {
            return true;
        }

        public boolean isFatalEnabled() {
            return true;
        }

        public boolean isInfoEnabled() {
            return true;
        }

        public boolean isTraceEnabled() {
            return true;
        }

        public boolean isWarnEnabled() {
            return true;
        }

        public void trace(Object obj, Throwable throwable) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-TRACE] " + _name + " - " + obj);
            if (throwable != null)
                throwable.printStackTrace();
        }

        public void trace(Object obj) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-TRACE] " + _name + " - " + obj);
        }

        public void warn(Object obj, Throwable throwable) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-WARN ] " + _name + " - " + obj);
            if (throwable != null)
                throwable.printStackTrace();
        }

        public void warn(Object obj) {
            System.out.print(TimeUtil.dateTimeWithMs());
            System.out.println(" [CONSILE-WARN ] " + _name + " - " + obj);
        }

        private String _name;

    }

    private static final org.apache.commons.logging.LogFactory getLogFactory() {
        return (org.apache.commons.logging.LogFactory) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                // Reading the static cache first means Class.forName runs only until one lookup
                // succeeds.
                Class c = logFactoryClass;
                if (c == null) {
                    try {
                        c = Class.forName("org.apache.commons.logging.LogFactory");
                    }
                    catch (ClassNotFoundException e) {
                        // ClassNotFoundException is rethrown as an Error; the static initializer
                        // catches it as a Throwable.
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    logFactoryClass = c;
                }
                // Commons-discovery finds the LogFactory singleton using the
                // commons-logging.properties resource. It defaults to LogFactoryImpl when nothing
                // else is configured.
                return DiscoverSingleton.find(c, "commons-logging.properties", "org.apache.commons.logging.impl.LogFactoryImpl");
            }

        });
    }

    static Class logFactoryClass;


}
