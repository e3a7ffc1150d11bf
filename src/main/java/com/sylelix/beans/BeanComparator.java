/*
 * Comparator for beans whose ordering is driven by a list of named property comparators, which can
 * be replaced, extended and found by property name.
 */
package com.sylelix.beans;

import java.util.Comparator;

/**
 * 
 * Title: BeanComparator
 * </p>
 * <p>
 * Description: Interface BeanComparator
 * </p>
 * 
 */
public interface BeanComparator extends Comparator
{
	public PropertyComparator[] getPropertyComparators();
	
	public void setPropertyComparators(PropertyComparator[] propertyComparators);

	public void addPropertyComparator(PropertyComparator propertyComparator);
    
    public PropertyComparator findPropertyComparator(String name);
}
