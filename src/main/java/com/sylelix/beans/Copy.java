/*
 * Copies property values from one bean to another by matching property names. One form copies
 * every readable source property except an exclusion list, and the other copies only a named
 * inclusion list. Each side's metadata comes from its own introspect() when it is SelfDescribed,
 * otherwise from BeanClassUtil by class name. Any failure is rethrown as CopyException, and
 * properties written before the failure stay written.
 */
package com.sylelix.beans;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: Copy
 * </p>
 * <p>
 * Description: 属性复制工具
 * </p>
 * 
 */
public class Copy 
{
	public static void to(Object src,Object dest)
	{
		to(src,dest,null);
	}
	
	public static void to(Object src,Object dest,String[] exclusion)
	{
		// Null arguments or the same object on both sides return silently with nothing copied.
		if(src==null || dest==null || src==dest)return;
		
		List list=exclusion==null?new ArrayList():ArrayUtil.asList(exclusion);
		try
		{
			BeanClass bc=null;
			
			bc=(src instanceof SelfDescribed)?((SelfDescribed)src).introspect():BeanClassUtil.getBeanClass(src.getClass().getName());			
		    BeanClass bc1=(dest instanceof SelfDescribed)?((SelfDescribed)dest).introspect():BeanClassUtil.getBeanClass(dest.getClass().getName());			    
		        
		    Property p=null;
		    Property p1=null;			    
		    Property[] ps=bc.readable();		          
            int len=ps.length;
            for(int i=0;i<len;i++)
            {
            	p=ps[i];
            	
            	// Exclusions are matched exactly against property names.
            	if(list.contains(p.getName()))continue;
            	
            	p1=bc1.get(p.getName());
            	// Source properties that dest lacks or can't write are skipped silently, so
            	// mismatched beans copy only the names they share.
            	if(p1==null || !p1.isWritable())continue;
            	
            	p1.write(dest,p.read(src));
            }
		}
		catch(Throwable t)
		{
			throw new CopyException("Fail to copy bean",t);
		}		
		finally
		{
			// Runs after both success and failure.
			Cleaner.clean(list);
		}		
	}
	
	/**
	 * The argument order tells this overload apart: the name array sits between src and dest, and
	 * only those names are copied.
	 */
	public static void to(Object src,String[] inclusion,Object dest)
	{
		if(src==null || dest==null || src==dest || inclusion==null || inclusion.length==0)return;
		
		try
		{
			BeanClass bc=null;			
			bc=(src instanceof SelfDescribed)?((SelfDescribed)src).introspect():BeanClassUtil.getBeanClass(src.getClass().getName());			
		    BeanClass bc1=(dest instanceof SelfDescribed)?((SelfDescribed)dest).introspect():BeanClassUtil.getBeanClass(dest.getClass().getName());			    
		        
		    Property p=null;
		    Property p1=null;
		    
            int len=inclusion.length;
            for(int i=0;i<len;i++)
            {
            	p=bc.get(inclusion[i]);
            	p1=bc1.get(inclusion[i]);
            	
            	// Names missing or inaccessible on either side are skipped rather than reported.
            	if(p==null || !p.isReadable())continue;
            	if(p1==null || !p1.isWritable())continue;
            	
            	p1.write(dest,p.read(src));
            }
		}
		catch(Throwable t)
		{
			throw new CopyException("Fail to copy bean",t);
		}				
	}
}
