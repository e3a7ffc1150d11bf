package com.sylelix.mail.javamail;

import com.sylelix.mail.MailException;

/**
 * 邮件传输连接池定位器
 */
public interface TransportPoolLocator
{

    /**
     * 
     * @return
     * @throws MailException
     */
    TransportPool getTransportPool() throws MailException;
}
