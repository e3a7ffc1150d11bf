/*
 * Base for JavaMail-backed senders holding a Session, a Transport and a listener array. sendMail
 * turns one Mail into a MimeMessage, connects the transport on demand and sends it to all
 * recipients, notifying listeners prepared then sended, or failed. Subclasses choose how and on
 * which thread sendMail runs, framing a batch with fireStart and fireEnd. close releases the
 * transport, which is what marks the sender closed, and finalize closes a sender left open.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.mail.Attachment;
import com.sylelix.mail.Mail;
import com.sylelix.mail.MailException;
import com.sylelix.mail.MailSender;
import com.sylelix.mail.MailSenderListener;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;

/**
 * E-mail 发送器抽象实现
 */
public abstract class AbstractMailSender implements MailSender
{
	/**
	 * Reassigned on each add or remove; null while no listener has been added.
	 */
	protected MailSenderListener[] _listeners;
	protected Session _session;
	/**
	 * Set to null by close; isClosed tests exactly this.
	 */
	protected Transport _transport;

	public AbstractMailSender(Session session, Transport transport)
	{
		Assert.notNull(session, "session");
		Assert.notNull(transport, "transport");
		_session = session;
		_transport = transport;
	}

	/**
	 * Session and transport must both be non-null or the main constructor's assertions fail.
	 */
	public AbstractMailSender(PoolableTransport transport)
	{
		this(transport.getSession(), transport.getTransport());
	}

	public AbstractMailSender(TransportPool pool) throws MailException
	{
		this(pool.getPoolableTransport());
	}

	public AbstractMailSender(TransportPoolLocator locator) throws MailException
	{
		this(locator.getTransportPool());
	}

	/**
	 * 日志记录器
	 */
	public abstract Log getLog();

	public void addListener(MailSenderListener listener)
	{
		if (listener == null)
			return;
		_listeners = (MailSenderListener[]) ArrayUtil.addElement(_listeners, listener, MailSenderListener.class);
	}

	public void removeListener(MailSenderListener listener)
	{
		if (listener == null || _listeners == null)
			return;
		// Only the first entry identical by reference, not by equals, is removed.
		for (int i = 0; i < _listeners.length; i++)
		{
			if (listener == _listeners[i])
			{
				_listeners = (MailSenderListener[]) ArrayUtil.removeElement(_listeners, i, MailSenderListener.class);
				return;
			}
		}
	}

	/**
	 * index is the mail's position in a batch, or -1 for a single send, and goes unchanged to
	 * listeners and the exception context.
	 */
	protected void sendMail(Mail mail, int index) throws MailException
	{
		try
		{
			// A fresh builder per mail, so no message state carries over between sends.
			MimeMessageBuilder builder = new MimeMessageBuilder(_session);
			builder.setCharset(mail.getCharset());
			builder.setFrom(mail.getFrom());
			builder.setTo(mail.getTo());
			builder.setCc(mail.getCc());
			builder.setBcc(mail.getBcc());
			builder.setSendDate(mail.getSendDate());
			builder.setSubject(mail.getSubject());
			builder.setBody(mail.getBody());
			Attachment[] atts = mail.getAttachments();
			if (atts != null)
				for (int i = 0; i < atts.length; i++)
					builder.addAttachment(atts[i]);
			MimeMessage msg = (MimeMessage) builder.getResult();
			// Listeners hear prepared only after the message built without error; a build failure
			// goes straight to failed.
			firePrepared(mail, index);
			// Locking the shared transport keeps two threads from both finding it disconnected and
			// connecting it twice.
			synchronized (_transport)
			{
				if (!_transport.isConnected())
					_transport.connect();
			}
			// Recipients come from the built message, To, Cc and Bcc together, so the envelope
			// matches the headers set above.
			_transport.sendMessage(msg, msg.getAllRecipients());
			fireSended(mail, index);
		}
		catch (Throwable t)
		{
			// Any error is reported to listeners first, then wrapped with the mail and index in
			// the exception context.
			fireFailed(mail, t, index);
			MailException e = new MailException("Fail to send mail", t);
			e.context().add("mail", mail);
			e.context().add("index", index);
			throw e;
		}
	}

	protected void fireStart(int count)
	{
		if (_listeners == null)
			return;
		// A local reference, so reassigning _listeners during the loop does not change the array
		// being walked.
		MailSenderListener[] ls = _listeners;
		for (int i = 0; i < ls.length; i++)
			ls[i].start(this, count);
	}

	protected void fireEnd()
	{
		if (_listeners == null)
			return;
		MailSenderListener[] ls = _listeners;
		for (int i = 0; i < ls.length; i++)
			ls[i].end(this);
	}

	protected void firePrepared(Mail mail, int index)
	{
		if (_listeners == null)
			return;
		MailSenderListener[] ls = _listeners;
		for (int i = 0; i < ls.length; i++)
			ls[i].prepared(this, mail, index);
	}

	protected void fireSended(Mail mail, int index)
	{
		if (_listeners == null)
			return;
		MailSenderListener[] ls = _listeners;
		for (int i = 0; i < ls.length; i++)
			ls[i].sended(this, mail, index);
	}

	protected void fireFailed(Mail mail, Throwable t, int index)
	{
		if (_listeners == null)
			return;
		MailSenderListener[] ls = _listeners;
		for (int i = 0; i < ls.length; i++)
			ls[i].failed(this, mail, t, index);
	}

	/**
	 * Close failures are only logged; the reference is cleared either way, so the sender counts as
	 * closed.
	 */
	public void close()
	{
		if (_transport != null)
		{
			try
			{
				_transport.close();
			}
			catch (Throwable t)
			{
				getLog().error("Fail to close transport", t);
			}
			_transport = null;
		}
	}

	public boolean isClosed()
	{
		if (_transport == null)
			return true;
		return false;
	}

	public void finalize() throws Throwable
	{
		if (!isClosed())
		{
			getLog().warn(this + " has not been closed evidently.");
			close();
		}
		super.finalize();
	}
}
