package com.sylelix.lang.endec;

import java.util.Map;

/**
 * One entry of a map as a bean, so that it is encoded and decoded by its key and value
 * properties.
 *
 */
public class MapEntryBean
{
    private Object key;

    private Object value;

    public MapEntryBean()
    {
    }

    public MapEntryBean(Map.Entry entry)
    {
        this.key = entry.getKey();
        this.value = entry.getValue();
    }

    public Object getKey()
    {
        return key;
    }

    public void setKey(Object key)
    {
        this.key = key;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
