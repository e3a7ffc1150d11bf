/*
 * Wraps a JavaMail Folder as a zero-based MessageSet. size, fetch and remove first check that the
 * folder is open and translate failures into MailException, with fetch and remove adding the index
 * to its context. fetch gives the message to a MimeMessageParser that drives the supplied handler.
 * The set counts as open exactly while the folder is, and close or finalize closes it without
 * expunging.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mail.MailException;
import com.sylelix.mail.MessageHandler;
import com.sylelix.mail.MessageSet;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.commons.logging.Log;

public class FolderMessageSet implements MessageSet
{
	protected static Log LOG;

	private Folder _folder;

	public FolderMessageSet(Folder folder)
	{
		Assert.notNull(folder, "folder");
		_folder = folder;
	}

	public void close()
	{
		try
		{
			// close(false) leaves flagged messages in place; removal depends on the expunge in
			// remove.
			if (_folder.isOpen())
				_folder.close(false);
		}
		catch (MessagingException e)
		{
			LOG.error("Fail to close folder", e);
		}
	}

	public boolean isClosed()
	{
		return !_folder.isOpen();
	}

	public int size() throws MailException
	{
		if (isClosed())
			throw new MailException(this + " is closed");
		try
		{
			return _folder.getMessageCount();
		}
		catch (MessagingException e)
		{
			throw new MailException(e);
		}
	}

	public void fetch(int index, MessageHandler handler) throws MailException
	{
		Assert.notNull(handler, "handler");
		if (isClosed())
			throw new MailException(this + " is closed");
		try
		{
			// JavaMail message numbers start at 1
			Message msg = _folder.getMessage(index + 1);
			MimeMessageParser paser = new MimeMessageParser();
			paser.parse(msg, handler);
		}
		catch (Throwable t)
		{
			MailException e = new MailException("Fail to fetch message", t);
			e.context().add("index", index);
			throw e;
		}
	}

	public void remove(int index) throws MailException
	{
		if (isClosed())
			throw new MailException(this + " is closed");
		try
		{
			// Index 0 maps to message number 1, as in fetch.
			Message msg = _folder.getMessage(index + 1);
			msg.setFlag(Flags.Flag.DELETED, true);
			// Expunging at once renumbers the later messages: removing index 2 of 5 leaves 4, and
			// the former index 3 becomes index 2.
			_folder.expunge();
		}
		catch (Throwable t)
		{
			MailException e = new MailException("Fail to remove message", t);
			e.context().add("index", index);
			throw e;
		}
	}

	public void finalize() throws Throwable
	{
		if (!isClosed())
		{
			LOG.warn(this + " has not been closed evidently.");
			close();
		}
		super.finalize();
	}

	static
	{
		LOG = LogFactory.getLog(FolderMessageSet.class.getName());
	}
}
