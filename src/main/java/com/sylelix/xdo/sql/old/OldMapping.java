/*
 * Bean holding the array of old entity classes that OldXMLMappingFile converts into a Mapping.
 */
package com.sylelix.xdo.sql.old;

public class OldMapping{
	private OldEntityClass[] entityClasses;
	public OldMapping()
	{
	}
	public OldEntityClass[] getEntityClasses()
	{
		return entityClasses;
	}
	public void setEntityClasses(OldEntityClass[] value)
	{
		entityClasses=value;
	}
}
