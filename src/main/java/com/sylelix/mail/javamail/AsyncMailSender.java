/*
 * Sender whose send methods return at once and deliver mail on a new thread per call, using the
 * inherited sendMail and listener events. A single mail goes out with index -1; an array is sent
 * in order from index 0, stopping at the first failure unless continueWithException is set.
 * Sending errors never reach the caller and show only as failed events.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mail.Mail;
import com.sylelix.mail.MailException;

import javax.mail.Session;
import javax.mail.Transport;

import org.apache.commons.logging.Log;

/**
 * 异步 E-mail 发送器
 */
public class AsyncMailSender extends AbstractMailSender
{
	protected static Log LOG;

	public AsyncMailSender(Session session, Transport transport)
	{
		super(session, transport);
	}

	public AsyncMailSender(PoolableTransport transport)
	{
		super(transport);
	}

	public AsyncMailSender(TransportPool pool) throws MailException
	{
		super(pool);
	}

	public AsyncMailSender(TransportPoolLocator locator) throws MailException
	{
		super(locator);
	}

	public Log getLog()
	{
		return LOG;
	}

	public void send(Mail mail) throws MailException
	{
		Assert.notNull(mail, "mail");
		// Besides the null check, this closed check is the only error a caller of send can
		// receive.
		if (isClosed())
			throw new MailException(this + " has bean closed");
		new SingleThread(this, "AsyncMailSender", mail).start();
	}

	public void send(Mail[] mails, boolean continueWithException) throws MailException
	{
		Assert.notNull(mails, "mails");
		if (isClosed())
			throw new MailException(this + " has bean closed");
		new MultiThread(this, "AsyncMailSender", mails, continueWithException).start();
	}

	static
	{
		LOG = LogFactory.getLog(AsyncMailSender.class.getName());
	}

	private static class MultiThread extends Thread
	{
		private Mail[] _mails;
		private boolean _continueWithException;
		final AsyncMailSender sender;

		private MultiThread(AsyncMailSender sender, String name, Mail[] mails, boolean continueWithException)
		{
			super(name);
			this.sender = sender;
			_mails = mails;
			_continueWithException = continueWithException;
		}

		public void run()
		{
			// The announced count is the full array length even when a failure ends the loop
			// early.
			sender.fireStart(_mails.length);
			for (int i = 0; i < _mails.length; i++)
				try
				{
					sender.sendMail(_mails[i], i);
				}
				catch (MailException e)
				{
					// sendMail has already told listeners of the failure; without
					// continueWithException the remaining mails are skipped but fireEnd still
					// runs.
					if (!_continueWithException)
						break;
				}
			sender.fireEnd();
			super.run();
		}
	}

	private static class SingleThread extends Thread
	{
		private Mail _mail;
		final AsyncMailSender sender;

		private SingleThread(AsyncMailSender sender, String name, Mail mail)
		{
			super(name);
			this.sender = sender;
			_mail = mail;
		}

		public void run()
		{
			try
			{
				sender.fireStart(1);
				// -1 marks a mail sent outside a batch.
				sender.sendMail(_mail, -1);
			}
			catch (MailException e)
			{
			}
			sender.fireEnd();
			super.run();
		}
	}

}
