package com.sylelix.mail;

import java.io.InputStream;
import java.util.Date;

/**
 * 消息处理器
 */
public interface MessageHandler
{
	/**
	 * 处理过程开始发生的事件
	 */
	public boolean start(Object owner) throws MailException;
	
	/**
	 * 邮件内容编码
	 */
	public void setEncode(String encode) throws MailException;

	/**
	 * 邮件内容描述
	 */
	public void setDescription(String description) throws MailException;

	/**
	 * 邮件识别码
	 */
	public void setMessageIDs(String[] ids) throws MailException;

	/**
	 * 邮件版本
	 */
	public void setVersions(String[] versions) throws MailException;

	/**
	 * 设置发件人
	 */
	public void setFrom(String[] addrs) throws MailException;

	/**
	 * 设置消息标题
	 */
	public void setSubject(String subject) throws MailException;

	/**
	 * 设置消息日期
	 */
	public void setDates(String[] dates) throws MailException;

	/**
	 * 设置消息发送时间
	 */
	public void setSendDate(Date date) throws MailException;

	/**
	 * 设置消息接收时间
	 */
	public void setRecvDate(Date date) throws MailException;

	/**
	 * 设置收件人
	 */
	public void setTo(String[] addrs) throws MailException;

	/**
	 * 设置抄送人
	 */
	public void setCc(String[] addrs) throws MailException;

	/**
	 * 设置密送人
	 */
	public void setBcc(String[] addrs) throws MailException;

	/**
	 * 邮件内容
	 */
	public void addContent(String text, String type) throws MailException;

	/**
	 * 添加附件
	 */
	public void addAttachment(String name, InputStream inputStream) throws MailException;

	/**
	 * 处理过程结束发生的事件
	 */
	public void end() throws MailException;
}
