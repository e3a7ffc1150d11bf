package com.sylelix.mail;

import com.sylelix.io.Resource;

import java.io.Serializable;

/**
 * E-mail 附件接口
 */
public interface Attachment extends Cloneable, Serializable
{
	/**
	 * 获取附件文件名
	 */
	public String getName();

	/**
	 * 获取附件资源
	 */
	public Resource getResource();
}
