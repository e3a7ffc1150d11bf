/*
 * Keeps a resizable list of objects of one element class in a plain Java array whose runtime type
 * matches that class, so the result of get() can be cast to, say, String[]. Every operation that
 * changes the length builds a new array and assigns it to _items. set(int, Object) writes into the
 * current array, and swap is handed that same array. Mutators check null, type and range before
 * changing anything, and report a rejection by returning false.
 */
package com.sylelix.beans;

import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.EnhancedRuntimeException;

/**
 * 
 * Title: AbstractArray
 * </p>
 * <p>
 * Description: 数组
 * </p>
 * 
 */
public abstract class AbstractArray implements Array
{
    /**
     * Element type checked by every insert and set; subclasses and implementors are accepted
     * because the checks use isAssignableFrom.
     */
    protected Class _elementClass = null;

    /**
     * Backing array; get() returns this very array, so a caller that writes into it changes this
     * object's contents.
     */
    protected Object[] _items = null;

    public AbstractArray(Class elementClass)
    {
        Assert.notNull(elementClass, "elementClass");

        _elementClass = elementClass;
        // Starting with a zero-length array of the element type keeps length() at 0 and get()
        // non-null; a primitive class such as int.class would make this cast fail with
        // ClassCastException.
        _items = (Object[]) java.lang.reflect.Array.newInstance(elementClass, 0);
    }

    public Object[] get()
    {
        return _items;
    }

    public Object get(int index)
    {
        // Valid range is 0 to length()-1, and an index outside it throws instead of returning a
        // flag.
        if (index < 0 || index >= length())
            throw new ArrayIndexOutOfBoundsException(index + " out of bounds " + length());

        return _items[index];
    }

    public boolean insert(int index, Object obj)
    {
        if (obj == null)
            return false;

        if (!_elementClass.isAssignableFrom(obj.getClass()))
            return false;

        int len = length();
        // index may equal len, which means append; with len 3 the accepted indexes are 0 to 3.
        if (index < 0 || index > len)
            return false;

        // Appending goes through ArrayUtil.addElement, which is given the element class for the
        // new array.
        if (index == len || len == 0)
        {
            _items = ArrayUtil.addElement(get(), obj, _elementClass);
            return true;
        }

        // Middle insert, e.g. len 3 and index 1: old [0] stays at 0, obj goes to 1, old [1] and
        // [2] move to 2 and 3, giving length 4.
        Object[] nitems = (Object[]) java.lang.reflect.Array.newInstance(_elementClass, len + 1);
        System.arraycopy(_items, 0, nitems, 0, index);
        nitems[index] = obj;
        System.arraycopy(_items, index, nitems, index + 1, len - index);

        _items = nitems;
        return true;
    }

    public boolean insert(int index, Object[] objs)
    {
        int len = length();
        // A null or empty batch counts as a failure, not as a no-op.
        if (index < 0 || index > len || objs == null || objs.length == 0)
            return false;

        int count = objs.length;
        // Every element is checked before anything is copied, so one null or wrongly typed entry
        // rejects the whole batch and leaves the array unchanged.
        for (int i = 0; i < count; i++)
        {
            if (objs[i] == null)
                return false;

            if (!_elementClass.isAssignableFrom(objs[i].getClass()))
                return false;
        }

        if (index == len || len == 0)
        {
            Object[] nitems = (Object[]) java.lang.reflect.Array.newInstance(_elementClass, len + count);
            System.arraycopy(_items, 0, nitems, 0, len);
            System.arraycopy(objs, 0, nitems, len, count);

            _items = nitems;
            return true;
        }
        else
        {
            // Example: len 2, index 1, three new objects: old [0] at 0, the new ones at 1 to 3,
            // old [1] at 4, length 5.
            Object[] nitems = (Object[]) java.lang.reflect.Array.newInstance(_elementClass, len + count);
            System.arraycopy(_items, 0, nitems, 0, index);
            System.arraycopy(objs, 0, nitems, index, count);
            System.arraycopy(_items, index, nitems, index + count, len - index);

            _items = nitems;
            return true;
        }
    }

    public int length()
    {
        // Guards against a subclass having set the protected _items to null.
        if (_items == null)
            return 0;

        return _items.length;
    }

    public boolean remove(int index)
    {
        int len = length();

        // Success is judged only by the length changing, so a call that leaves the length as it
        // was reports false.
        _items = ArrayUtil.removeElement(get(), index, _elementClass);

        if (len != length())
            return true;

        return false;
    }

    public boolean remove(int[] indexes)
    {
        int len = length();

        _items = ArrayUtil.removeElement(get(), indexes, _elementClass);

        if (len != length())
            return true;

        return false;
    }

    public boolean set(int index, Object obj)
    {
        // Null is refused and the index must name an existing slot; the slot is replaced in the
        // current array without reallocating.
        if (index < 0 || index >= length() || obj == null)
            return false;

        if (!_elementClass.isAssignableFrom(obj.getClass()))
            return false;

        _items[index] = obj;
        return true;
    }

    public boolean set(Object[] objs)
    {
        // A null argument empties the array and still returns true.
        if (objs != null)
        {
            int len = objs.length;
            // All entries are validated first, so a false result leaves the old contents in place.
            for (int i = 0; i < len; i++)
            {
                if (objs[i] == null)
                    return false;

                if (!_elementClass.isAssignableFrom(objs[i].getClass()))
                    return false;
            }

            // Copying into a fresh array of the element type keeps the runtime type, and later
            // changes to objs do not reach this object.
            _items = (Object[]) java.lang.reflect.Array.newInstance(_elementClass, len);
            for (int i = 0; i < len; i++)
            {
                _items[i] = objs[i];
            }
        }
        else
        {
            _items = (Object[]) java.lang.reflect.Array.newInstance(_elementClass, 0);
        }

        return true;
    }

    public boolean swap(int index1, int index2)
    {
        // ArrayUtil.swap receives the backing array itself, not a copy.
        return ArrayUtil.swap(get(), index1, index2);
    }

    public Resource getImage(int index)
    {
        // Always null here; a subclass must override this to supply images.
        return null;
    }

    public Object newElement()
    {
        try
        {
            // Needs an accessible no-argument constructor; any failure, checked exceptions and
            // errors included, is wrapped in EnhancedRuntimeException.
            return _elementClass.newInstance();
        }
        catch (Throwable t)
        {
            throw new EnhancedRuntimeException(t);
        }
    }
}
