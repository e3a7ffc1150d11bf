/*
 * Target for one constructor parameter of the named class, held by AbstractTarget.
 */
package com.sylelix.metadata;

public class ConstructorParameterTarget extends AbstractTarget{

    public ConstructorParameterTarget(String className, ConstructorParameter param){
        super(className, param);
    }
}
