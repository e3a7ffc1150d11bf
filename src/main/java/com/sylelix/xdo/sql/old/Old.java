/*
 * Bean that holds the OldMapping decoded from an old-format XML document.
 */
package com.sylelix.xdo.sql.old;

public class Old{
	private OldMapping	mapping;
	public Old()
	{
	}
	public OldMapping getMapping()
	{
		return mapping;
	}
	public void setMapping(OldMapping value)
	{
		mapping=value;
	}
}
