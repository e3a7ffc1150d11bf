package com.sylelix.beans;

import java.util.Comparator;

/**
 * 
 * Title: PropertyComparator
 * </p>
 * <p>
 * Description: PropertyComparator
 * </p>
 * 
 */
public interface PropertyComparator extends Comparator {

    /**
     * ComplexBeanComparator reads this property from each bean, then compares the two values.
     */
    public String getName();

	public boolean isDescent();
	
	public void setDescent(boolean descent);
}
