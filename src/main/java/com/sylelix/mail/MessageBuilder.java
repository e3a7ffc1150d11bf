package com.sylelix.mail;

import java.util.Date;

/**
 * 消息生成器接口
 */
public interface MessageBuilder
{
	/**
	 * 生成消息所使用的字符集范围
	 */
	public void setCharset(String charset) throws MailException;

	/**
	 * 设置发件人
	 */
	public void setFrom(String from) throws MailException;

	/**
	 * 设置收件人
	 */
	public void setTo(String to) throws MailException;

	/**
	 * 设置抄送人
	 */
	public void setCc(String cc) throws MailException;

	/**
	 * 设置密送人
	 */
	public void setBcc(String bcc) throws MailException;

	/**
	 * 设置消息发送时间
	 */
	public void setSendDate(Date date) throws MailException;

	/**
	 * 设置消息标题
	 */
	public void setSubject(String subject) throws MailException;

	/**
	 * 设置消息正文
	 */
	public void setBody(String body) throws MailException;

	/**
	 * 添加消息附件
	 */
	public void addAttachment(Attachment attachment) throws MailException;

	/**
	 * 得到消息构建结果
	 */
	public Object getResult() throws MailException;
}
