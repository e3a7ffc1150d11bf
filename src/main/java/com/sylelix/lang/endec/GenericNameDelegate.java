/*
 * Builds the Name descriptors that drive encoding and decoding. getName makes one descriptor per
 * property of a bean, in the order its BeanClass yields them, and attaches an element descriptor
 * when the property's type holds items. getElementName works out the item descriptor from a
 * container's runtime class. Every element Name built here is named after the parent's full name
 * plus ".element", with local name "element" and the parent's namespace.
 */
package com.sylelix.lang.endec;

import com.sylelix.lang.Assert;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.lang.reflect.TypeUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A generic implementation for <tt>NameDelegate</tt> which can support property types known to ConvertUtil or
 * bean types implementing Iterator, Properties, Collection, Map and array types.
 * 
 */
public class GenericNameDelegate implements NameDelegate
{
    /**
     * Gets the name of the specific element in the parent object.
     */
    public Name getElementName(Name parentName, Object parent) throws NameException
    {
        Assert.notNull(parentName, "parentName");
        Assert.notNull(parent, "parent");
        
        // A parent Name that already carries an element descriptor wins over anything worked out
        // from the runtime class.
        if(parentName.getElement() != null){
            return parentName.getElement();
        }
                
        Class pclass = parent.getClass();
        try{
            // For arrays the item type comes from the parent Name's declared type, so writeType
            // stays false. A parent named "items" yields "items.element", and a null parent name
            // yields "null.element".
            if(pclass.isArray()){
                NameBean elementName = new NameBean();
                elementName.setName(new StringBuffer(String.valueOf(parentName.getName())).append(".element").toString());
                elementName.setLocalName("element");
                elementName.setNamespace(parentName.getNamespace());
                elementName.setType(parentName.getType().getElement());
                elementName.setAttribute(false);
                elementName.setWriteType(false);
                elementName.setHandler(null);
                elementName.setElement(null);
                
                return elementName;
            }else if(Iterator.class.isAssignableFrom(pclass)){
                NameBean elementName = new NameBean();
                elementName.setName(new StringBuffer(String.valueOf(parentName.getName())).append(".element").toString());
                elementName.setLocalName("element");
                elementName.setNamespace(parentName.getNamespace());
                elementName.setType(TypeUtil.getType(Object.class.getName()));
                elementName.setAttribute(false);
                elementName.setWriteType(true);
                elementName.setHandler(null);
                elementName.setElement(null);
                
                return elementName;
            
            }else if(Properties.class.isAssignableFrom(pclass)){
                NameBean elementName = new NameBean();
                elementName.setName(new StringBuffer(String.valueOf(parentName.getName())).append(".element").toString());
                elementName.setLocalName("element");
                elementName.setNamespace(parentName.getNamespace());
                elementName.setType(TypeUtil.getType(PropertiesEntryBean.class.getName()));
                elementName.setAttribute(false);
                elementName.setWriteType(false);
                elementName.setHandler(null);
                elementName.setElement(null);
                
                return elementName;
                
            }else if(Collection.class.isAssignableFrom(pclass)){
                // A Collection lands here only after the Iterator and Properties checks fail; like
                // an Iterator, its items are typed Object with writeType on.
                NameBean elementName = new NameBean();
                elementName.setName(new StringBuffer(String.valueOf(parentName.getName())).append(".element").toString());
                elementName.setLocalName("element");
                elementName.setType(TypeUtil.getType(Object.class.getName()));
                elementName.setNamespace(parentName.getNamespace());
                elementName.setAttribute(false);
                elementName.setWriteType(true);
                elementName.setHandler(null);
                elementName.setElement(null);
                
                return elementName;

            }else if(Map.class.isAssignableFrom(pclass)){
                // Map entries are described as MapEntryBean items that carry no type information
                // of their own.
                NameBean elementName = new NameBean();
                elementName.setName(new StringBuffer(String.valueOf(parentName.getName())).append(".element").toString());
                elementName.setLocalName("element");
                elementName.setNamespace(parentName.getNamespace());
                elementName.setType(TypeUtil.getType(MapEntryBean.class.getName()));
                elementName.setAttribute(false);
                elementName.setWriteType(false);
                elementName.setHandler(null);
                elementName.setElement(null);
                
                return elementName;

            }else{
                // Any other parent class has no element descriptor, and callers receive null.
                return null;
            }
        }catch(Throwable t){
            // Any failure, including one from TypeUtil, is rethrown as a NameException that
            // carries the parent Name in its context.
            NameException ne = new NameException(t);
            ne.context().add("parentName", parentName);
            throw ne;
        }
    }
    
