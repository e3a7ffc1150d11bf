/*
 * Holds one mail as plain fields, filled either by a caller composing mail or by MimeMailHandler
 * while a JavaMail Message is parsed. Addresses are kept as single comma-separated strings.
 * Attachments are kept as an array that addAttachment and removeAttachment replace through
 * ArrayUtil. Received-mail data (message number, Message-ID and Mime-Version header values, flags,
 * receive date) sits beside the sending fields. No input is validated except that
 * addAttachment(String, Resource) rejects a null resource, and every getter returns the stored
 * reference as is.
 */
package com.sylelix.mail.javamail;

import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.mail.Attachment;
import com.sylelix.mail.Mail;

import java.util.Date;

import javax.mail.Flags;

/**
 * 获得JavaMail实现对象
 */
public class MimeMail implements Mail {
    /**
     * 邮件字符集，默认gb2312
     */
    private String charset = "GB2312";
    private String from = null;
    private String to = null;
    private String cc = null;
    private String bcc = null;
    /**
     * 邮件发送日期
     */
    private java.util.Date sendDate = null;
    private String subject = null;
    private String body = null;
    /**
     * Null means no attachments. addAttachment starts from null, and removeAttachment stores
     * whatever ArrayUtil.removeElement returns.
     */
    private Attachment[] attachments = null;
    /**
     * 邮件接收日期
     */
    private Date recvDate = null;
    /**
     * Stays -1 until set; MimeMailHandler.start copies the JavaMail message number here.
     */
    private int messageNumber = -1;
    /**
     * Values of the Message-ID header when filled by MimeMailHandler; null when the parsed message
     * has no such header.
     */
    private String[] messageids = null;
    private Flags flags = null;
    private String[] versions = null;

    // Constructor
    public MimeMail() {}

    /**
     * 取得邮件字符集
     * @return 邮件内容字符集代码页编号
     */
    public String getCharset() {
        return charset;
    }
    
    /**
     * 邮件来源
     * @return 邮件来源
     */
    public String getFrom() {
        return from;
    }
    
    /**
     * 邮件接收对象
     * @return 邮件接收对象
     */
    public String getTo() {
        return to;
    }
    
    /**
     * 邮件复制接收对象
     * @return 邮件复制接收对象
     */
    public String getCc() {
        return cc;
    }
    
    /**
     * 邮件暗保送对象
     * @return 邮件暗保送对象
     */
    public String getBcc() {
        return bcc;
    }
    
    /**
     * 邮件发送日期
     * @return 邮件发送日期
     */
    public java.util.Date getSendDate() {
        return sendDate;
    }
    
    /**
     * 主题
     * @return 主题
     */
    public String getSubject() {
        return subject;
    }
    
    /**
     * 主体内容
     * @return 主体内容
     */
    public String getBody() {
        return body;
    }

    /**
     * 取得邮件相关附件
     * @return 附件集合，没有附件返回NULL
     */
    public Attachment[] getAttachments() {
        return attachments;
    }

    /**
     * 设置邮件字符集
     * @param charset 邮件内容字符集代码页编号
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * 设置邮件发送者
     * @param address 邮件地址
     */
    public void setFrom(String address) {
        this.from = address;
    }

    /**
     * 设置邮件接收者
     * @param tos 接收者邮件地址（多个邮件地址，以逗号隔开，若包括中文需要指定MIME编码）
     */
    public void setTo(String tos) {
        this.to = tos;
    }

    /**
     * 设置邮件抄送者
     * @param addresses 抄送者邮件地址（多个邮件地址，以逗号隔开，若包括中文需要指定MIME编码）
     */
    public void setCc(String addresses) {
        this.cc = addresses;
    }
    
    /**
     * 设置暗发送对象
     * @param addresses 邮件地址（多个邮件地址，以逗号隔开，若包括中文需要指定MIME编码）
     */
    public void setBcc(String addresses) {
        this.bcc = addresses;
    }
    
