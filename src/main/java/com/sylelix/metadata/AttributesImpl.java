package com.sylelix.metadata;

/**
 * Attributes held in an array, in the order given; null slots are skipped.
 */
public class AttributesImpl implements Attributes{
    private Object[] _attrs;

    public AttributesImpl(Object[] attrs){
        _attrs = attrs == null ? new Object[0] : attrs;
    }

    public Object getAttribute(Class clazz){
        for(int i=0; i<_attrs.length; i++){
            if(clazz.isInstance(_attrs[i])){
                return _attrs[i];
            }
        }
        return null;
    }
}
