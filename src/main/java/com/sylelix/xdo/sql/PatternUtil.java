/*
 * Static front end over an Actor instance held in a LocalReference, which is created through
 * createInstance and preloaded with five built-in patterns. parse runs every registered pattern
 * over the same input, each writing its findings into the shared Properties. Registration is keyed
 * by the pattern's class, so at most one instance per class exists, and deregistering any instance
 * of a class removes that class's entry.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LocalReference;

import java.util.HashMap;
import java.util.Properties;

/**
 * 模式工具类。
 */
public class PatternUtil
{
    /**
     * 分析并且按照此模式的其它方法所要求把需要的内容写入到输出中，如果没有发现此模式，则跳过。
     * @param input 需要分析的原始数据。
     * @param output 需要填写此模式数据的属性列表。
     */
    public static void parse(String input,Properties output) 
    {
        getActor().parse(input, output);
    }
    
    /**
     * 注册一个模式到模式工具中。
     * @param pattern 需要注册的模式器。
     */
    public static void register(Pattern pattern)
    {
        getActor().register(pattern);
    }
    
    /**
     * 撤销注册过的模式匹配器。
     * @param pattern 需要撤销的模式匹配器。
     */
    public static void deregister(Pattern pattern)
    {
        getActor().deregister(pattern);
    }
    
    /**
     * 从本地引用中获取操作器。
     * @return 操作器。
     */
    private static Actor getActor()
    {
        return (Actor)REF.get();
    }
    private static final LocalReference REF = new LocalReference()
    {
        protected Object createInstance() 
        {
            // Actor is an inner class, so an enclosing PatternUtil instance is created only to
            // construct it.
            return (new PatternUtil( )).new Actor();
        }
    };
    
    /**
     * 处理工作。
     */
    private class Actor
    {
        private Actor() 
        {
            _patterns = new HashMap();
            
            register(new CodePattern());
            register(new ResvPattern());
            register(new NotePattern());
            register(new RadioPattern());
            register(new TimePattern());
        }
        
        private void parse(String input,Properties output) 
        {
            // Patterns run over a snapshot array, in HashMap order, which is unspecified, so no
            // pattern may depend on another having run first.
            Pattern[] ps = (Pattern[])_patterns.values().toArray(new Pattern[0]);
            for( int i = 0; i < ps.length; i ++ )
                ps[i].parse(input, output);
        }
        
        private void register(Pattern pattern)
        {
            if( pattern == null ) return;
            // The first instance registered for a class wins, and later instances of the same
            // class are ignored.
            if( _patterns.containsKey(pattern.getClass()) ) return;
            
            _patterns.put(pattern.getClass(), pattern);
        }

        private void deregister(Pattern pattern)
        {
            if( pattern == null ) return;
            _patterns.remove(pattern.getClass());
        }
        
        private HashMap _patterns = null;
        
        public void finalize() throws Throwable 
        {
            Cleaner.clean(_patterns);
            super.finalize();
        }

    }
}
