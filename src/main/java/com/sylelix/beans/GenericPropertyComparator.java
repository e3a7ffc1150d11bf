/*
 * Compares two property values for sorting: nulls first, strings according to the caseSensitive
 * flag, and other values by natural order when both share a class. The descent flag reverses every
 * outcome. Values it can't order are logged and counted as equal.
 */
package com.sylelix.beans;

import com.sylelix.lang.LogFactory;

import org.apache.commons.logging.Log;

/**
 * 
 * Title: GenericPropertyComparator
 * </p>
 * <p>
 * Description: PropertyComparator
 * </p>
 * 
 */
public class GenericPropertyComparator implements PropertyComparator 
{
	private static Log LOG = LogFactory.getLog(GenericPropertyComparator.class.getName());

	/**
	 * Property name that bean comparators such as ComplexBeanComparator read values by; compare
	 * uses it only in the log message.
	 */
	private String name;
    /**
     * Both flags default to false, so a fresh instance sorts ascending and ignores case.
     */
    private boolean caseSensitive;
	private boolean descent;

	/**
	 * @return the caseSensitive
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @param caseSensitive the caseSensitive to set
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * @return the descent
	 */
	public boolean isDescent() {
		return descent;
	}

	/**
	 * @param descent the descent to set
	 */
	public void setDescent(boolean descent) {
		this.descent = descent;
	}

	/**
     * 获得指定名称
     * @return String
     */
    public String getName() 
    {
        return name;
    }

    /**
     * 设置指定名称
     * @param name String
     */
    public void setName(String name) 
    {
        this.name = name;
    }

	public int compare(Object o1, Object o2) {
		if (o1 == o2)
			return 0;

		// Null sorts first in ascending order and last when descent is set.
		if ((o1 == null) && (o2 != null))
			return isDescent() ? 1 : -1;

		if ((o1 != null) && (o2 == null))
			return isDescent() ? -1 : 1;

		if ((o1 == null) && (o2 == null))
			return 0;

		if ((o1 instanceof String) && (o2 instanceof String)) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			int result = 0;

			// Example: "apple" vs "Banana" ignoring case is negative, so apple comes first;
			// compared with case, 'a' (97) exceeds 'B' (66), so Banana comes first.
			if (isCaseSensitive()) 
			{
				result = s1.compareTo(s2);
			} 
			else 
			{
				result = s1.compareToIgnoreCase(s2);
			}

			return isDescent() ? -result : result;
		}

		// Requires exactly the same class, so an Integer and a Long, or a subclass and its parent,
		// are not ordered and count as equal.
		if ((o1 instanceof Comparable) && o1.getClass().equals(o2.getClass())) {
			int result = ((Comparable) o1).compareTo(o2);
			return isDescent() ? -result : result;
		} else {
			LOG.warn("Can compare " + getName());

			return 0;
		}
	}
}
