/*
 * Memoizes the name arrays built by the superclass for each bean type, so later beans of the same
 * type skip introspection and get that same array back. The cache key is the introspected
 * qualified type name for SelfDescribed beans and the runtime class name for all others.
 */
package com.sylelix.lang.endec;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalReference;
import com.sylelix.lang.reflect.SelfDescribed;

import java.util.HashMap;
import java.util.Map;

/**
 * A cached {@link GenericNameDelegate}.
 * 
 */
public class CachedNameDelegate extends ProfileNameDelegate
{
    /**Mapping between type name -&gt; name sequence.*/
    protected Map _cache = new HashMap();


    /**
     * Hidden constructor.
     */
    protected CachedNameDelegate()
    {
    }

    /**
     * Gets all sub names in the bean.
     */
    public Name[] getName(Object bean) throws NameException
    {
        Assert.notNull(bean, "bean");

        String className = null;
        if(bean instanceof SelfDescribed){
            className = ((SelfDescribed)bean).introspect().type().getQulifiedName();
        }else{
            className = bean.getClass().getName();
        }
        
        // A cache hit returns the very array stored earlier, so every caller for that type shares
        // it, and changing its elements changes later results.
        Name names[] = (Name[])this._cache.get(className);
        if(names == null){
            names = super.getName(bean);
            this._cache.put(className, names);
        }
        
        return names;
    }
    
    /**
     * Gets an instance.
     */
    public static CachedNameDelegate getInstance()
    {
        return (CachedNameDelegate)REF.get();
    }
    /**
     * getInstance hands out whatever REF.get() returns; createInstance builds a new delegate, with
     * its own empty cache, whenever REF asks for one.
     */
    private final static LocalReference REF = new LocalReference()
    {
        protected Object createInstance()
        {
            return new CachedNameDelegate();
        }
    };

}
