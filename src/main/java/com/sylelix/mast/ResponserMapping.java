package com.sylelix.mast;

import java.io.Serializable;

/**
 * String形式Responser映射
 */
public class ResponserMapping implements Serializable, Cloneable
{
    private String responser;

    private String alias;

    /**
     * 构造新的映射
     * 
     */
    public ResponserMapping()
    {
    }

    /**
     * 构造新的映射
     * 
     */
    public ResponserMapping(String alias, String responser)
    {
        this.alias = alias;
        this.responser = responser;
    }

    /**
     * responser 属性
     * 
     * @return responser 属性
     */
    public String getResponser()
    {
        return responser;
    }

    /**
     * 别名
     * 
     * @return 别名
     */
    public String getAlias()
    {
        return alias;
    }

    /**
     * 设置responser
     * 
     * @param responser responser要设置的值。
     */
    public void setResponser(String responser)
    {
        this.responser = responser;
    }

    /**
     * 设置别名
     * 
     * @param alias 别名
     */
    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    /**
     * 克隆
     * 
     * @return 克隆后的对象
     * @see java.lang.Object#clone()
     */
    protected Object clone()
    {
        return new ResponserMapping(getAlias(),getResponser());
    }
}
