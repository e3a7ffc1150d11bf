/*
 * Target for a named property of a class, held by AbstractTarget.
 */
package com.sylelix.metadata;

public class PropertyTarget extends AbstractTarget{

    public PropertyTarget(String className, String propertyName){
        super(className, propertyName);
    }
}
