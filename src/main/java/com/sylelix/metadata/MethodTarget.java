/*
 * Target for a method of a class, given directly or taken from a reflected method.
 */
package com.sylelix.metadata;

public class MethodTarget extends AbstractTarget{

    public MethodTarget(String className, Method method){
        super(className, method);
    }

    public MethodTarget(java.lang.reflect.Method method){
        super(method.getDeclaringClass().getName(),
            Method.toMethod(method));
    }
    
}
