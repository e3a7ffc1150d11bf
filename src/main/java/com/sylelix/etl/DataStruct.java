/*
 * Describes a record layout: a named, commented, ordered set of DataField entries plus extra
 * properties, with indexOf finding a field's position by name.
 */
package com.sylelix.etl;

import java.io.Serializable;
import java.util.Properties;

public interface DataStruct extends Serializable
{
	public String getName();
	public void setName(String name);
	
	public String getComment();
	public void setComment(String comment);
	
	public Properties getAppendix();
	public void setAppendix(Properties appendix);
	
	public DataField[] getFields();
	public void setFields(DataField[] fields);
	
	public int indexOf(String fieldName);
}
