/*
 * Mutable NameMapping holding both names, readable through the interface methods or through
 * JavaBean getters and setters over the same two fields.
 */
package com.sylelix.lang.eval.vars;

import java.io.Serializable;

public class NameMappingBean implements NameMapping, Serializable, Cloneable
{
    private String propertyName;
    private String variableName;

    /**
     * Leaves both names null until the setters fill them.
     */
    public NameMappingBean()
    {

    }

    public NameMappingBean(String propertyName, String variableName)
    {
        this.propertyName = propertyName;
        this.variableName = variableName;
    }

    public String propertyName()
    {
        return propertyName;
    }

    public String variableName()
    {
        return variableName;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
    }

    public String getVariableName()
    {
        return variableName;
    }

    public void setVariableName(String variableName)
    {
        this.variableName = variableName;
    }

    /**
     * Builds a new instance from the two strings instead of calling super.clone, so the copy is
     * independent of the original's later setter calls.
     */
    protected Object clone()
    {
        return new NameMappingBean(getPropertyName(), getVariableName());
    }
}
