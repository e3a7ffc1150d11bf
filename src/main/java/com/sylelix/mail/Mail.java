/*
 * Mutable description of one e-mail: addresses, subject, body, charset, send date and attachments
 * as plain properties; AbstractMailSender reads these getters to build the message it sends.
 */
package com.sylelix.mail;

import com.sylelix.io.Resource;

import java.io.Serializable;
import java.util.Date;

/**
 * E-mail 接口
 */
public interface Mail extends Cloneable, Serializable
{
	/**
	 * 附件
	 */
	public Attachment[] getAttachments();

	public String getBody();

	public String getCc();

	public String getCharset();

	public String getFrom();

	public Date getSendDate();

	public String getTo();

	public String getSubject();

	public String getBcc();

	/**
	 * 增加 e-mail 附件
	 */
	public void addAttachment(Attachment attachment);

	public void addAttachment(String name, Resource resource);

	/**
	 * 删除 e-mail 附件
	 */
	public void removeAttachment(Attachment attachment);

	/**
	 * Replaces the whole attachment list at once, unlike the add and remove methods.
	 */
	public void setAttachments(Attachment[] attachments);

	public void setBcc(String bcc);

	public void setBody(String body);

	public void setCc(String cc);

	public void setCharset(String charset);

	public void setFrom(String from);

	public void setSendDate(Date sendDate);

	public void setTo(String to);

	public void setSubject(String subject);
}
