package com.sylelix.xdo;

import java.util.Properties;

/** 
  * Represents the meta data of an entity
  */
public interface EntityClass extends java.io.Serializable
{
  /**
    * Returns the title of the bean for display
    * @return title
    */
  public String getTitle();
  
  /**
    * Returns the description of the bean for display
    * @return description
    */
  public String getDescription();
  
  /**
    * to find two EntityClass's are equal,
    * className values are compared for equality
    * @return an unique name for this entity
    */
  public String getClassName();
  
  /**
    * returns name of this object in associated persistence medium
    * @return object's name in persistence medium
    */
  public String getObjectName();
  
  /**
    * returns type of this object in associated persistence medium
    * @return object's type in persistence medium
    */
  public String getObjectType();
  
  /**
    * appendix properties defined in mapping file
    * @return appendix properties
    */
  public Properties getAppendix();
  
  /**
    * @return EntityProperty's contained within this metadata
    */
  public EntityProperty[] getProperties();
  
  /**
    * @return EntityProperty with matching name
    */
  public EntityProperty findByPropertyName(String propertyName);
  
	/**
    * @return EntityProperty with field matching key field name
    */
  public EntityProperty findByFieldName(String fieldName);
}
