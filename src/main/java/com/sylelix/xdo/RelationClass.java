package com.sylelix.xdo;

import java.util.Properties;

/** 
  * Represents the relation meta data of an entity
  */
public interface RelationClass extends java.io.Serializable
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
    * @return RelationProperty's contained within this metadata
    */
	public RelationProperty[] getProperties();
  
  /**
    * @return RelationProperty with matching name
    */
  public RelationProperty findByPropertyName(String propertyName);
	
	/**
		* @return script which performs an "existence" test of the pending object
		*/
	public String getExistsScript();
	
	/**
    * @return script which performs a "store" of pending object
    */
	public String getStoreScript();
	
	/**
		* @return script which performs a "create" of pending object
		*/
	public String getCreateScript();
	
	/**
		* @return script which performs a "remove" of pending object
		*/
	public String getRemoveScript();
}
