/*
 * Adapter giving every MessageHandler callback except start an empty body, so a subclass overrides
 * only the parts of a parsed message it needs. start has no body here and each concrete subclass
 * must supply it.
 */
package com.sylelix.mail.javamail;

import com.sylelix.mail.MailException;
import com.sylelix.mail.MessageHandler;

import java.io.InputStream;
import java.util.Date;

public abstract class AbstractMessageHandler implements MessageHandler
{
	public void setEncode(String encode) throws MailException
	{
	}

	public void setDescription(String desc) throws MailException
	{
	}

	public void setMessageIDs(String[] ids) throws MailException
	{
	}

	public void setVersions(String[] versions) throws MailException
	{
	}

	public void setFrom(String[] addrs) throws MailException
	{
	}

	public void setSubject(String subject) throws MailException
	{
	}

	public void setDates(String[] dates) throws MailException
	{
	}

	public void setSendDate(Date date) throws MailException
	{
	}

	public void setRecvDate(Date date) throws MailException
	{
	}

	public void setTo(String[] addrs) throws MailException
	{
	}

	public void setCc(String[] addrs) throws MailException
	{
	}

	public void setBcc(String[] addrs) throws MailException
	{
	}

	public void addContent(String content, String type) throws MailException
	{
	}

	public void addAttachment(String name, InputStream inputStream) throws MailException
	{
	}

	/**
	 * Does nothing by default; override to act once handling of the message is over.
	 */
	public void end() throws MailException
	{
	}
}
