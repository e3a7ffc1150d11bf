package com.sylelix.lang.reflect;

import java.io.Serializable;

/**
 * 类型抽象<em></em>
 */
public interface Type extends Serializable
{
    /**
     * 是否是基本类型，包括:<br>
     * boolean,byte,char,short,int,long,float,double,
     * Boolean,Byte,Character,Short,Integer,Long,Float,Double
     * @return boolean
     */
    public boolean isPrimitive();

    /**
     * 是否是动态对象(大写的首字母,但第二个也是大写的,如URL,RELoad,XTable,FSDir,...)<em></em>
     * @return boolean
     */
    public boolean isDynamic();

    /**
     * 返回Dynameic对象的BeanClass类名
     * <code>
     * Setter all\(\)<br>
     * {<br>
     * ...<br>
     * }<br>
     * </code>
     * @return String
     */
    public String getDynamicBeanClassName();

    /**
     * 获取类型的元素类型<em></em>
     * @return Type
     */
    public Type getElement();

    /**
     * 获取类型的维度<em></em>
     * @return int
     */
    public int getDimension();

    /**
     * 获取类型名称<em></em>
     * @return String
     */
    public String getName();

    /**
     * 获取类型全限定名<em></em>
     * @return String
     */
    public String getQulifiedName();

    /**
     * 获取类型全限定包名
     * @return String
     */
    public String getQulifiedPackageName();
}
