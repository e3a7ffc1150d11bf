/*
 * Identifies one constructor parameter as a Constructor paired with an int index, and converts it
 * to and from the text form Constructor#index. Loading the class runs its static block, which
 * registers converters for the single type and for arrays with ConvertUtil. equals and hashCode
 * both use the constructor and the index, so instances can serve as map keys, as RuntimeRepository
 * does.
 */
package com.sylelix.metadata;

import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

import java.io.Serializable;

/** <p>
 * <code>{@link Constructor}#{@link Integer}</code>
 * </p>
 */
public class ConstructorParameter implements Serializable{
    private Constructor constructor;
    private int parameterIndex;

    static{
        // ConvertUtil can only convert to this type after this class has been initialized; the
        // null passed here is the converter's default for null input.
        ConvertUtil.register(
            ConstructorParameter.class, new ConstructorParameterConverter(null));
        ConvertUtil.register(
            ConstructorParameter[].class, new ArrayConverter(null));
    }

    /**
     * Leaves constructor null and index 0; toConstructorParameter fills both through the setters
     * afterwards.
     */
    public ConstructorParameter(){
    }

    public ConstructorParameter(Constructor constructor, int parameterIndex){
        this.constructor = constructor;
        this.parameterIndex = parameterIndex;
    }

    public Constructor getConstructor(){
        return constructor;
    }

    public void setConstructor(Constructor constructor){
        this.constructor = constructor;
    }

    public int getParameterIndex(){
        return parameterIndex;
    }

    public void setParameterIndex(int parameterIndex){
        this.parameterIndex = parameterIndex;
    }

    public boolean equals(Object obj){
        if(obj == null || !(obj instanceof ConstructorParameter)){
            return false;
        }
        ConstructorParameter cp = (ConstructorParameter)obj;
        // The index is checked first; two instances with null constructors and the same index
        // count as equal.
        if(cp.getParameterIndex() != parameterIndex){
            return false;
        }
        if(constructor == null){
            if(cp.getConstructor() == null){
                return true;
            }else{
                return false;
            }
        }
        return constructor.equals(cp.getConstructor());
    }

    public int hashCode(){
        if(constructor == null){
            return parameterIndex;
        }else{
            // With constructor hash h and index 2 this gives h * 37 + 2; with a null constructor
            // the hash is just the index, which still agrees with equals.
            return constructor.hashCode() * 37 + parameterIndex;
        }        
    }

    /** 将对象信息以字符串的方式返回。
     *
     * @return 返回 <code>{@link Constructor}#{@link Integer}</code>
     */
    public String toString(){
        if(constructor == null){
            // Without a constructor the identity string from Object is returned, and that text
            // does not parse back through toConstructorParameter.
            return super.toString();
        }else{
            return new StringBuffer(String.valueOf(constructor.toString())).
                append("#").append(getParameterIndex()).toString();
        }
    }

    /** 根据指定的字符串转换成一个构造器参数。
     * 通过调用 {@link java.lang.String#trim() #trim()} 方法移除字符串起、尾部的空格。
     *
     * 字符串必须满足 <code>{@link Constructor}#{@link Integer}</code> 的格式，
     * 否则转换会失败，返回 <code>null</code>。
     *
     * @param  str 要转换成构造器参数的字符串。
     * @return a ConstructorParameter, <code>null</code> 如果转换失败。
     */
    public static ConstructorParameter toConstructorParameter(
    String str){
        // Null input and trimmed strings under five characters return null before any splitting.
        if(str == null || str.trim().length() < 5){
            return null;
        }
        String[] tokens = StringUtil.split(str.trim(), "#");
        // Input with no '#' or with more than one, such as "a#b#c", yields a token count other
        // than two and returns null.
        if(tokens.length != 2){
            return null;
        }
        ConstructorParameter cp = new ConstructorParameter();
        // The constructor part is handed to Constructor.toConstructor and its result is stored
        // without a further check here.
        cp.setConstructor(Constructor.toConstructor(tokens[0]));
        // A non-numeric index throws NumberFormatException instead of returning null;
        // ConstructorParameterConverter turns that into its failure default or a
        // ConversionException.
        cp.setParameterIndex(new Integer(tokens[1]).intValue());
        return cp;
    }
}
