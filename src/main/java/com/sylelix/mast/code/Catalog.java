/*
 * Holds one namespace's configuration, its identifier, name, remark, read-only flag, layout and
 * full-path settings, as a mutable bean with no code-table items. clone returns a new Catalog
 * whose properties are filled from this one by Copy.to.
 */
package com.sylelix.mast.code;

import com.sylelix.beans.Copy;

import java.io.Serializable;

/**
 * 命名空间数据结构对象
 * 表示一个命名空间对象，该对象只是命名空间的配置信息，不包含具体代码表条目信息
 */
public class Catalog implements Cloneable, Serializable
{
	// 命名空间的标示符
	private String catalogid = null;

	// 名称
	private String name = null;

	// 说明
	private String remark = null;

	// 只读标志
	private boolean readonly = false;

	// 命名空间的组成方式描述
	private int[] hiberarchy = null;

	// 用于生成全路径名称的各节点的可选中状态描述
	private boolean[] selectable = null;

	// 在生成全路径名称时，是否返回最顶部空间
	private boolean includeParent = false;

	// 全路径名称的分隔符
	private String delimiter = "";

	/**
	 * 命名空间的标示符
	 */
	public String getCatalogid()
	{
		return catalogid;
	}

	/**
	 * 命名空间的标示符
	 */
	public void setCatalogid( String catalogid )
	{
		this.catalogid = catalogid;
	}

	/**
	 * 命名空间名称
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 命名空间名称
	 */
	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * 命名空间说明
	 */
	public String getRemark()
	{
		return remark;
	}

	/**
	 * 命名空间说明
	 */
	public void setRemark( String remark )
	{
		this.remark = remark;
	}

	/**
	 * 命名空间的只读标记
	 */
	public boolean isReadonly()
	{
		return readonly;
	}

	/**
	 * 设置命名空间的只读标记
	 */
	public void setReadonly( boolean readonly )
	{
		this.readonly = readonly;
	}

	/**
	 * 命名空间的组成方式
	 */
	public int[] getHiberarchy()
	{
		// Returns the stored array itself, so changes made by the caller show up in this Catalog.
		return hiberarchy;
	}

	/**
	 * 命名空间的组成方式
	 */
	public void setHiberarchy( int[] hiberarchy )
	{
		// Keeps a reference to the given array instead of a copy.
		this.hiberarchy = hiberarchy;
	}

	/**
	 * 选中状态描述
	 */
	public boolean[] getSelectable()
	{
		// Returns the stored array itself, not a copy.
		return selectable;
	}

	/**
	 * 选中状态描述
	 */
	public void setSelectable( boolean[] selectable )
	{
		this.selectable = selectable;
	}


	/**
	 * 全路径分隔符
	 */
	public String getDelimiter()
	{
		return delimiter;
	}

	/**
	 * 全路径分隔符
	 */
	public void setDelimiter( String delimiter )
	{
		this.delimiter = delimiter;
	}

	/**
	 * 在生成全路径名称时，是否返回最顶部空间
	 */
	public boolean isIncludeParent()
	{
		return includeParent;
	}

	/**
	 * 在生成全路径名称时，是否返回最顶部空间
	 */
	public void setIncludeParent( boolean includeParent )
	{
		this.includeParent = includeParent;
	}

	/**
	 * 复制命名空间的对象
	 */
	public Object clone()
	{
		// Starts from a new instance, so any field Copy.to does not copy keeps its default: null,
		// false, or an empty delimiter.
		Catalog cat = new Catalog();
		Copy.to( this, cat );
		return cat;
	}
}
