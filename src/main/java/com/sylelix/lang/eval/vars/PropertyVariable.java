/*
 * A named variable whose value is read on demand from one property of whatever bean is currently
 * bound; the bean starts null and is replaced by setBean.
 */
package com.sylelix.lang.eval.vars;

import com.sylelix.lang.Assert;
import com.sylelix.lang.eval.EvaluationException;
import com.sylelix.lang.eval.Variable;
import com.sylelix.lang.reflect.Property;

public class PropertyVariable implements Variable, Cloneable
{
    private String name;
    private Property property;

    private Object bean;

    public PropertyVariable(String name, Property property)
    {
        Assert.hasLength(name, "name");
        Assert.notNull(property, "property");
        this.name = name;
        this.property = property;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Any failure, errors included, is rethrown as an EvaluationException tagged with the variable
     * name.
     */
    public Object getValue() throws EvaluationException
    {
        try{
            return property.read(bean);
        }catch(Throwable t){
            throw new EvaluationException(name, t);
        }
    }

    public void setBean(Object bean)
    {
        this.bean = bean;
    }

    /**
     * The copy shares the same property and bean references.
     */
    protected Object clone()
    {
        PropertyVariable pv = new PropertyVariable(name, property);
        pv.setBean(bean);
        return pv;
    }
}