    /**
     * 设定日期
     * @param date 日期
     */
    public void setSendDate(java.util.Date date) {
        this.sendDate= date;
    }

    /**
     * 设置主题（若包括中文需要指定MIME编码）
     * @param subject 主题
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * 设置主体内容（可以是HTML格式）
     * @param body 主体内容
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * 设置附件信息
     * @param atts 附件信息，空表示无附件
     */
    public void setAttachments(Attachment[] atts) {
        attachments= atts;
    }

    /**
     * 添加附件
     * @param filename 附件名称（若包括中文需要指定MIME编码）
     * @param res 附件资源，不能为NULL
     */
    public void addAttachment(String filename, Resource res) {
        Assert.notNull(res, "resource");
        // The Resource is wrapped in an AttachmentImpl, an inner class, so each such attachment
        // also keeps a reference to this mail.
        addAttachment(new AttachmentImpl(filename, res));
    }
    
    /**
     * 添加附件
     * 
	 * @param att 附件，NULL无效果
	 */
    public void addAttachment(Attachment att) {
        if (att== null) return;
        
        // ArrayUtil.addElement receives the current array, which is null before the first
        // attachment, and its result replaces the field.
        attachments= (Attachment[])ArrayUtil.addElement(attachments, att, Attachment.class);
    }

    /**
     * 移除附件
     * @param att 要移除的附件，NULL或不存在时无效果
     */
    public void removeAttachment(Attachment att) {
        if (att== null || attachments== null) return;
        
        Attachment[] actt= attachments;
        // Matching is by identity, not equals, and only the first matching element is removed; an
        // equal but distinct Attachment object stays in place.
        for (int i = 0; i < actt.length; i++) {
            if (att== actt[i]) {
            	attachments= (Attachment[])ArrayUtil.removeElement(actt, i, Attachment.class);
                return;
            }
        }
    }

    /**
     * 信息编号
     * @return 信息编号,-1无此信息
     */
    public int getMessageNumber() {
        return messageNumber;
    }
    
    /**
     * 设置消息编号
     * 
	 * @param number - 消息编号
	 */
    public void setMessageNumber(int number) {
        messageNumber= number;
    }
    
    /**
     * 信息编号
     * @return 信息编号
     */
    public String[] getMessageids() {
        return messageids;
    }
    
    /**
     * 设置消息编号
     * 
	 * @param ids - NULL为无消息编号
	 */
    public void setMessageids(String[] ids) {
        messageids= ids;
    }
    
    public java.util.Date getRecvDate() {
        return recvDate;
    }
    
    /**
     * 设置接收日期
     * 
	 * @param date - 接收日期
	 */
    public void setRecvDate(java.util.Date date) {
        recvDate= date;
    }

    public String[] getVersions() {
        return versions;
    }
    
    /**
     * 设置版本
     * 
	 * @param versions
	 */
    public void setVersions(String[] versions) {
        this.versions= versions;
    }

    public Flags getFlags() {
        return flags;
    }
    
    public void setFlags(Flags flags) {
        this.flags= flags;
    }

    /**
     * Object.clone copies field values, so the clone shares the attachments array, the String
     * arrays and the Flags object with this mail. Assigning a new value to a field on one side
     * does not affect the other.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Non-static inner class; MimeMail can call its private constructor because both belong to the
     * same top-level class.
     */
    protected class AttachmentImpl implements Attachment {
        private String name;
        private Resource resource;

        private AttachmentImpl(String name, Resource resource) {
            this.name= name;
            this.resource= resource;
        }
        /**
         * 附件名称
         * @return 附件名称
         */
        public String getName() {
            return this.name;
        }

        /**
         * 附件文件
         * @return 附件文件
         */
        public Resource getResource() {
            return this.resource;
        }
        /**
         * 克隆自身
         */
        public Object clone() {
            // Builds a new wrapper over the same name and the same Resource object, so the
            // resource itself is not duplicated.
            return new AttachmentImpl(getName(), getResource());
        }
    }
}
