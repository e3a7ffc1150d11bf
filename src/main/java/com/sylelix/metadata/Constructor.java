package com.sylelix.metadata;

import com.sylelix.lang.Equal;
import com.sylelix.lang.StringUtil;

import java.io.Serializable;

/** <p>
 * <code>(arg, ...)</code><br>
 * Eg. <code>(java.lang.String, int)</code>; the class is named by the repository or target.
 * </p>
 */
public class Constructor implements Serializable{
    private String[] args;

    public String[] getArgs(){
        return args;
    }

    public void setArgs(String[] args){
        this.args = args;
    }

    public boolean equals(Object obj){
        if(obj == null || !(obj instanceof Constructor)){
            return false;
        }
        return Equal.to(args, ((Constructor)obj).getArgs());
    }

    public int hashCode(){
        int hc = 17;
        if(args != null){
            for(int i=0; i<args.length; i++){
                if(args[i] != null){
                    hc += args[i].hashCode();
                }
            }
        }
        return hc;
    }

    /**
     * @return <code>(arg, ...)</code>
     */
    public String toString(){
        StringBuffer sb = new StringBuffer("(");
        if(args != null){
            for(int i=0; i<args.length; i++){
                if(i > 0){
                    sb.append(", ");
                }
                sb.append(args[i]);
            }
        }
        return sb.append(")").toString();
    }

    /**
     * Parses <code>(arg, ...)</code>; text before the opening bracket is ignored.
     *
     * @return a Constructor, <code>null</code> if the text has no bracketed argument list.
     */
    public static Constructor toConstructor(String str){
        if(str == null){
            return null;
        }
        int bgn = str.indexOf('(');
        int end = str.lastIndexOf(')');
        if(bgn < 0 || end < bgn){
            return null;
        }
        Constructor c = new Constructor();
        String text = str.substring(bgn + 1, end).trim();
        // No arguments leave args null, as toConstructor(java.lang.reflect.Constructor) does.
        if(text.length() > 0){
            c.setArgs(StringUtil.split(text, ", "));
        }
        return c;
    }

    /**
     * Uses the Class.getName forms of the parameter types.
     *
     * @return a Constructor, <code>null</code> if <code>constructor</code> is <code>null</code>.
     */
    public static Constructor toConstructor(java.lang.reflect.Constructor constructor){
        if(constructor == null){
            return null;
        }
        Constructor c = new Constructor();
        Class[] pts = constructor.getParameterTypes();
        if(pts.length > 0){
            String[] args = new String[pts.length];
            for(int i=0; i<pts.length; i++){
                args[i] = pts[i].getName();
            }
            c.setArgs(args);
        }
        return c;
    }
}
