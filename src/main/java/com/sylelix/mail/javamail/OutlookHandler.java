/*
 * Saves a JavaMail Message in its raw form to a Resource instead of parsing it. start keeps the
 * message and returns false, so MimeMessageParser calls end at once with no other callbacks. end
 * then writes the stored message to the constructor's resource when that resource is not null.
 */
package com.sylelix.mail.javamail;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mail.MailException;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.Message;

import org.apache.commons.logging.Log;

/**
 * Outlook格式的邮件流处理类
 */
public class OutlookHandler extends AbstractMessageHandler {
	private static Log LOG = LogFactory.getLog(OutlookHandler.class.getName());
    private Resource _resource;
    private Message _message;

	/**
	 * Constructor
	 * 
	 * @param resource —要写入的目标
	 */
	public OutlookHandler(Resource resource) {
        super();
        
        _resource= resource;
	}

	/**
	 * @see com.sylelix.mail.MessageHandler#start(Object)
	 */
	public boolean start(Object mail) throws MailException {
        try {
			// A non-Message argument fails the cast and is rethrown as MailException.
			_message= (Message)mail;
			return false;
        } catch (Throwable t) {
			throw new MailException(t);
		}
	}

	/**
	 * @see com.sylelix.mail.MessageHandler#end()
	 */
	public void end() throws MailException {
        if (getResource()!= null) {
            writeTo(getResource());
        }
	}

	/** 写入指定资源中
	 * @param resource 目标资源
	 * @throws MailException
	 */
	public void writeTo(Resource resource) throws MailException {
        Assert.notNull(resource, "resource");

        OutputStream os= null;
        try {
			os= resource.createOutputStream();
			// The stream is flushed here and closed in finally; a close failure is logged, not
			// thrown.
			writeTo(os);
			os.flush();
        } catch (Throwable t) {
			throw new MailException(resource+ "", t);
		}
        finally {
			if (os!= null) {
				try {
					os.close();
				} catch (IOException e) {
					LOG.error(resource+ "", e);
				}
			}
        }
	}
	
	/** 写入指定流中
	 * @param os 普通写入流
	 * @throws MailException
	 */
	public void writeTo(OutputStream os) throws MailException {
        try {
            // Fails, wrapped as MailException, if start has not stored a message yet. The stream
            // passed in is not closed here.
            _message.writeTo(os);
        } catch (Throwable t) {
            throw new MailException(t);
        }
	}	

	/**
	 * @return 返回 resource。
	 */
	public Resource getResource() {
		return _resource;
	}
}
