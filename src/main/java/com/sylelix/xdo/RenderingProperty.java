package com.sylelix.xdo;

import java.util.Properties;

/**
 * Like RelationProperty, but it adds isPrimary. The type is a String, whereas EntityProperty uses
 * a Class.
 */
public interface RenderingProperty extends java.io.Serializable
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
    * @return true if this property is a primary key property
    */
  public boolean isPrimary();
  
	/**
    * @return the name of the property
    */
  public String getPropertyName();
	
	/**
    * @return the property type to be implemented by bean property
    */
  public String getPropertyType();
  
  /**
    * appendix properties defined in mapping file
    * @return appendix properties
    */
  public Properties getAppendix();
}
