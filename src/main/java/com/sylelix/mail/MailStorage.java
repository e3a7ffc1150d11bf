/*
 * Mailbox store access: lists, creates and deletes folders by full name, and opens a folder's
 * messages as a MessageSet, optionally filtered.
 */
package com.sylelix.mail;

/**
 * E-mail 存储器接口
 */
public interface MailStorage
{
	/**
	 * Full name of the default inbox folder.
	 */
	public final String INBOX = "INBOX";

	/**
	 * 创建子邮箱文件夹
	 */
	public boolean createFolder(String fullname) throws MailException;

	/**
	 * 删除子邮箱文件夹
	 */
	public boolean deleteFolder(String fullname, boolean recursive) throws MailException;

	public void close();

	public boolean isClosed();

	/**
	 * 列出所有[含子]邮箱文件夹
	 */
	public MessageFolder[] listFolders() throws MailException;

	/**
	 * 列出邮箱文件夹中的所有邮件
	 */
	public MessageSet getMessages(String folderFullName) throws MailException;

	/**
	 * 列出所有满足过滤条件的邮件
	 */
	public MessageSet getMessages(String folderFullName, MessageFilter filter) throws MailException;
}
