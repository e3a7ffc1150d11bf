package com.sylelix.mail;

/**
 * E-mail 邮箱文件夹内容接口
 */
public interface MessageSet
{
	/**
	 * 获取邮箱文件夹中的邮件数量
	 */
	public int size() throws MailException;

	/**
	 * 获取邮箱文件夹中的邮件
	 * 
	 * @param index
	 *            邮件索引号，由0开始
	 * @param handler
	 *            邮件解析器
	 */
	public void fetch(int index, MessageHandler handler) throws MailException;

	/**
	 * 删除指定邮箱文件夹中的邮件
	 * 
	 * @param index
	 *            邮件索引号，由0开始
	 */
	public void remove(int index) throws MailException;

	/**
	 * 关闭邮箱文件夹
	 */
	public void close();

	/**
	 * True once closed; FolderMessageSet then refuses size, fetch and remove.
	 */
	public boolean isClosed();
}
