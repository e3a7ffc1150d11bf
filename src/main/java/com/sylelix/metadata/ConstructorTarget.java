/*
 * Target for one constructor of a class, built from a class name and a Constructor, or from a
 * reflected constructor whose declaring class supplies the name.
 */
package com.sylelix.metadata;

public class ConstructorTarget extends AbstractTarget{

    public ConstructorTarget(String className, Constructor constructor){
        super(className, constructor);
    }

    public ConstructorTarget(java.lang.reflect.Constructor constructor){
        super(constructor.getDeclaringClass().getName(), Constructor.toConstructor(constructor));
    }
}
