package com.sylelix.etl;

import com.sylelix.lang.Cleaner;

import java.util.Properties;

/**
 * Plain bean implementation of DataField that the extractors build while reading source metadata;
 * every property can be set freely and nothing is validated.
 */
public class GenericDataField implements DataField
{
	private String name;
	private String comment;
	private Class type;
	private int displayLength;
	private int digits;
	private Properties appendix;
	
	public Properties getAppendix()
	{
		// Created on demand, so callers can add entries without a null check; setAppendix(null)
		// only resets it, and it is recreated on the next read.
		if (this.appendix == null) this.appendix = new Properties();
		return appendix;
	}
	public void setAppendix(Properties appendix)
	{
		this.appendix = appendix;
	}
	public String getComment()
	{
		return comment;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	public int getDigits()
	{
		return digits;
	}
	public void setDigits(int digits)
	{
		this.digits = digits;
	}
	public int getDisplayLength()
	{
		return displayLength;
	}
	public void setDisplayLength(int displayLength)
	{
		this.displayLength = displayLength;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public Class getType()
	{
		return type;
	}
	public void setType(Class type)
	{
		this.type = type;
	}
	
	public void finalize()
		throws Throwable
	{
		// Hands the appendix properties to Cleaner when the object is collected.
		Cleaner.clean(appendix);
		super.finalize();
	}
}
