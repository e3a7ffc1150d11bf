package com.sylelix.lang.endec;

/**
 * One entry of a Properties object as a bean, so that it is encoded and decoded by its key and
 * value properties.
 *
 */
public class PropertiesEntryBean
{
    private String key;

    private String value;

    public PropertiesEntryBean()
    {
    }

    public PropertiesEntryBean(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
