/*
 * Describes one column of a record layout: its name, display title, Java value type, display
 * width, decimal digits and extra free-form properties, which extractors fill from source
 * metadata.
 */
package com.sylelix.etl;

import java.io.Serializable;
import java.util.Properties;

public interface DataField extends Serializable
{
	public String getName();
	public void setName(String name);
	
	public String getComment();
	public void setComment(String comment);
	
	public Class getType();
	public void setType(Class type);
	
	public int getDisplayLength();
	public void setDisplayLength(int length);
	
	public int getDigits();
	public void setDigits(int length);
	
	public Properties getAppendix();
	public void setAppendix(Properties appendix);
}
