/*
 * Adapts a DataStruct and a chosen list of field names to the cache DataModel view contract, so
 * extracted records (maps keyed by field name) can be shown read-only. Titles come from the
 * struct's field comments, and cell text comes straight from the record map and passes through a
 * StringFilter for HTML.
 */
package com.sylelix.etl;

import com.sylelix.cache.DataModel;
import com.sylelix.lang.Assert;
import com.sylelix.mast.servlet.StringFilter;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DataSetModel implements DataModel
{
	private static StringFilter FILTER = new StringFilter();
	
	private DataStruct _struct;
	private String[] _fileds;
	
	public DataSetModel(DataStruct struct,String[] fileds)
	{
		Assert.notNull(struct,"struct");
		_struct = struct;
		// A null field list becomes empty, so viewable and searchable never return null.
		_fileds = fileds == null? new String[0]:fileds;
	}

	public String[] editable()
	{
		return new String[0];
	}

	public boolean isDeprecated(String pName)
	{
		return false;
	}

	public String[] searchable()
	{
		return viewable();
	}

	public String titleOf(String pName)
	{
		// Falls back to the raw name when the struct has no such field or its comment is empty.
		int i = _struct.indexOf(pName);
		if (i < 0)
			return pName;
		DataField f = _struct.getFields()[i];
		if (f.getComment() == null || f.getComment().length() <= 0)
			return pName;
		else
			return f.getComment();
	}

	public String toEditHtml(String pName, Object bean,
			HttpServletRequest request)
	{
		return "";
	}

	public String toEditValidateScript(String language,
			HttpServletRequest request)
	{
		return "";
	}

	public String toSearchHtml(String pName, Object bean,
			HttpServletRequest request)
	{
		return "";
	}

	public String toViewHtml(String pName, Object bean, int width,
			HttpServletRequest request)
	{
		return FILTER.toHtml(this.toViewText(pName,bean,width),true);
	}

	public String toViewText(String pName, Object bean, int width)
	{
		if (bean instanceof Map)
		{
			Object v = ((Map)bean).get(pName);
			return v == null? null:v.toString();
		}
		else return null;
	}

	public String[] viewable()
	{
		return _fileds;
	}

}
