/*
 * Sends mails synchronously on the calling thread, with the transport set up by AbstractMailSender
 * through one of four constructor paths: a pooled transport, a pool, a session with a transport,
 * or a pool locator. Both send methods first reject a null argument and a closed sender. They then
 * bracket the sendMail calls with fireStart and fireEnd.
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
 * 同步邮件发送器
 */
public class SyncMailSender extends AbstractMailSender
{
    protected static Log LOG = LogFactory.getLog(SyncMailSender.class.getName());

    public SyncMailSender(PoolableTransport pt)
    {
        super(pt);
    }

    public SyncMailSender(TransportPool pool) throws MailException
    {
        super(pool);
    }

    
    public SyncMailSender(Session session,Transport transport)
    {
        super(session,transport);
    }

    public SyncMailSender(TransportPoolLocator locator) throws MailException
    {
        super(locator);
    }
    
    public Log getLog()
    {
        return LOG;
    }
    
    public void send(Mail mail) throws MailException
    {
        
        Assert.notNull(mail,"mail");
        
        if(isClosed())
            throw new MailException(this + " has bean closed");
    
        // A single send reports a count of 1 and passes -1 rather than a batch index to sendMail.
        fireStart(1);
        sendMail(mail,-1);
        fireEnd();
    }

    public void send(Mail[] mails,boolean continueWithException) throws MailException
    {
        
        Assert.notNull(mails,"mails");
        
        if(isClosed())
            throw new MailException(this + " has bean closed");
        
        MailException ex = null;
        
        // Listeners are told the full batch size up front, even if some mails fail later.
        fireStart(mails.length);
        int counter = 0;
        for(int i = 0; i < mails.length;i++)
        {
            try
            {
                sendMail(mails[i],i);
                counter++;
            }
            catch(MailException e)
            {
                // With continueWithException only the latest failure is kept and the loop goes on;
                // otherwise the first failure aborts the batch without fireEnd, and the message
                // gives the zero-based index.
                if(continueWithException)
                    ex = e;
                else
                    throw new MailException("Failt to send " + i + "th mail(base 0),caused by:" + e.getMessage(),e);
            }
        }
        fireEnd();
    
        // Example: if mails 1 and 3 of 5 fail, counter ends at 3, so the message reads "Send only
        // 3 of 5 mails" and wraps the failure from mail 3.
        if(ex != null)
            throw new MailException("Send only " + counter + " of " + mails.length +  " mails, the last exception is:" + ex.getMessage(),ex);
    }
}
