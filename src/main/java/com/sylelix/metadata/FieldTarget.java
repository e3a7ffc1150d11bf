/*
 * Target for a field, given by class and field name or taken from a reflected Field.
 */
package com.sylelix.metadata;

import java.lang.reflect.Field;

public class FieldTarget extends AbstractTarget{

    public FieldTarget(String className, String fieldName){
        super(className, fieldName);
    }

    public FieldTarget(Field field){
        this(field.getDeclaringClass().getName(), field.getName());
    }
}
