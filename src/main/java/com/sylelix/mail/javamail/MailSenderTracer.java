/*
 * Listener that writes each send event to the trace log and keeps per-batch counters: start stores
 * the expected count and resets the others, prepared, sended and failed each raise their own, and
 * end logs sent out of expected. Index -1 is logged without a position. end also closes the
 * sender, so a sender this tracer watches cannot send again after its first batch.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.LogFactory;
import com.sylelix.mail.Mail;
import com.sylelix.mail.MailSender;
import com.sylelix.mail.MailSenderListener;

import org.apache.commons.logging.Log;

/**
 * 利用 {@link Log} 记录 e-mail 发送器的运行轨迹
 */
public class MailSenderTracer implements MailSenderListener
{
	private static Log LOG;

	/**
	 * Plain fields reset by start; a tracer attached to overlapping batches would mix their
	 * counts.
	 */
	private int _count;
	private int _prepared;
	private int _sended;
	private int _failed;

	public void failed(MailSender source, Mail mail, Throwable t, int index)
	{
		if (index == -1)
			LOG.trace(new StringBuffer().append(source).append(" fail to send mail[").append(mail.getSubject()).append("]").toString(), t);
		else
			LOG.trace(new StringBuffer().append(source).append(" fail to send ").append(index).append("th mail[").append(mail.getSubject()).append("]").toString(), t);
		_failed++;
	}

	public void prepared(MailSender source, Mail mail, int index)
	{
		if (index == -1)
			LOG.trace(new StringBuffer().append(source).append(" prepared to send mail[").append(mail.getSubject()).append("]").toString());
		else
			LOG.trace(new StringBuffer().append(source).append(" prepared to send ").append(index).append("th mail[").append(mail.getSubject()).append("]").toString());
		_prepared++;
	}

	public void sended(MailSender source, Mail mail, int index)
	{
		if (index == -1)
			LOG.trace(new StringBuffer().append(source).append(" sended mail[").append(mail.getSubject()).append("]").toString());
		else
			LOG.trace(new StringBuffer().append(source).append(" sended ").append(index).append("th mail[").append(mail.getSubject()).append("]").toString());
		_sended++;
	}

	public void start(MailSender source, int count)
	{
		LOG.trace(new StringBuffer().append(source).append(" try to send ").append(count).append(" mails").toString());
		_count = count;
		_prepared = 0;
		_sended = 0;
		_failed = 0;
	}

	public void end(MailSender source)
	{
		if (!source.isClosed())
			source.close();
		// For example, start with 3, then two sended calls and one failed, logs "2 of 3 is
		// sended".
		LOG.trace(new StringBuffer().append(source).append(" sending mail is over,").append(_sended).append(" of ").append(_count).append(" is sended").toString());
	}

	static
	{
		LOG = LogFactory.getLog(MailSenderTracer.class.getName());
	}
}
