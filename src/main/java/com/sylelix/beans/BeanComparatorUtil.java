/*
 * Sorts an array of beans in place by a list of property names, each compared ascending and
 * without regard to case.
 */
package com.sylelix.beans;

import java.util.Arrays;

public class BeanComparatorUtil 
{
	/**
     * sort
	 * @param objs Object[]
	 * @param props String[]
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void sort(Object[] objs, String[] props) 
	{
		// Null or empty input leaves the array untouched.
		if(objs==null || objs.length==0 || props==null || props.length==0)return;
		
		BeanComparator c=new SimpleBeanComparator();
		GenericPropertyComparator gpc=null;
		// Names are added from last to first; with AbstractBeanComparator's prepending add,
		// {"a","b"} ends as [a, b], so props[0] is compared first.
		for(int i=props.length-1;i>=0;i--)
		{
			gpc=new GenericPropertyComparator();
			gpc.setName(props[i]);
			gpc.setCaseSensitive(false);
			gpc.setDescent(false);
			
			c.addPropertyComparator(gpc);
		}
		
		Arrays.sort(objs,c);
		return;
	}
}
