/*
 * Events a sender fires for a batch: start with the count, per mail prepared then sended or
 * failed, then end.
 */
package com.sylelix.mail;

/**
 * E-mail 发送器监听器
 */
public interface MailSenderListener
{
	public void start(MailSender source, int count);

	public void end(MailSender source);

	public void prepared(MailSender source, Mail mail, int index);

	public void sended(MailSender source, Mail mail, int index);

	public void failed(MailSender source, Mail mail, Throwable t, int index);
}
