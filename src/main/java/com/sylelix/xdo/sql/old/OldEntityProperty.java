/*
 * A plain holder for one old-format property: each field has a getter and setter that store or
 * return it with no checks or conversions.
 */
package com.sylelix.xdo.sql.old;

/**
 * A property as the old mapping files hold it. OldXMLMappingFile copies its like-named properties
 * onto a SQLEntityProperty, except fieldType, which it derives again from propertyType.
 */
public class OldEntityProperty{
	private String	title;
	private String	description;
	private String	propertyName;
	/**
	 * Holds a Class object, not a class name, so the type must be loadable wherever the bean is
	 * filled.
	 */
	private Class	propertyType;
	private String	fieldName;
	/**
	 * Kept so the old value can be read in; setting it does not change the field type of the
	 * copied property.
	 */
	private String	fieldType;
	private String	fieldDeclarer;
	private String	fieldDeclarerAlias;
	private boolean	primary;
	/**
	 * Starts false, unlike SQLEntityProperty where nullable starts true, so a bean whose nullable
	 * is never set reads as not nullable.
	 */
	private boolean	nullable;
	/**
	 * These three ints, like primary, default to 0 or false when never set, and no range is
	 * checked.
	 */
	private int	displaySize;
	private int	precision;
	private int	scale;
	public OldEntityProperty()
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
	public String getPropertyName()
	{
		return propertyName;
	}
	public void setPropertyName(String value)
	{
		propertyName=value;
	}
	public Class getPropertyType()
	{
		return propertyType;
	}
	public void setPropertyType(Class value)
	{
		propertyType=value;
	}
	public String getFieldName()
	{
		return fieldName;
	}
	public void setFieldName(String value)
	{
		fieldName=value;
	}
	public String getFieldType()
	{
		return fieldType;
	}
	public void setFieldType(String value)
	{
		fieldType=value;
	}
	public String getFieldDeclarer()
	{
		return fieldDeclarer;
	}
	public void setFieldDeclarer(String value)
	{
		fieldDeclarer=value;
	}
	public String getFieldDeclarerAlias()
	{
		return fieldDeclarerAlias;
	}
	public void setFieldDeclarerAlias(String value)
	{
		fieldDeclarerAlias=value;
	}
	public boolean isPrimary()
	{
		return primary;
	}
	public void setPrimary(boolean value)
	{
		primary=value;
	}
	public boolean isNullable()
	{
		return nullable;
	}
	public void setNullable(boolean value)
	{
		nullable=value;
	}
	public int getDisplaySize()
	{
		return displaySize;
	}
	public void setDisplaySize(int value)
	{
		displaySize=value;
	}
	public int getPrecision()
	{
		return precision;
	}
	public void setPrecision(int value)
	{
		precision=value;
	}
	public int getScale()
	{
		return scale;
	}
	public void setScale(int value)
	{
		scale=value;
	}
}
