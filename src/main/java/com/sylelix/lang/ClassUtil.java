/*
 * Reflection helpers for wrapper types, display names, short and package names, and the full
 * superclass and interface chains of a class. Wrapper classes are loaded by name once and cached
 * in package-private static fields. getAllSuperclasses and getAllInterfaces return null, not an
 * empty array, when they find nothing. The name helpers work on the binary name text alone.
 */
package com.sylelix.lang;

import java.util.ArrayList;
import java.util.List;

public class ClassUtil {

    /**
     * The package component separator character
     */
    public static final char PACKAGE_SEPARATOR_CHAR = '.';

    /**
     * The package component separator as a String
     */
    public static final String PACKAGE_SEPARATOR = String.valueOf(PACKAGE_SEPARATOR_CHAR);

    /**
     * The inner class separator character
     */
    public static final char INNER_CLASS_SEPARATOR_CHAR = '$';

    /**
     * The inner class separator as a String
     */
    public static final String INNER_CLASS_SEPARATOR = String.valueOf(INNER_CLASS_SEPARATOR_CHAR);

    /**
     * Requires a non-null primitive class and tests boolean, char, byte, short, int, long and
     * float in turn; the final else branch handles the remaining type.
     */
    public static Class getWrapperClass(Class primitiveClass) {
        Assert.notNull(primitiveClass, "primitiveType");
        Assert.isTrue(primitiveClass.isPrimitive(), new StringBuffer("The specified parameter is not a primitive type:").append(primitiveClass.getName()).toString());
        if (boolean.class.equals(primitiveClass)) {
            // Each branch works the same way. It reads the cached field, calls Class.forName only
            // while the cache is null, then stores and returns the result. Calls made at the same
            // time may each load the class, but they store the same Class object.
            Class tmpClass = booleanWrapperClass;
            if (tmpClass == null)
                try {
                    tmpClass = Class.forName("java.lang.Boolean");
                } catch (ClassNotFoundException e) {
                    // The checked ClassNotFoundException is turned into an unchecked
                    // NoClassDefFoundError, so the method declares no exceptions.
                    throw new NoClassDefFoundError(e.getMessage());
                }
            return booleanWrapperClass = tmpClass;
        }
        if (char.class.equals(primitiveClass)) {
            Class tmpClass = characterWrapperClass;
            if (tmpClass == null)
                try {
                    tmpClass = Class.forName("java.lang.Character");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            return characterWrapperClass = tmpClass;
        }
        if (byte.class.equals(primitiveClass)) {
            Class tmpClass = byteWrapperClass;
            if (tmpClass == null)
                try {
                    tmpClass = Class.forName("java.lang.Byte");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            return byteWrapperClass = tmpClass;
        }
        if (short.class.equals(primitiveClass)) {
            Class tmpClass = shortWrapperClass;
            if (tmpClass == null)
                try {
                    tmpClass = Class.forName("java.lang.Short");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            return shortWrapperClass = tmpClass;
        }
        if (int.class.equals(primitiveClass)) {
            Class tmpClass = integerWrapperClass;
            if (tmpClass == null)
                try {
                    tmpClass = Class.forName("java.lang.Integer");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            return integerWrapperClass = tmpClass;
        }
        if (long.class.equals(primitiveClass)) {
            Class tmpClass = longWrapperClass;
            if (tmpClass == null)
                try {
                    tmpClass = Class.forName("java.lang.Long");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            return longWrapperClass = tmpClass;
        }
        if (float.class.equals(primitiveClass)) {
            Class tmpClass = floatWrapperClass;
            if (tmpClass == null)
                try {
                    tmpClass = Class.forName("java.lang.Float");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            return floatWrapperClass = tmpClass;
        } else {
            Class tmpClass = doubleWrapperClass;
            if (tmpClass == null)
                try {
                    tmpClass = Class.forName("java.lang.Double");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            return doubleWrapperClass = tmpClass;
        }
    }

    /**
     * Non-array classes give getName(); arrays are handed to ArrayUtil.getDefineName.
     */
    public static String getDisplayName(Class clazz) {
        Assert.notNull(clazz, "class");
        if (!clazz.isArray())
            return clazz.getName();
        else
            return ArrayUtil.getDefineName(clazz);
    }

    public static String getShortClassName(Class clazz) {
        Assert.notNull(clazz, "class");
        return getShortClassName(clazz.getName());
    }

    /**
     * Keeps the text after the last '.' and turns each '$' into '.'. For example,
     * "java.util.Map$Entry" has its last dot at 9, so lastDotIndex is 10 and the result is
     * "Map.Entry". A name with no dot is returned whole, with its '$' turned into '.'.
     */
    public static String getShortClassName(String className) {
        Assert.hasLength(className, "className");
        char chars[] = className.toCharArray();
        int lastDotIndex = 0;
        for (int i = 0; i < chars.length; i++)
            if (chars[i] == '.')
                lastDotIndex = i + 1;
            else if (chars[i] == '$')
                chars[i] = '.';

        return new String(chars, lastDotIndex, chars.length - lastDotIndex);
    }

    public static String getPackageName(Class clazz) {
        Assert.notNull(clazz, "class");
        return getPackageName(clazz.getName());
    }

    /**
     * Everything before the last '.', for example "java.util.Map$Entry" becomes "java.util". A
     * name with no dot, such as a class in the default package, gives "".
     */
    public static String getPackageName(String className) {
        Assert.hasLength(className, "className");
        int i = className.lastIndexOf('.');
        if (i == -1)
            return "";
        else
            return className.substring(0, i);
    }

    /**
     * Lists ancestors nearest first, ending at Object. Returns null when clazz is null or has no
     * superclass, which is the case for Object, interfaces and primitives.
     */
    public static Class[] getAllSuperclasses(Class clazz) {
        if (clazz == null)
            return null;
        List superclasses = new ArrayList();
        Class superclass;
        for (superclass = clazz.getSuperclass(); superclass != null; superclass = superclass.getSuperclass())
            superclasses.add(superclass);

        if (superclasses.isEmpty())
            return null;
        Class arry[] = (Class[]) superclasses.toArray(new Class[0]);
        // The array has already been copied out, so clearing the list does not affect what is
        // returned.
        superclasses.clear();
        return arry;
    }

    /**
     * Walks clazz and each of its superclasses. It collects their direct interfaces and, by
     * recursion, each interface's super-interfaces, keeping the first-found order and dropping
     * duplicates with a linear contains check. Returns null when clazz is null or nothing is
     * found.
     */
    public static Class[] getAllInterfaces(Class clazz) {
        if (clazz == null)
            return null;
        List interfaces = new ArrayList();
        Class tmpClass = clazz;
        for (; tmpClass != null; tmpClass = tmpClass.getSuperclass()) {
            Class direct_interfaces[] = tmpClass.getInterfaces();
            for (int i = 0; i < direct_interfaces.length; i++) {
                if (!interfaces.contains(direct_interfaces[i]))
                    interfaces.add(direct_interfaces[i]);
                // For an interface argument the outer loop runs once, since getSuperclass of an
                // interface is null, so the recursion yields just its super-interfaces.
                Class son_interfaces[] = getAllInterfaces(direct_interfaces[i]);
                if (son_interfaces == null)
                    continue;
                for (int j = 0; j < son_interfaces.length; j++)
                    if (!interfaces.contains(son_interfaces[j]))
                        interfaces.add(son_interfaces[j]);

            }

        }

        if (interfaces.isEmpty()) {
            return null;
        } else {
            Class arry[] = (Class[]) interfaces.toArray(new Class[0]);
            interfaces.clear();
            return arry;
        }
    }

    /**
     * The answer depends only on whether the binary name contains '$'; for example,
     * "java.util.Map$Entry" gives true. Anonymous and local classes match too, as does any class
     * whose own name contains '$'.
     */
    public static boolean isInnerClass(Class clazz) {
        Assert.notNull(clazz, "class");
        Class classClass1 = classClass;
        if (classClass1 == null)
            try {
                classClass1 = Class.forName("java.lang.Class");
            } catch (ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        classClass = classClass1;
        if (classClass1.isAssignableFrom(clazz)) ;
        if (clazz.getName().indexOf('$') >= 0)
            return true;
        else
            return false;
    }

    /**
     * The cache fields from here down start null and are filled on first use by getWrapperClass.
     */
    static Class booleanWrapperClass;

    static Class characterWrapperClass;

    static Class byteWrapperClass;

    static Class shortWrapperClass;

    static Class integerWrapperClass;

    static Class longWrapperClass;

    static Class floatWrapperClass;

    static Class doubleWrapperClass;

    /**
     * Cached by isInnerClass.
     */
    static Class classClass;
}
