/*
 * Holds messages fetched from an open javax.mail Folder and ties its lifetime to that folder: the
 * set counts as closed exactly when the folder is not open. size, fetch and remove each check the
 * folder first. fetch hands one message to a MimeMessageParser that reports to a MessageHandler,
 * and remove deletes the message in the folder and in the local array. close, or finalize as a
 * fallback, closes the folder without expunging.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.ArrayUtil;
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

/**
 * 封装javax.mail.Message结果集，包括电子邮件内容和电子邮件附件.
 * @see com.sylelix.mail.MessageSet
 * @see com.sylelix.mail.javamail.MimeMessageParser
 */
public class ResultMessageSet implements MessageSet {
    protected static Log LOG = LogFactory.getLog(ResultMessageSet.class.getName());
    
    private Folder _folder;
    
    /**
     * May be null, which size treats as an empty set.
     */
    private Message[] _messages;
    
    /**
     * 构造结果集.
     * @param   messages    Message的数组
     * @param   folder      javax.mail.Folder
     */
    public ResultMessageSet(Message[] messages, Folder folder) {
        Assert.notNull(folder, "folder");

        _folder = folder;
        _messages = messages;
    }

    /**
     * 关闭MessageSet和javax.mail.Folder
     */
    public void close() {
        try {
            if (_folder.isOpen()) {
                // Passing false means messages flagged as deleted are not expunged on close;
                // remove expunges on its own.
                _folder.close(false);
            }
        } catch (MessagingException e) {
            LOG.error("Fail to close folder", e);
        }
    }
    
    /**
     * 验证MessageSet是否关闭
     */
    public boolean isClosed() {
        return ! _folder.isOpen();
    }

    /**
     * 返回MessageSet的大小
     */
    public int size() throws MailException {
        if (isClosed()) {
            throw new MailException(this + " is closed");
        }
        
        return _messages == null ? 0 : _messages.length;
    }

    /**
     * 解析index指定的Message, 并将解析的信息传递给MessageHandler
     * @param   index       Message索引
     * @param   handler     消息处理器
     */
    public void fetch(int index, MessageHandler handler) throws MailException {
        if (isClosed()) {
            throw new MailException(this + " is closed");
        }
        
        // size() throws again if the folder has closed; valid indexes run from 0 to size()-1.
        if (index < 0 || index >= size()) {
            throw new MailException("Index is not in [0," + size() + "):" + index);
        }
        
        try {
            // Any throwable from parsing or from the handler is wrapped, with the failing index in
            // its context.
            new MimeMessageParser().parse(_messages[index], handler);
        } catch (Throwable t) {
            MailException e = new MailException("Fail to fetch message", t);
            e.context().add("index", index);
            throw e;
        }
        
    }

    /**
     * 从MessageSet中删除index指定的Message, 并从javax.mail.Folder中删除.
     */
    public void remove(int index) throws MailException {
        if (isClosed()) {
            throw new MailException(this + " is closed");
        }
        
        if (index < 0 || index >= size()) {
            throw new MailException("Index is not in [0," + size() + "):" + index);
        }
        try {
            // Flagging and then expunging removes the message from the folder at once. Only after
            // that succeeds is the local array shrunk, so later indexes shift down: removing index
            // 1 of 3 leaves size 2, and old index 2 becomes index 1.
            _messages[index].setFlag(Flags.Flag.DELETED, true);
            _folder.expunge();
            
            _messages = (Message[])ArrayUtil.removeElement(_messages, index, Message.class);
        } catch (Throwable t) {
            MailException e = new MailException("Fail to remove message", t);
            e.context().add("index", index);
            throw e;
        }
    }
    
    /**
     * Fallback for a set that was never closed: it logs a warning and closes the folder before the
     * superclass finalizer runs.
     */
    public void finalize() throws Throwable {
        if (! isClosed()) {
            LOG.warn(this + " has not been closed evidently.");
            close();
        }
        super.finalize();
    }
}
