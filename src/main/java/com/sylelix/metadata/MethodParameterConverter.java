/*
 * Turns any value into a MethodParameter by parsing its toString() form. Null input and failed
 * parsing are resolved through the AbstractConverter defaults or the matching exception.
 */
package com.sylelix.metadata;

import com.sylelix.lang.converters.AbstractConverter;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.NullInputException;

/** 将字符串（{@link MethodParameter#toString()}）转换成
 * {@link MethodParameter 方法参数}对象的转换器。
 */
public class MethodParameterConverter extends AbstractConverter{

    public MethodParameterConverter(){
        super();
    }

    public MethodParameterConverter(
    Object defaultValueAsNullInput){
        super(defaultValueAsNullInput);
    }

    public MethodParameterConverter(
    Object defaultValueAsNullInput, Object defaultValueAsFailure){
        super(defaultValueAsNullInput, defaultValueAsFailure);
    }

    public Object convert(Class type, Object value){
        // Null is checked first, since value.toString() would throw on it.
        if(value == null){
            if(_useDefaultAsNullInput){
                return _defaultValueAsNullInput;
            }else{
                throw new NullInputException("No value specified", null);
            }
        }
        try{
            // If the parser returns null, that null is returned; it does not count as a failure.
            return MethodParameter.toMethodParameter(value.toString());
        }catch(ConversionException cee){
            // Rethrown as is, so an existing ConversionException is never replaced by the default.
            throw cee;
        }catch(Throwable t){
            // Other throwables, such as NumberFormatException from the index, reach this branch.
            if(_useDefaultAsFailure){
                return _defaultValueAsFailure;
            }else{
                throw new ConversionException("Can not convert to " +
                    MethodParameter.class.getName() + ":" + value, t);
            }
        }
    }
}
