/*
 * Turns slot values to and from strings. When the Name names no handler, or names this class,
 * ConvertUtil does the work, using the class loaded from the slot's qualified type name. Otherwise
 * a fresh instance of the named handler class is made on each call and the work is passed to it.
 */
package com.sylelix.lang.endec;

import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;

/**
 * A default <tt>Handler</tt> which just convert value to string by <tt>ConvertUtil</tt>.
 *
 */
public final class DefaultHandler implements Handler
{
    /**
     * Deserializes a specific object from string, which with an optional encryptation.
     */
    public Object deserialize(String value, Name name)
    {
        if(value == null) return null;
        
        // Checking for this class here stops a Name that names DefaultHandler from creating
        // another DefaultHandler that would pass the call on again without end.
        if(name.getHandler() == null || name.getHandler().equals(getClass())) {
            try {
                return ConvertUtil.convert(value, SingletonClassLoader.getInstance().loadClass(name.getType().getQulifiedName()));
            } catch(ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }else{
            try {
                // The handler class needs a no-argument constructor that is reachable from here.
                // Instantiation failures come back wrapped in RuntimeException, while runtime
                // exceptions, including a ClassCastException for a class that is not a Handler,
                // pass through unchanged.
                Handler handler = (Handler)name.getHandler().newInstance();
                return handler.deserialize(value, name);
            } catch(InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }catch(RuntimeException e){
                throw e;
            }
        }
    }
    
    /**
     * Serializes a specific object to string, which with an optional encryptation.
     */
    public String serialize(Object value, Name name)
    {
        if(value == null) return null;
        
        if(name.getHandler() == null || name.getHandler().equals(getClass())){
            return ConvertUtil.convert(value);
        }else{
            try {
                Handler handler = (Handler)name.getHandler().newInstance();
                return handler.serialize(value, name);
            } catch(InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }catch(RuntimeException e){
                throw e;
            }
        }
    }
}
