package com.sylelix.metadata;

/**
 * A class name with the object that names a member inside that class.
 */
public abstract class AbstractTarget implements Target{
    private String _className;
    private Object _target;

    protected AbstractTarget(String className, Object target){
        _className = className;
        _target = target;
    }

    public String getClassName(){
        return _className;
    }

    public Object getTarget(){
        return _target;
    }
}
