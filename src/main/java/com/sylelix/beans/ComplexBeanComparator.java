/*
 * Orders two beans by a chain of property comparators. Each named property is read from both beans
 * through a Root wrapping the bean, and the first non-zero comparison decides. Null beans sort
 * before non-null ones.
 */
package com.sylelix.beans;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.eval.objs.Root;

import org.apache.commons.logging.Log;

/**
 * 
 * Title: ComplexBeanComparator
 * </p>
 * <p>
 * Description: ComplexBeanComparator
 * </p>
 * 
 */
public class ComplexBeanComparator extends AbstractBeanComparator
{
	private static Log LOG = LogFactory.getLog(ComplexBeanComparator.class.getName());

	public int compare(Object o1, Object o2) 
	{
		if (o1 == o2)
			return 0;

		if ((o1 == null) && (o2 != null))
			return -1;

		if ((o1 != null) && (o2 == null))
			return 1;

		if ((o1 == null) && (o2 == null))
			return 0;

		PropertyComparator[] pcs = getPropertyComparators();
		int len = pcs.length;
		// With no property comparators it falls back to natural ordering, but only for Comparable
		// objects of the same class; anything else counts as equal.
		if (len == 0) 
		{
			if ((o1 instanceof Comparable) && o1.getClass().equals(o2.getClass()))
				return ((Comparable) o1).compareTo(o2);
			else
				return 0;
		}

		Root exp1 = new Root(null, o1);
		Root exp2 = new Root(null, o2);

		Object v1=null;
		Object v2=null;
		for (int i = 0; i < len; i++) 
		{
		    v1=null;
		    v2=null;
			// A property that can't be read from either bean is logged and skipped, so it neither
			// decides nor aborts the comparison.
			try 
			{
				v1 = exp1.get(pcs[i].getName());
				v2 = exp2.get(pcs[i].getName());
			} 
			catch (Throwable t) 
			{
				LOG.warn(pcs[i].getName(), t);
				continue;
			}

			int result = pcs[i].compare(v1, v2);
			if (result != 0)
				return result;
		}

		return 0;
	}
}
