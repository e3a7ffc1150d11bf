package com.sylelix.mail;

/**
 * E-mail 邮箱文件夹接口
 */

public interface MessageFolder
{
	/**
	 * 获取子邮箱文件夹列表
	 */
	public MessageFolder[] getChildren();

	/**
	 * 获取完整的邮箱文件夹名称
	 */
	public String getFullName();

	/**
	 * 获取邮箱文件夹名称
	 */
	public String getName();
}
