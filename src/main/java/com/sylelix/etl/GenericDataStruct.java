package com.sylelix.etl;

import com.sylelix.lang.Cleaner;
import com.sylelix.lang.Equal;

import java.util.Properties;

/**
 * Bean implementation of DataStruct that the extractors fill with one GenericDataField per source
 * column, in column order.
 */
public class GenericDataStruct implements DataStruct
{
	private String name;
	private String comment;
	private Properties appendix;
	private DataField[] fields;
	public DataField[] getFields()
	{
		// An unset field array reads as empty rather than null, so indexOf and other callers can
		// loop without checks.
		if (fields == null) fields = new GenericDataField[0];
		return fields;
	}
	public void setFields(DataField[] fields)
	{
		this.fields = fields;
	}
	
	public Properties getAppendix()
	{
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
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public int indexOf(String fieldName)
	{
		// Linear search by name through Equal.to; when names repeat the first match wins, and -1
		// means not found.
		DataField[] fs = getFields();
		int len = fs.length;
		for (int i=0;i <len;i ++)
			if (Equal.to(fieldName,fs[i].getName()))
				return i;
		return -1;
	}
	
	public void finalize()
		throws Throwable
	{
		Cleaner.clean(appendix);
		super.finalize();
	}
}
