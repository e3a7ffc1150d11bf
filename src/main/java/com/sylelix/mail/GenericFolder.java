/*
 * Mutable bean for a mail folder's short name, full name and child folders, filled through the
 * setters and read through the MessageFolder getters.
 */
package com.sylelix.mail;

/**
 * {@link MessageFolder} 通用实现
 */
public class GenericFolder implements MessageFolder
{
	/**
	 * 子邮箱文件夹列表
	 */
	private MessageFolder[] children;
	/**
	 * 完整的邮箱文件夹名称
	 */
	private String fullName;
	/**
	 * 邮箱文件夹名称
	 */
	private String name;

	public MessageFolder[] getChildren()
	{
		try
		{
			if (children == null)
				return null;
			// Hands back a copy of the array, so callers replacing entries do not change this
			// folder's list; the child folders themselves are shared.
			return children.clone();
		}
		catch (Throwable t)
		{
			throw t;
		}
	}

	public String getFullName()
	{
		return fullName;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * 设置子邮箱文件夹列表
	 */
	public void setChildren(MessageFolder[] children)
	{
		this.children = children;
	}

	/**
	 * 设置完整的邮箱文件夹名称
	 */
	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	/**
	 * 设置邮箱文件夹名称
	 */
	public void setName(String name)
	{
		this.name = name;
	}
}
