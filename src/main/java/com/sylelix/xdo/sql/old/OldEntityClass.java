package com.sylelix.xdo.sql.old;

import java.util.Map;

/**
 * An entity class as the old mapping files hold it. OldXMLMappingFile copies its like-named
 * properties onto a SQLEntityClass; the "@condition", "@from" and "@script" entries of additional
 * become appendix entries, and props become the entity's properties.
 */
public class OldEntityClass{
	private String	title;
	private String	description;
	private String	className;
	private String	objectName;
	private String	objectType;
	private Map	additional;
	private OldEntityProperty[]	props;
	public OldEntityClass()
	{
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String value)
	{
		title=value;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String value)
	{
		description=value;
	}
	public String getClassName()
	{
		return className;
	}
	public void setClassName(String value)
	{
		className=value;
	}
	public String getObjectName()
	{
		return objectName;
	}
	public void setObjectName(String value)
	{
		objectName=value;
	}
	public String getObjectType()
	{
		return objectType;
	}
	public void setObjectType(String value)
	{
		objectType=value;
	}
	public Map getAdditional()
	{
		return additional;
	}
	public void setAdditional(Map value)
	{
		additional=value;
	}
	public OldEntityProperty[] getProps()
	{
		return props;
	}
	public void setProps(OldEntityProperty[] value)
	{
		props=value;
	}
}
