/*
 * Target for one method parameter of the named class, held by AbstractTarget.
 */
package com.sylelix.metadata;

public class MethodParameterTarget extends AbstractTarget{

    public MethodParameterTarget(String className, MethodParameter param){
        super(className, param);
    }
}
