package com.sylelix.xdo;

import java.util.Properties;

/** 
  * Represents the rendering meta data of an entity
  */
public interface RenderingClass extends java.io.Serializable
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
		* @return an unique name for this entity
    */
	public String getClassName();
	
  /**
    * appendix properties defined in mapping file
    * @return appendix properties
    */
  public Properties getAppendix();
  
	/**
    * @return RenderingProperty's contained within this metadata
    */
	public RenderingProperty[] getProperties();
  
  /**
    * @return RenderingProperty with matching name
    */
  public RenderingProperty findByPropertyName(String propertyName);
	
	/**
		* @return script which performs a "load" of the pending object
		*/
	public String getLoadScript();
}
