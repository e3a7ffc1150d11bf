/*
 * Converts a value into a Method. A reflected java.lang.reflect.Method is converted directly, and
 * any other value is parsed from its toString() form. Null input and failures are handled through
 * the defaults inherited from AbstractConverter, or else by the matching exception.
 */
package com.sylelix.metadata;

import com.sylelix.lang.converters.AbstractConverter;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.NullInputException;

/** 将字符串（{@link Method#toString()}）转换成
 * {@link Method 方法}对象的转换器。
 */
public class MethodConverter extends AbstractConverter{

    public MethodConverter(){
        super();
    }

    public MethodConverter(
    Object defaultValueAsNullInput){
        super(defaultValueAsNullInput);
    }

    public MethodConverter(
    Object defaultValueAsNullInput, Object defaultValueAsFailure){
        super(defaultValueAsNullInput, defaultValueAsFailure);
    }

    public Object convert(Class type, Object value){
        // Null is handled before the instanceof test, so a reflected method is never null when it
        // reaches the next branch.
        if(value == null){
            if(_useDefaultAsNullInput){
                return _defaultValueAsNullInput;
            }else{
                throw new NullInputException("No value specified", null);
            }
        }
        try{
            // Reflected methods are converted from their parameter types, which skips the text
            // round trip.
            if(value instanceof java.lang.reflect.Method){
                return Method.toMethod((java.lang.reflect.Method)value);
            }else{
                // Non-reflective values rely on toString() giving the name(arg, ...) form.
                return Method.toMethod(value.toString());
            }
        }catch(ConversionException cee){
            // ConversionException passes through unwrapped, bypassing the failure default.
            throw cee;
        }catch(Throwable t){
            // Every other throwable falls back to the failure default if one is set, and otherwise
            // is wrapped with the offending value in the message.
            if(_useDefaultAsFailure){
                return _defaultValueAsFailure;
            }else{
                throw new ConversionException("Can not convert to " +
                    Method.class.getName() + ":" + value, t);
            }
        }
    }
}
