package com.sylelix.xdo;

import java.util.Properties;

/**
  * Represents an entity's property meta-data
  */
public interface EntityProperty extends java.io.Serializable
{
  /** 
    * Returns the title of the property for display
    * @return title
    */
  public String getTitle();
  
  /** 
    * Returns the description of the property for display
    * @return description
    */
  public String getDescription();
  
  /**
    * @return the name of the property
    */
  public String getPropertyName();
  
  /**
    * @return the property types Class to be implemented by bean property
    */
  public Class getPropertyType();
  
  /**
    * return the relating object's field name
    * @return field name of relating object
    */
  public String getFieldName();
  
  /**
    * return the relating object's field type
    * @return field type of relating object
    */
  public String getFieldType();
  
  /**
    * return the relating object's field declarer
    * @return field declarer of relating object
    */
  public String getFieldDeclarer();
  
  /**
    * return the relating object's field declarer alias
    * @return field declaration alias of relating object
    */
  public String getFieldDeclarerAlias();
  
  /**
    * return relating object's property's primary key indication
    * @return true if primary key otherwise false
    */
  public boolean isPrimary();
  
  /**
    * return relating object's property's nullability indication
    * @return true if nullable otherwise false
    */
  public boolean isNullable();
  
  /**
    * return relating object's property's display size
    * @return relating object's property's display size
    */
  public int getDisplaySize();
  
  /**
    * return relating object's property's precision
    * @return relating object's property's precison
    */
  public int getPrecision();
  
  /**
    * return relating object's property's scale
    * @return relating object's property's scale
    */
  public int getScale();
  
  /**
    * appendix properties defined in mapping file
    * @return appendix properties
    */
  public Properties getAppendix();
}
