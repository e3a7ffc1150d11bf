/*
 * Assembles a JavaMail MimeMessage for sending from string inputs. The constructor creates an
 * empty message and multipart. Address, date and subject setters write headers straight onto the
 * message, while setBody and addAttachment each append another body part to the multipart.
 * getResult sets the multipart as content and calls saveChanges, so it comes last. The charset is
 * read at each call, so setCharset must precede the setters it should affect; until then GB2312 is
 * used.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.mail.Attachment;
import com.sylelix.mail.MailException;
import com.sylelix.mail.MessageBuilder;

import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.URLDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * <p>JavaMail类型邮件信息创建器</p>
 * <p>
 * 		所有邮件接收者如果有MIME编码的地址必须先进行编码。
 * 如果创建者传入字符集编码则使用该编码，否则使用默认编码。
 * </p>
 */
public class MimeMessageBuilder
		implements
			MessageBuilder {
	private MimeMessage _message;
	private String _charset;
	private MimeMultipart _multipart;

	/**
	 * Constructor
	 * 
	 * @param session -
	 *            邮件会话
	 */
	public MimeMessageBuilder(Session session) {
		Assert.notNull(session, "session");
        _message = new MimeMessage(session);
        _multipart = new MimeMultipart();
	}

	/**
	 * 设置邮件字符集
	 * 
	 * @param charset
	 *            邮件内容字符集代码页编号
	 */
	public void setCharset(String charset) {
        // Only affects later calls; for example, setSubject before setCharset("UTF-8") leaves the
        // subject encoded with GB2312.
        this._charset = charset;
	}

	/**
	 * 设置邮件发送者（只取发送者邮件地址）
	 * 
	 * @param address
	 *            邮件地址
	 * @throws MailException
	 */
	public void setFrom(String address) throws MailException {
        if (address== null || address.length()== 0) return;
		try {
			InternetAddress[] ias= getInternetAddresses(address);
			if (ias != null && ias.length > 0)
				_message.setFrom(ias[0]);
		} catch (MessagingException e) {
			throw new MailException(e);
		}
	}

	/**
	 * 设置邮件接收者
	 * 
	 * @param tos
	 *            接收者邮件地址（多个邮件地址，以逗号隔开，若包括中文需要指定MIME编码）
	 * @throws MailException
	 */
	public void setTo(String tos) throws MailException {
		if (tos == null || tos.length()== 0) return;
		try {
			// Replaces any TO recipients set by an earlier call instead of adding to them.
			this._message.setRecipients(Message.RecipientType.TO, getInternetAddresses(tos));
		} catch (MessagingException e) {
			throw new MailException(e);
		}
	}

	/**
	 * 设置邮件抄送者
	 * 
	 * @param addresses
	 *            抄送者邮件地址（多个邮件地址，以逗号隔开，若包括中文需要指定MIME编码）
	 * @throws MailException
	 */
	public void setCc(String addresses) throws MailException {
		if (addresses == null || addresses.length()== 0) return;
		try {
			this._message.setRecipients(Message.RecipientType.CC,
					getInternetAddresses(addresses));
		} catch (MessagingException e) {
			throw new MailException(e);
		}
	}

	/**
	 * 设置暗发送对象
	 * 
	 * @param addresses
	 *            邮件地址（多个邮件地址，以逗号隔开，若包括中文需要指定MIME编码）
	 * @throws MailException
	 */
	public void setBcc(String addresses) throws MailException {
		if (addresses == null || addresses.length()== 0) return;
		try {
			this._message.setRecipients(Message.RecipientType.BCC,
					getInternetAddresses(addresses));
		} catch (MessagingException e) {
			throw new MailException(e);
		}
	}

	/**
	 * 设定日期
	 * 
	 * @param date
	 *            日期，NULL指当前时间
	 * @throws MailException
	 */
	public void setSendDate(java.util.Date date) throws MailException {
		java.util.Date d= date;
        // Null is replaced by the current time, so a sent date is always written.
        if (d== null) {
            d= new java.util.Date();
        }
        try {
            this._message.setSentDate(d);
        } catch (Throwable t) {
            MailException ret= new MailException(t);
            ret.context().add("date", d);
            
            throw ret;
        }
	}

	/**
	 * 设置主题（若包括中文需要指定MIME编码）
	 * 
	 * @param subject
	 *            主题
	 * @throws MailException
	 */
	public void setSubject(String subject) throws MailException {
        if (subject== null || subject.length()== 0) return;
        
        try {
			// JavaMail encodes the subject with the current charset when it holds non-ASCII
			// characters.
			this._message.setSubject(subject, getCharset());
        } catch (Throwable t) {
            MailException ret= new MailException(t);
            ret.context().add("subject", subject);
            ret.context().add("charset", getCharset());
            
            throw ret;
        }
	}

	/**
	 * 设置主体内容（可以是HTML格式）
	 * 
	 * @param body
	 *            主体内容
	 * @throws MailException
	 */
    public void setBody(String body) throws MailException {
		try {
			BodyPart part = new MimeBodyPart();
			
			// Null becomes an empty HTML part. Each call adds another part, so calling setBody
			// twice gives two body parts.
			if (body == null) {
                part.setContent("", "text/html;charset="+ getCharset());
            } else {
                part.setContent(body, "text/html;charset="+ getCharset());
            }
			this._multipart.addBodyPart(part);
		} catch (Throwable e) {
            MailException ret= new MailException(e);
            ret.context().add("body", body);
            ret.context().add("charset", getCharset());
            
            throw ret;
		}
	}

	/**
	 * 添加附件
	 * 
	 * @param att
	 *            附件，NULL无效果；未指定名称时使用资源名称
	 * @throws MailException
	 */
	public void addAttachment(Attachment att) throws MailException {
        if (att== null) return;
        
        try {
			// A missing resource file is reported before any part is added.
			if (!att.getResource().exists())
				throw new MailException("Attachment file is not exists: "+ att.getResource());

			BodyPart part = new MimeBodyPart();
			// The part's data is read from the resource URL through the activation framework.
			URLDataSource ds = new URLDataSource(att.getResource().url());
			part.setDataHandler(new DataHandler(ds));
			// A null or empty attachment name falls back to the resource's own name. Either way
			// the file name is written as a Base64 encoded-word in the current charset.
			if (att.getName() == null || att.getName().length() == 0)
				part.setFileName(MimeUtility.encodeText(att.getResource().name(), getCharset(), "B"));
			else
				part.setFileName(MimeUtility.encodeText(att.getName(), getCharset(), "B"));
	
			this._multipart.addBodyPart(part);
        }
        catch (MailException e) {
        	throw e;
        }
		catch (Throwable t) {
            MailException ret= new MailException(t);
            ret.context().add("attachment", att);
            ret.context().add("charset", getCharset());
            
            throw ret;
		}
	}
	
	/**
	 * 获得邮件信息对象
	 * @return 邮件信息对象
	 * @throws MailException
	 */
	public Object getResult() throws MailException {
        try {
			// saveChanges makes JavaMail update headers such as Message-ID and the content type
			// from the content just set.
			this._message.setContent(this._multipart);
            this._message.saveChanges();
		} catch (MessagingException e) {
			throw new MailException(e);
		}
		return this._message;
	}

	protected String getCharset() {
		if (_charset == null) {
            return "GB2312"; // default
        } else {
            return _charset;
        }
	}

	protected InternetAddress[] getInternetAddresses(String address) throws MailException {
		try {
			InternetAddress[] ias= InternetAddress.parse(address);
			if (ias!= null) {
				for (int i = 0; i < ias.length; ++i) {
					if (ias[i].getPersonal() != null &&ias[i].getPersonal().length() > 0)
						ias[i].setPersonal(ias[i].getPersonal(), getCharset());
				}
			}
			
			return ias;
		} catch (Throwable t) {
			// Any parse or encoding error becomes a MailException naming the whole input string.
			MailException ret= new MailException("Illegal address:"+ address, t);
			ret.context().add("charset", getCharset());
			throw ret;
		}
	}
}
