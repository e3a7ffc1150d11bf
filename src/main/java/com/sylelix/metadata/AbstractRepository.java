/*
 * Stores one class's attributes in seven slots, one per target type: a single Attributes for the
 * class and a HashMap for each member kind, keyed by the target. putAttributes dispatches on the
 * TARGET_* constant. For constructors, constructor parameters, methods and method parameters, it
 * parses text targets into their objects first, so a lookup by object and a put by text land on
 * the same key through equals and hashCode. Fields and properties are keyed exactly as given. The
 * map getters return the live maps, and clear empties all of them in place.
 */
package com.sylelix.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the attributes of one class by target type. Subclasses store them through putAttributes,
 * giving the target either as its object (Constructor, ConstructorParameter, Method,
 * MethodParameter, or a field or property name) or as the text those objects write with toString.
 */
public abstract class AbstractRepository implements Repository{
    /**
     * Null until a TARGET_CLASS put, and null again after clear.
     */
    private Attributes _classAttributes;
    /**
     * Keyed by Constructor, whose equals compares only the argument type names. As a result, a key
     * parsed from text and one built by toConstructor from a reflected constructor match when
     * their names agree.
     */
    private Map _constructors = new HashMap();
    private Map _constructorParameters = new HashMap();
    private Map _methods = new HashMap();
    private Map _methodParameters = new HashMap();
    private Map _fields = new HashMap();
    private Map _properties = new HashMap();

    /**
     * Stores attrs for the target of the given type, replacing what the target had.
     *
     * @throws UnsupportedTargetTypeException for a type other than the TARGET_* names, or a
     * target text that does not parse.
     */
    protected void putAttributes(String targetType, Object target, Attributes attrs){
        if(TARGET_CLASS.equals(targetType)){
            // A class target ignores the target argument, and putting a null attrs here clears the
            // class attributes.
            _classAttributes = attrs;
        }else if(TARGET_CONSTRUCTOR.equals(targetType)){
            if(target instanceof String){
                // Text with no bracketed argument list parses to null, which put then rejects.
                target = Constructor.toConstructor((String)target);
            }
            put(_constructors, targetType, target, attrs);
        }else if(TARGET_CONSTRUCTOR_PARAMETER.equals(targetType)){
            if(target instanceof String){
                target = ConstructorParameter.toConstructorParameter((String)target);
            }
            put(_constructorParameters, targetType, target, attrs);
        }else if(TARGET_METHOD.equals(targetType)){
            if(target instanceof String){
                target = Method.toMethod((String)target);
            }
            put(_methods, targetType, target, attrs);
        }else if(TARGET_METHOD_PARAMETER.equals(targetType)){
            if(target instanceof String){
                target = MethodParameter.toMethodParameter((String)target);
            }
            put(_methodParameters, targetType, target, attrs);
        }else if(TARGET_FIELD.equals(targetType)){
            // Field and property targets are stored as given; the getters look them up by name
            // String.
            put(_fields, targetType, target, attrs);
        }else if(TARGET_PROPERTY.equals(targetType)){
            put(_properties, targetType, target, attrs);
        }else{
            // Checked last, so a null targetType also ends up here.
            throw new UnsupportedTargetTypeException(targetType);
        }
    }

    private void put(Map map, String targetType, Object target, Attributes attrs){
        // A null target, including text that failed to parse, is refused with the target type in
        // the message. A null attrs, however, is stored as is.
        if(target == null){
            throw new UnsupportedTargetTypeException("Illegal " + targetType + " target");
        }
        // A second put for an equal target replaces the earlier Attributes.
        map.put(target, attrs);
    }

    public Attributes getClassAttributes(){
        return _classAttributes;
    }

    public Map getConstructorAttributes(){
        // Returns the live map, so the caller sees later puts and clears.
        return _constructors;
    }

    public Attributes getConstructorAttributes(Constructor constructor){
        // Null when the constructor has no entry, or when its stored attrs was null.
        return (Attributes)_constructors.get(constructor);
    }

    public Map getConstructorParameterAttributes(){
        return _constructorParameters;
    }

    public Attributes getConstructorParameterAttributes(ConstructorParameter param){
        return (Attributes)_constructorParameters.get(param);
    }

    public Map getMethodAttributes(){
        return _methods;
    }

    public Attributes getMethodAttributes(Method method){
        return (Attributes)_methods.get(method);
    }

    public Map getMethodParameterAttributes(){
        return _methodParameters;
    }

    public Attributes getMethodParameterAttributes(MethodParameter param){
        return (Attributes)_methodParameters.get(param);
    }

    public Map getFieldAttributes(){
        return _fields;
    }

    public Attributes getFieldAttributes(String field){
        return (Attributes)_fields.get(field);
    }

    public Map getPropertyAttributes(){
        return _properties;
    }

    public Attributes getPropertyAttributes(String propertyName){
        return (Attributes)_properties.get(propertyName);
    }

    /**
     * Empties the maps in place, so any map obtained earlier from the getters becomes empty too.
     */
    public void clear(){
        _classAttributes = null;
        _constructors.clear();
        _constructorParameters.clear();
        _methods.clear();
        _methodParameters.clear();
        _fields.clear();
        _properties.clear();
    }
}
