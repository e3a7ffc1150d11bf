/*
 * Receives the callbacks that MimeMessageParser makes while walking a JavaMail Message and stores
 * them into one MimeMail. start must accept the message, since the parser skips everything else
 * when it returns false. Recipient headers are joined with commas, From is reduced to one address,
 * body texts are appended into the body, and each attachment stream is saved as a file under the
 * directory Resource before being registered on the mail.
 */
package com.sylelix.mail.javamail;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mail.MailException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.mail.Message;

import org.apache.commons.logging.Log;

/**
 * JavaMail的邮件解析处理类
 */
public class MimeMailHandler extends AbstractMessageHandler {
    private static Log LOG = LogFactory.getLog(MimeMailHandler.class.getName());
    private MimeMail _mail;
    private Resource _dir;

    public MimeMailHandler(MimeMail mail, Resource dir) {
        Assert.notNull(mail, "mail");
        Assert.notNull(dir, "dir");

        _mail= mail;
        _dir= dir;
    }

    public boolean start(Object mailobj) throws MailException {
        // Anything other than a javax.mail.Message is refused, which makes MimeMessageParser call
        // end and skip all other callbacks.
        if (!(mailobj instanceof Message)) return false;
        
        Message msg= (Message)mailobj;
        try {
            _mail.setMessageNumber(msg.getMessageNumber());
            _mail.setFlags(msg.getFlags());
        } catch (Throwable t) {
            MailException ret= new MailException(t);
            ret.context().add("mail", _mail);
            
            throw ret;
        }
        
        return true;
    }
    
    public void addAttachment(String name, InputStream is) throws MailException {
        OutputStream os= null;
        
        try {
            // The file is named from the last path segment of the attachment name, but the mail
            // records the full name as given.
            Resource res= _dir.createRelative(fileNameOf(name));
            os= res.createOutputStream();
            byte[] buffer= new byte[4096];
            // Copies in 4096-byte chunks until read reports no more data.
            int n= is.read(buffer);
            while (n> 0) {
                os.write(buffer, 0, n);
                n= is.read(buffer);
            }
            
            _mail.addAttachment(name, res);
        } catch (Throwable t) {
            MailException ret= new MailException(name, t);
            ret.context().add("mail", _mail);
            
            throw ret;
        }
        finally {
            // A close failure is only logged, so it never replaces an exception already thrown
            // from the try block.
            if (os != null) {
                try {
                    os.close();
                }
                catch (Throwable t) {
                    LOG.error(name, t);
                }
            }
        }
    }

    private static String fileNameOf(String name) {
        if (name== null) return name;

        // Cuts after whichever of '/', '\' or ':' comes last. Example: "C:\tmp\a.txt" returns
        // "a.txt", "doc:x.pdf" returns "x.pdf", and "a/" leaves an empty base, which is rejected.
        // With no separator i is -1 and the whole name is kept.
        int i= Math.max(name.lastIndexOf('/'), Math.max(name.lastIndexOf('\\'), name.lastIndexOf(':')));
        String base= name.substring(i+ 1);
        if (base.length()== 0 || base.equals(".") || base.equals("..")) {
            throw new IllegalArgumentException("Illegal attachment name: "+ name);
        }
        return base;
    }

    public void addContent(String content, String mimeType) {
        if (content== null) return;

        // Later texts are joined to earlier ones with three CRLF pairs, so "a" then "b" gives "a",
        // three CRLFs, then "b".
        if (_mail.getBody()== null)
            _mail.setBody(content);
        else
            _mail.setBody(_mail.getBody()+ "\r\n\r\n\r\n"+ content);
    }

    public void setMessageIDs(String[] ids) {
        _mail.setMessageids(ids);
    }

    public void setRecvDate(Date date) {
        _mail.setRecvDate(date);
    }

    public void setSendDate(Date date) {
       _mail.setSendDate(date);
    }

    public void setSubject(String subject) {
        _mail.setSubject(subject);
    }

    public void setVersions(String[] ids) {
        _mail.setVersions(ids);
    }
    
    public void setBcc(String[] addresses) {
        if (addresses== null || addresses.length== 0) return;
        
        // Example starting from a null Bcc with ["a","b"]: the first pass stores "a", and the
        // second appends "," and then "b", giving "a,b".
        for (int i = 0; i < addresses.length; i++) {
            if (i> 0) {
                _mail.setBcc(_mail.getBcc()+ ",");
            }
            _mail.setBcc((_mail.getBcc()== null ? "" : _mail.getBcc())+ addresses[i]);
        }
    }

    public void setCc(String[] addresses) {
        if (addresses== null || addresses.length== 0) return;
        
        for (int i = 0; i < addresses.length; i++) {
            if (i> 0) {
                _mail.setCc(_mail.getCc()+ ",");
            }
            _mail.setCc((_mail.getCc()== null ? "" : _mail.getCc())+ addresses[i]);
        }
    }

    public void setEncode(String encoding) {
        _mail.setCharset(encoding);
    }

    public void setFrom(String[] addresses) {
        if (addresses== null || addresses.length== 0) return;

        // Only the last From value is kept.
        _mail.setFrom(addresses[addresses.length-1]);
    }

    public void setTo(String[] addresses) {
        if (addresses== null || addresses.length== 0) return;

        for (int i = 0; i < addresses.length; i++) {
            if (i> 0) {
               _mail.setTo(_mail.getTo()+ ",");
            }
            _mail.setTo((_mail.getTo()== null ? "" : _mail.getTo())+ addresses[i]);
        }
    }
}
