/*
 * Holds the routing table for Scheduler: the ContextFactory that builds a Context per request, and
 * an ordered array of ResponserMappings from alias to responser name. On each add or remove, the
 * mappings field is reassigned to the array that ArrayUtil returns. Add refuses a duplicate alias,
 * and alias lookup returns the first match. ScheduleFile reads and writes this class as XML.
 */
package com.sylelix.mast;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;

import java.io.Serializable;

public class Schedule implements Cloneable, Serializable
{
    private ContextFactory contextFactory;

    private ResponserMapping[] mappings;

    public ContextFactory getContextFactory()
    {
        return contextFactory;
    }

    public void setContextFactory(ContextFactory contextFactory)
    {
        this.contextFactory = contextFactory;
    }

    /**
     * Returns the field itself, not a copy, so changes made to the array's elements through it
     * affect this schedule.
     */
    public ResponserMapping[] getMappings()
    {
        return mappings;
    }

    public void setMappings(ResponserMapping[] mappings)
    {
        this.mappings = mappings;
    }
    
    /**
     * 找出指定别名的Responser映射
     * 
     * @param alias 指定别名
     * @return 找到的那个映射，如果没有则返回null
     */
    public ResponserMapping findResponserMappingByAlias(String alias)
    {
        // Linear search in which the first equal alias wins; this matters if setMappings was given
        // duplicate aliases.
        if(mappings == null || alias == null)
            return null;
        
        int len = mappings.length;
        for(int i = 0;i < len;i++)
        {
            if(alias.equals(mappings[i].getAlias()))
                return mappings[i];
        }
        
        return null;
    }
    
    /**
     * 找出指定Responser对应的映射
     * 
     * @param responser 指定的Responser
     * @return 找到的那些映射，如果参数为null或尚无任何映射则返回null
     */
    public ResponserMapping[] findResponserMappingByResponser(String responser)
    {
        // Unlike the alias lookup, this collects every match. It returns an empty array when
        // mappings exist but none match, and null only for a null argument or no mappings.
        if(mappings == null || responser == null)
            return null;
        
        ResponserMapping[] rms = new ResponserMapping[0];
        int len = mappings.length;
        for(int i = 0; i < len;i++)
        {
            if(responser.equals(mappings[i].getResponser()))
                rms = (ResponserMapping[])ArrayUtil.addElement(rms,mappings[i],ResponserMapping.class);
        }
        
        return rms;
    }

    /**
     * 加入Responser映射
     * 
     * @param mapping
     * @throws ResponserMappingAlreadyExistsException
     */
    public void addResponserMapping(ResponserMapping mapping) throws ResponserMappingAlreadyExistsException
    {
        // Alias and responser must both be set, because the lookups compare against them.
        Assert.notNull(mapping,"mapping");
        Assert.notNull(mapping.getAlias(),"mapping.getAlias()");
        Assert.notNull(mapping.getResponser(),"mapping.getResponser()");
        
        // Example: with aliases a and b present, adding another mapping with alias a throws with
        // message a and leaves the array unchanged.
        if(findResponserMappingByAlias(mapping.getAlias()) != null)
            throw new ResponserMappingAlreadyExistsException(mapping.getAlias());
        
        mappings = (ResponserMapping[])ArrayUtil.addElement(mappings,mapping,ResponserMapping.class);
    }
    
    /**
     * 删除Responser映射
     * 
     * @param alias 需要删除的Responser映射别名
     */
    public void removeResponserMapping(String alias)
    {
        if(mappings == null || alias == null)
            return ;
        
        int len = mappings.length;
        for(int i = 0;i < len;i++)
        {
            if(alias.equals(mappings[i].getAlias()))
            {
                // Only the first mapping with this alias is removed; an unknown alias leaves the
                // array untouched.
                mappings = (ResponserMapping[]) ArrayUtil.removeElement(mappings,i,ResponserMapping.class);
                return ;
            }
        }
    }
    
    /**
     * 交换位置
     * 
     * @param index1 索引下标1
     * @param index2 索引下标2
     * @return 成功返回true，否则返回false
     */
    public boolean swapResponserMapping(int index1,int index2)
    {
        // Order matters because alias lookup stops at the first match.
        return ArrayUtil.swap(mappings,index1,index2);
    }
    
    /**
     * 克隆
     * 
     * @return 克隆后的对象
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
    	// super.clone copies fields shallowly, so the array is cloned so that swaps on the copy do
    	// not reorder this schedule; the ResponserMapping objects and the context factory stay
    	// shared.
    	Schedule schedule = (Schedule) super.clone();
    	if(mappings != null)
    		schedule.mappings = mappings.clone();
    	return schedule;
    }

}
