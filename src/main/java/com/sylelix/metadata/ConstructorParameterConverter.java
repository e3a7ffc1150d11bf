/*
 * Turns any value into a ConstructorParameter by parsing its toString() form with
 * ConstructorParameter.toConstructorParameter. For null input it returns the null-input default if
 * one is set, and otherwise throws NullInputException. Other failures give the failure default or
 * a ConversionException.
 */
package com.sylelix.metadata;

import com.sylelix.lang.converters.AbstractConverter;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.NullInputException;

/** 将字符串（{@link ConstructorParameter#toString()}）转换成
 * {@link ConstructorParameter 构造器参数}对象的转换器。
 */
public class ConstructorParameterConverter extends AbstractConverter{

    public ConstructorParameterConverter(){
        super();
    }

    public ConstructorParameterConverter(
    Object defaultValueAsNullInput){
        super(defaultValueAsNullInput);
    }

    public ConstructorParameterConverter(
    Object defaultValueAsNullInput, Object defaultValueAsFailure){
        super(defaultValueAsNullInput, defaultValueAsFailure);
    }

    public Object convert(Class type, Object value){
        // Null is handled before parsing, because value.toString() would fail on it.
        if(value == null){
            if(_useDefaultAsNullInput){
                return _defaultValueAsNullInput;
            }else{
                throw new NullInputException("No value specified", null);
            }
        }
        try{
            // A null result from the parser is returned as is and is not treated as a failure.
            return ConstructorParameter.toConstructorParameter(value.toString());
        }catch(ConversionException cee){
            // An existing ConversionException is rethrown unchanged, so it is neither wrapped nor
            // replaced by the failure default.
            throw cee;
        }catch(Throwable t){
            // Any other throwable, such as NumberFormatException from a bad index, ends up here.
            if(_useDefaultAsFailure){
                return _defaultValueAsFailure;
            }else{
                throw new ConversionException("Can not convert to " +
                    ConstructorParameter.class.getName() + ":" + value, t);
            }
        }
    }
}
