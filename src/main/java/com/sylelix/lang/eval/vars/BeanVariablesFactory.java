/*
 * Builds a fixed set of variables whose values are read from properties of a bean class, either
 * from explicit property-to-variable name mappings or from every readable property. Both
 * constructors resolve the class and its properties once and store the result. createVariables
 * then hands out that same set on each call, and setBean points every variable in it at a new bean
 * instance. One setBean call therefore changes what every earlier-returned set reads.
 */
package com.sylelix.lang.eval.vars;

import com.sylelix.lang.Assert;
import com.sylelix.lang.eval.EvaluationException;
import com.sylelix.lang.eval.Variables;
import com.sylelix.lang.eval.VariablesFactory;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.BeanIntrospectionException;
import com.sylelix.lang.reflect.Property;

import java.util.Iterator;

public class BeanVariablesFactory implements VariablesFactory
{
    private Variables _variables;

    /**
     * A mapping whose property the class lacks aborts construction; if two mappings share a
     * variable name, the later one is dropped because add returns false for duplicates.
     */
    public BeanVariablesFactory(NameMapping[] mappings, String className) throws EvaluationException
    {
        Assert.notNull(mappings, "mappings");
        try{
            BeanClass bc = BeanClassUtil.getBeanClass(className);
            RuntimeVariables rtvs = new RuntimeVariables();
            for(int i = 0, len = mappings.length; i < len; i ++){
                Property p = bc.get(mappings[i].propertyName());
                if(p == null){
                    throw new EvaluationException(new StringBuffer("Property[").append(mappings[i].propertyName()).append("] not decleared in ").append(className).toString());
                }else{
                    rtvs.add(new PropertyVariable(mappings[i].variableName(), p));
                }
            }
            _variables = rtvs;
        }catch(BeanIntrospectionException e){
            throw new EvaluationException(e);
        }catch(ClassNotFoundException e){
            // Only the exception's text survives here, whereas introspection failures keep the
            // original exception as the cause.
            throw new EvaluationException(e.toString());
        }
    }

    public BeanVariablesFactory(String className) throws EvaluationException
    {
        try{
            BeanClass bc = BeanClassUtil.getBeanClass(className);
            RuntimeVariables rtvs = new RuntimeVariables();
            Property[] ps = bc.readable();
            for(int i = 0, len = ps.length; i < len; i ++){
                Property p = ps[i];
                rtvs.add(new PropertyVariable(ps[i].getName(), p));
            }
            _variables = rtvs;
        }catch(BeanIntrospectionException e){
            throw new EvaluationException(e);
        }catch(ClassNotFoundException e){
            throw new EvaluationException(e.toString());
        }
    }

    public Variables createVariables() throws EvaluationException
    {
        return _variables;
    }

    public void setBean(Object bean)
    {
        for(Iterator it = _variables.iterator(); it.hasNext();){
            PropertyVariable v = (PropertyVariable)it.next();
            v.setBean(bean);
        }
    }
}
