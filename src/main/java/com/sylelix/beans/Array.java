/*
 * Contract for a typed list of objects addressed by index, whose mutators report success as a
 * boolean, plus a factory for a fresh element and an image lookup per index.
 */
package com.sylelix.beans;

import com.sylelix.io.Resource;

/**
 * 
 * Title: Array
 * </p>
 * <p>
 * Description: 数组
 * </p>
 * 
 */
public interface Array
{
	public int length();
    
	public Object newElement();
	
	public boolean set(Object[] objs);
    
    public Object[] get();
    
    public Object get(int index);
    
    public boolean set(int index, Object obj);
    
    public boolean insert(int index, Object obj);

    public boolean insert(int index, Object[] objs);

    public boolean remove(int index);

    public boolean remove(int[] indexes);

    public boolean swap(int index1, int index2);
    
    public Resource getImage(int index);
}
