package com.sylelix.mail;

/**
 * E-mail 发送器接口
 */
public interface MailSender
{
	/**
	 * 增加 e-mail 监听器
	 */
	public void addListener(MailSenderListener listener);

	/**
	 * After close, isClosed returns true and AsyncMailSender rejects any further send.
	 */
	public void close();

	public boolean isClosed();

	/**
	 * 删除 e-mail 监听器
	 */
	public void removeListener(MailSenderListener listener);

	/**
	 * 发送 e-mail
	 */
	public void send(Mail mail) throws MailException;

	/**
	 * 发送 e-mail
	 * 
	 * @param continueWithException
	 *            发送过程中，当抛出异常时，是否继续发送
	 */
	public void send(Mail[] mails, boolean continueWithException) throws MailException;
}
