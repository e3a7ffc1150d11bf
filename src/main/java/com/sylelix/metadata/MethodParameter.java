/*
 * Identifies one method parameter as a Method plus an int index, written as method#index, for
 * example test(java.lang.String)#0. The static block registers converters for the type and for
 * arrays. equals and hashCode combine both parts, so instances can key attribute maps.
 */
package com.sylelix.metadata;

import com.sylelix.lang.Equal;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

import java.io.Serializable;

/** <p>
 * <code>{@link Method}#{@link Integer}</code><br>
 * Eg. <code>test(java.lang.String)#0</code>
 * </p>
 */
public class MethodParameter implements Serializable{
    private Method method;
    private int parameterIndex;

    static{
        // Converters are registered when this class is initialized, so ConvertUtil can only target
        // MethodParameter after that.
        ConvertUtil.register(
            MethodParameter.class, new MethodParameterConverter(null));
        ConvertUtil.register(
            MethodParameter[].class, new ArrayConverter(null));
    }

    public Method getMethod(){
        return method;
    }

    public void setMethod(Method method){
        this.method = method;
    }

    public int getParameterIndex(){
        return parameterIndex;
    }

    public void setParameterIndex(int parameterIndex){
        this.parameterIndex = parameterIndex;
    }

    public boolean equals(Object obj){
        if(obj == null || !(obj instanceof MethodParameter)){
            return false;
        }
        MethodParameter mp = (MethodParameter)obj;
        // Equal.to compares the two methods, and the indexes must match as well.
        if(Equal.to(method, mp.getMethod()) &&
        mp.getParameterIndex() == parameterIndex){
            return true;
        }else{
            return false;
        }
    }

    public int hashCode(){
        if(method == null){
            return parameterIndex;
        }else{
            // With method hash h and index 1 the result is h * 37 + 1; a null method hashes to the
            // index alone.
            return method.hashCode() * 37 + parameterIndex;
        }
    }

    /** 将对象信息以字符串的方式返回。
     *
     * @return 返回 <code>{@link Method}#{@link Integer}</code>
     */
    public String toString(){
        if(method == null){
            // Without a method the identity string from Object is returned, and it does not parse
            // back.
            return super.toString();
        }else{
            return new StringBuffer(String.valueOf(method.toString())).
                append("#").append(getParameterIndex()).toString();
        }
    }

    /** 根据指定的字符串转换成一个方法参数。
     * 通过调用 {@link java.lang.String#trim() #trim()} 方法移除字符串起、尾部的空格。
     *
     * 字符串必须满足 <code>{@link Method}#{@link Integer}</code> 的格式，
     * 否则转换会失败，返回 <code>null</code>。
     *
     * @param  str 要转换成方法参数的字符串。
     * @return a MethodParameter, <code>null</code> 如果转换失败。
     */
    public static MethodParameter toMethodParameter(
    String str){
        // Null input and trimmed strings shorter than five characters give null straight away.
        if(str == null || str.trim().length() < 5){
            return null;
        }
        String[] tokens = StringUtil.split(str.trim(), "#");
        // Input must split into exactly two parts on '#', otherwise the result is null.
        if(tokens.length != 2){
            return null;
        }
        MethodParameter mp = new MethodParameter();
        // The method part goes through Method.toMethod, which splits on "()" and then on ", ".
        mp.setMethod(Method.toMethod(tokens[0]));
        // A non-numeric index throws NumberFormatException rather than returning null, and
        // MethodParameterConverter handles that as a failure.
        mp.setParameterIndex(new Integer(tokens[1]).intValue());
        return mp;
    }
}
