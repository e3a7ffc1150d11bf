package com.sylelix.xdo;

import java.util.Properties;

/**
 * Property metadata of a relation. Unlike EntityProperty, the type is a String rather than a
 * Class, and there is no field mapping.
 */
public interface RelationProperty extends java.io.Serializable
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
    * @return the property type to be implemented by bean property
    */
  public String getPropertyType();
  
  /**
    * appendix properties defined in mapping file
    * @return appendix properties
    */
  public Properties getAppendix();
}
