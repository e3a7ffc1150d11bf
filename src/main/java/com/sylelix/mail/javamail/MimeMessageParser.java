/*
 * Walks a JavaMail Message and reports what it finds to a MessageHandler. The handler's start
 * decides whether parsing happens at all; if it returns false, only end is called. Otherwise
 * header values are passed in a fixed order, then the content: a plain string body goes to
 * addContent as text/plain, and a multipart is descended part by part. end is called only when
 * parsing did not throw.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.mail.MailException;
import com.sylelix.mail.MessageHandler;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * JavaMail类型邮件解析器
 */
public class MimeMessageParser {
	public MimeMessageParser() {
		super();
	}

	/**
     * 解析邮件信息
     * @param message 邮件信息
     * @param handler 信息解析处理器
     */
    public void parse(Message message, MessageHandler handler) throws MailException {
        Assert.notNull(message, "message");
        Assert.notNull(handler, "handler");

        // A refusing handler still gets end, which is where OutlookHandler writes out the raw
        // message.
        if (!handler.start(message)) {
        	handler.end();
        	return;
        }

        try {
        	if (message instanceof MimeMessage)
        		handler.setEncode(((MimeMessage)message).getEncoding());
        	
            handler.setDescription(message.getDescription());
            // getHeader returns null for an absent header, so handlers receive null arrays for
            // missing headers.
            handler.setMessageIDs(message.getHeader("Message-ID"));
            handler.setVersions(message.getHeader("Mime-Version"));
    
            // 行头信息
            handler.setFrom(message.getHeader("From"));
            // Subject and string bodies are decoded only when they form a whole encoded-word; see
            // decodeText.
            handler.setSubject(decodeText(message.getSubject()));
            handler.setDates(message.getHeader("Date"));
            handler.setSendDate(message.getSentDate());
            handler.setRecvDate(message.getReceivedDate());
            handler.setTo(message.getHeader("To"));
            handler.setCc(message.getHeader("Cc"));
            handler.setBcc(message.getHeader("Bcc"));

            Object o = message.getContent();
            if(o != null) {
	            if (o instanceof Multipart) {
	                // 解析每一部分信息
	                addParts((Multipart) o, handler);
	            } else if (o instanceof String) {
	                handler.addContent(decodeText(o.toString()), "text/plain");
	            }
            }
        } catch (MailException e) {
        	throw e;
        } catch (Throwable t) {
        	throw new MailException("Fail to parse mail message", t);
        }
        
        handler.end();
    }

    /**
     * Parts without a disposition are passed as content, and a part that is itself a multipart is
     * parsed the same way. Parts whose disposition is neither null nor attachment, such as inline,
     * are skipped.
     */
    private void addParts(Multipart mPart, MessageHandler handler) throws Exception {
        int p = mPart.getCount();
        for (int i = 0; i < p; ++i) {
            BodyPart part = mPart.getBodyPart(i);
            String disp = part.getDisposition();
            if (disp == null) {
                Object obj = part.getContent();
                if (obj instanceof Multipart) {
                    addParts((Multipart) obj, handler);
                } else if (obj != null) {
                    handler.addContent(decodeText(obj.toString()), // 内容
                                       part.getContentType()); // 内容类型
                }
            } else if (disp.equals(BodyPart.ATTACHMENT)) {
                handler.addAttachment(decodeText(part.getFileName()), // 附件名称
                                      part.getInputStream()); // 附件数据
            }
        }
    }

    /**
     * 文本解码
     * @param text 文本
     * @return 解码后文本
     * @throws MailException
     */
    public static String decodeText(String text) throws MailException {
        try {
            if (text == null || text.length()== 0) {
                return text;
            } else {
                // Only text that starts with "=?" and ends with "?=" is decoded. Text such as "Re:
                // " followed by an encoded-word, or plain text, is returned unchanged, and null or
                // empty text comes back as given.
                if (!text.startsWith("=?") ||!text.endsWith("?=")) {
                    return text;
                } else {
                    return MimeUtility.decodeText(text);
                }
            }
        } catch (Throwable t) {
            MailException ret= new MailException("Can not decode text", t);
            ret.context().add("text", text);
            throw ret;
        }
    }
}
