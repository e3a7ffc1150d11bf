/*
 * Holds the list of property comparators used by bean comparators and leaves compare to
 * subclasses. Names act as unique keys, and the array is rebuilt on every addition.
 */
package com.sylelix.beans;

/**
 * 
 * Title: AbstractBeanComparator
 * </p>
 * <p>
 * Description: AbstractBeanComparator
 * </p>
 * 
 */
public abstract class AbstractBeanComparator implements BeanComparator
{
    /**
     * May be null until the first add or read; getPropertyComparators replaces null with an empty
     * array so callers can use length directly.
     */
    protected PropertyComparator[] _propertyComparators=null;

    public void addPropertyComparator(PropertyComparator propertyComparator)
    {
        if (propertyComparator == null)
            return;

        // The first entry goes in without a name check.
        if ((_propertyComparators == null) || (_propertyComparators.length == 0))
        {
            _propertyComparators = new PropertyComparator[] { propertyComparator };
            return;
        }
        
        // A duplicate name is ignored, and the comparator added first keeps its place.
        PropertyComparator pc=findPropertyComparator(propertyComparator.getName());
        if(pc!=null)return;
        
        int len=_propertyComparators.length;
        PropertyComparator[] pcs=new PropertyComparator[len+1];
        // New comparators are prepended, so the one added last is consulted first: adding "a" then
        // "b" gives [b, a].
        pcs[0]=propertyComparator;
        System.arraycopy(_propertyComparators, 0, pcs, 1, len);
        
        _propertyComparators=pcs;
    }

    public PropertyComparator findPropertyComparator(String name)
    {
        if ((_propertyComparators == null) || (name==null))
            return null;

        int len=_propertyComparators.length;
        for (int i=0;i<len;i++)
        {
            // Calling equals on the argument means an entry with a null name never matches and
            // does not throw.
            if(name.equals(_propertyComparators[i].getName()))
                return _propertyComparators[i];
        }
        
        return null;
    }

    public PropertyComparator[] getPropertyComparators()
    {
        if(_propertyComparators==null)_propertyComparators=new PropertyComparator[0];
        return _propertyComparators;
    }

    public void setPropertyComparators(PropertyComparator[] propertyComparators)
    {
        // Stored as given, without duplicate checks; later adds build new arrays, so the passed
        // array is never written to.
        _propertyComparators=propertyComparators;
    }
}