    /**
     * Gets all sub names in the bean.
     */
    public Name[] getName(Object bean) throws NameException
    {
        Assert.notNull(bean, "bean");
        
        // The class name is taken before the try, so the wrapping NameException can report it
        // whichever step fails.
        String className = bean.getClass().getName();
        try{
            BeanClass beanClass = null;
            // SelfDescribed beans supply their own BeanClass; all other beans are looked up by
            // runtime class name.
            if(bean instanceof SelfDescribed){
                beanClass = ((SelfDescribed)bean).introspect();
            }else{
                beanClass = BeanClassUtil.getBeanClass(bean.getClass().getName());
            }
            
            Iterator itr = beanClass.all();
            // The array is sized to the full property count. Dynamic properties skipped below
            // leave its tail unfilled until it is trimmed after the loop.
            NameBean[] names = new NameBean[beanClass.count()];
            int counter = 0;
            
            while(itr.hasNext()){
                NameBean nm = new NameBean();
                Property property = (Property)itr.next();

                // Each Name starts as a plain leaf: the property name as both full and local name,
                // no namespace, not an attribute, no written type, no handler and no element. The
                // branches below only add an element descriptor.
                nm.setName(property.getName());
                
                nm.setLocalName(property.getName());
                
                nm.setNamespace(null);
                
                nm.setType(property.getType());
                nm.setAttribute(false);
                nm.setWriteType(false);
                
                nm.setHandler(null);
                nm.setElement(null);
                
                // A type that reports an element type is treated as array-like: its items share
                // that element type, so neither the slot nor its items write type information.
                if(property.getType().getElement() != null){
                    /**
                     * Processes array type.
                     */
                    nm.setWriteType(false);
                    
                    NameBean elementName = new NameBean();
                    elementName.setName(new StringBuffer(String.valueOf(nm.getName())).append(".element").toString());
                    elementName.setLocalName("element");
                    elementName.setNamespace(nm.getNamespace());
                    elementName.setType(nm.getType().getElement());
                    elementName.setAttribute(false);
                    elementName.setWriteType(false);
                    elementName.setHandler(null);
                    elementName.setElement(null);
                    
                    nm.setElement(elementName);
                }else if(ConvertUtil.lookup(nm.getType().getQulifiedName()) != null){
                    /**
                     * Processes value type.
                     */
                    nm.setWriteType(false);
                }else{
                    // Past this point the type has no element type and no ConvertUtil converter. A
                    // dynamic type is skipped entirely, so it gets no Name and no slot, rather
                    // than being loaded as a class.
                    if(property.getType().isDynamic()){
                        /**
                         * Skips property with dynamic type.
                         */
                        continue;
                    }else{
                        // Loading the class lets the container checks below use isAssignableFrom.
                        // A ClassNotFoundException here is wrapped in a NameException that names
                        // the bean class.
                        Class pclass = SingletonClassLoader.getInstance().loadClass(property.getType().getQulifiedName());
                                    
                        // As in getElementName, Properties is tested before Map. A class that
                        // matches none of these four types keeps a null element descriptor.
                        if(Iterator.class.isAssignableFrom(pclass)){
                            /**
                             * Processes non-dynamic type which implements Iterator.
                             */
                            NameBean elementName = new NameBean();
                            elementName.setName(new StringBuffer(String.valueOf(nm.getName())).append(".element").toString());
                            elementName.setLocalName("element");
                            elementName.setType(TypeUtil.getType(Object.class.getName()));
                            elementName.setNamespace(nm.getNamespace());
                            elementName.setAttribute(false);
                            elementName.setWriteType(true);
                            elementName.setHandler(null);
                            elementName.setElement(null);
                            
                            nm.setElement(elementName);
                            
                        }else if(Properties.class.isAssignableFrom(pclass)){
                            /**
                             * Processes non-dynamic type which implements Properties.
                             */
                            NameBean elementName = new NameBean();
                            elementName.setName(new StringBuffer(String.valueOf(nm.getName())).append(".element").toString());
                            elementName.setLocalName("element");
                            elementName.setNamespace(nm.getNamespace());
                            elementName.setType(TypeUtil.getType(PropertiesEntryBean.class.getName()));
                            elementName.setAttribute(false);
                            elementName.setWriteType(false);
                            elementName.setHandler(null);
                            elementName.setElement(null);
                            
                            nm.setElement(elementName);
                            
                        }else if(Collection.class.isAssignableFrom(pclass)){
                            /**
                             * Processes non-dynamic type which implements Collection.
                             */
                            NameBean elementName = new NameBean();
                            elementName.setName(new StringBuffer(String.valueOf(nm.getName())).append(".element").toString());
                            elementName.setLocalName("element");
                            elementName.setType(TypeUtil.getType(Object.class.getName()));
                            elementName.setNamespace(nm.getNamespace());
                            elementName.setAttribute(false);
                            elementName.setWriteType(true);
                            elementName.setHandler(null);
                            elementName.setElement(null);
                            
                            nm.setElement(elementName);
                            
                        }else if(Map.class.isAssignableFrom(pclass)){
                            /**
                             * Processes non-dynamic type which implements Map.
                             */
                            NameBean elementName = new NameBean();
                            elementName.setName(new StringBuffer(String.valueOf(nm.getName())).append(".element").toString());
                            elementName.setLocalName("element");
                            elementName.setNamespace(nm.getNamespace());
                            elementName.setType(TypeUtil.getType(MapEntryBean.class.getName()));
                            elementName.setAttribute(false);
                            elementName.setWriteType(false);
                            elementName.setHandler(null);
                            elementName.setElement(null);
                            
                            nm.setElement(elementName);
                            
                        }
                    }
                }
              
                // Only names that reach this line take a slot, so counter ends up as the number of
                // kept properties.
                names[counter++] = nm;
            }
            
            // Skipped dynamic properties leave no empty slots behind.
            if(counter < names.length){
                // For example, five properties with one dynamic one give counter 4, and the first
                // four filled slots are copied into a new array of length 4.
                NameBean[] trimmed = new NameBean[counter];
                System.arraycopy(names, 0, trimmed, 0, counter);
                names = trimmed;
            }
            return names;
        }catch(Throwable t){
            // Any failure while describing the bean, whether in introspection or class loading, is
            // reported as a NameException with the bean's class name.
            throw new NameException(className, t);
        }
    }
    
    /**
     * Determine a local name whether a keyword of document.
     */
    protected boolean isKeyword(String localName)
    {
        // Matching ignores case, so "Class" and "ID" count as keywords as well as "class" and
        // "id"; a null localName never matches.
        int len = Name.KEYWORDS.length;
        for(int i = 0; i < len; i++){
            if(Name.KEYWORDS[i].equalsIgnoreCase(localName))
                return true;
        }
        
        return false;
    }
    
    /**
     * Modifies local name, if it is a keyword of document.
     */
    protected String reviseLocalName(String localName)
    {
        if(this.isKeyword(localName)){
            // A keyword gets an underscore appended, so "id" becomes "id_"; other names come back
            // unchanged.
            return new StringBuffer(localName).append("_").toString();
        }

        return localName;
    }
}
