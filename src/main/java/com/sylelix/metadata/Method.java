package com.sylelix.metadata;

import com.sylelix.lang.Equal;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

import java.io.Serializable;

/** <p>
 * <code>name(arg, ...)</code><br>
 * Eg. <code>run(java.lang.String)</code>
 * </p>
 */
public class Method implements Serializable{
    private String name;
    private String[] args;

    static{
        // Registration happens on class initialization; the null is the default returned for null
        // input.
        ConvertUtil.register(
            Method.class, new MethodConverter(null));
        ConvertUtil.register(
            Method[].class, new ArrayConverter(null));
    }

    public String[] getArgs(){
        return args;
    }

    public void setArgs(String[] args){
        this.args = args;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public boolean equals(Object obj){
        if(obj == null || !(obj instanceof Method)){
            return false;
        }
        Method m = (Method)obj;
        if(Equal.to(name, m.getName()) &&
        Equal.to(args, m.getArgs())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Argument hashes are summed, so reordered arguments hash alike; null arguments add nothing,
     * and a null name gives a hash of zero.
     */
    public int hashCode(){
        if(name == null){
            return 0;
        }else{
            int hc = name.hashCode();
            if(args != null){
                int len = args.length;
                for(int i=0; i<len; i++){
                    if(args[i] != null){
                        hc += args[i].hashCode();
                    }
                }
            }
            return hc;
        }
    }

    /** 将对象信息以字符串的方式返回。
     *
     * @return 返回 <code>name(arg, ...)</code>
     */
    public String toString(){
        // Example: name run with args {java.lang.String, int} gives "run(java.lang.String, int)";
        // null args give "run()".
        String str = "";
        if(args != null){
            int len = args.length;
            for(int i=0; i<len; i++){
                if(i > 0){
                    str += ", ";
                }
                str += args[i];
            }
        }
        return name + "(" + str + ")";
    }

    /** 根据指定的字符串转换成一个方法。
     * 通过调用 {@link java.lang.String#trim() #trim()} 方法移除字符串起、尾部的空格。
     *
     * 字符串必须满足 <code>name(arg, ...)</code> 的格式，
     * 否则转换会失败，返回 <code>null</code>。
     *
     * @param  str 要转换成方法的字符串。
     * @return a Method, <code>null</code> 如果转换失败。
     */
    public static Method toMethod(String str){
        // Three characters is the shortest form, a name plus "()".
        if(str == null || str.trim().length() < 3){
            return null;
        }
        String[] tokens = StringUtil.split(str.trim(), "()");
        Method method = new Method();
        method.setName(tokens[0].trim());
        // With no argument text, args is an empty array, as for a reflected method.
        if(tokens.length == 1){
            method.setArgs(new String[0]);
            return method;
        }
        // Arguments are split on the same ", " separator that toString writes.
        String[] args = StringUtil.split(tokens[1].trim(), ", ");
        method.setArgs(args);
        return method;
    }

    /** 将 <code>{@link java.lang.reflect.Method Method}</code> 信息转换成
     * <code>{@link com.sylelix.metadata.Method Method}</code>。
     *
     * @param  method 指定的需要转换的 <code>java.lang.reflect.Method</code> 对象。
     * @return a Method, <code>null</code> 如果 <code>method</code> 为 <code>null</code>。
     */
    public static Method toMethod(java.lang.reflect.Method method){
        if(method == null){
            return null;
        }
        Method m = new Method();
        m.setName(method.getName());
        Class[] pts = method.getParameterTypes();
        if(pts != null){
            int len = pts.length;
            String[] args = new String[len];
            for(int i=0; i<len; i++){
                // Class.getName gives names like int and [Ljava.lang.String;, so parsed strings
                // must use those forms to compare equal.
                args[i] = pts[i].getName();
            }
            m.setArgs(args);
        }
        return m;
    }
}
