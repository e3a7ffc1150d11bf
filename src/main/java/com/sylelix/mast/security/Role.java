/*
 * Holds a role (id, display text, comment and a Control tree) and moves it to and from XML. read
 * opens the Resource's input stream, parses it into a DOM Document with DocumentUtil and has
 * XMLDecoder build a Role from it. write streams this object through XMLEncoder under a "role"
 * element. Both methods close their stream in finally and only log a failed close, so a close
 * error never replaces the result or the original exception.
 */
package com.sylelix.mast.security;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.utils.Sequencer;
import com.sylelix.xml.DocumentUtil;
import com.sylelix.xml.XMLException;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

/**<p>角色控制语义.</p>.
 */
public class Role implements java.io.Serializable{  

	private static Log LOG = LogFactory.getLog(Role.class.getName());
	private String roleid;
	private String text;
	private String comment;
	private Control control;
	
	public String getComment(){
            return comment;
	}

	public void setComment(String comment){
            this.comment = comment;
	}
	
	/**<p>访问权控制树.</p>.
	 */ 
	public Control getControl(){
            return control;
	}
	
	/**<p>.
	 * @see #getControl()
	 */ 
	public void setControl(Control control){
            this.control = control;
	}

	public String getRoleid(){
            // The first call builds "re" plus Sequencer.numberSequence() and stores it, so a role
            // created or read without an id still gets a stable one.
            if(roleid == null){
                roleid= new StringBuffer("re").append(Sequencer.numberSequence()).toString();
            }
            return roleid;
	}
	
	public void setRoleid(String roleid){
            this.roleid = roleid;
	}
	
	public String getText(){
            return text;
	}
	
	public void setText(String text){
            this.text = text;
	}
	
	public Control findControlById(String resid,boolean whole){
            // With no control tree there is nothing to search, so null is returned; otherwise the
            // search, including the whole flag, is passed to Control.
            if(control == null){
                return control;
            }

            return control.findControlById(resid,whole);
	}
	
	//construct from
	public static Role read(Resource resource)throws EIOException,XMLException,EndecException{
            Assert.notNull(resource,"resource");
            InputStream inputStream = null;

            try{
                inputStream = resource.createInputStream();
                Document doc = new DocumentUtil().parse(inputStream,false,null);
                // The Role class name tells the decoder which type to build, and the result is
                // cast to Role.
                XMLDecoder d = new XMLDecoder(doc
                    ,Role.class.getName()
                    ,null
                );
                return (Role)d.decode();
            }
            catch(EIOException e){
                // Declared exceptions are rethrown unchanged; only ClassNotFoundException from
                // decoding is wrapped in EndecException to fit the throws clause.
                throw e;
            }
            catch(XMLException e){
                throw e;
            }
            catch(EndecException e){
                throw e;
            }
            catch(ClassNotFoundException e){
                throw new com.sylelix.lang.endec.EndecException(e);
            }
            finally{
                if(inputStream != null){
                    try{
                        inputStream.close();
                    }
                    catch(Throwable e){
                        // A failed close is logged with the resource description instead of
                        // thrown.
                        LOG.error(resource.toDescription(),e);
                    }
                }
            }
	}
	
	//write to
	public  void write(Resource resource)throws EIOException,EndecException{
            Assert.notNull(resource,"resource");

            OutputStream outputStream = null;
            try{

                outputStream = resource.createOutputStream();
                XMLEncoder e = new XMLEncoder(outputStream
                    ,"role"
                    ,null
                );
                e.encode(this);
                // Flushes before the finally block closes the stream; an IOException from either
                // step becomes an EIOException.
                outputStream.flush();
            }//end of try
            catch(EIOException e){
                throw e;
            }
            catch(EndecException e){
                throw e;
            }
            catch(java.io.IOException e){
                throw new EIOException(e);
            }
            finally{
                if(outputStream != null){
                    try{
                        outputStream.close();
                    }
                    catch(Throwable e){
                        LOG.error(resource.toDescription(),e);
                    }
                }
            }
	}
	
	
}//end of class Role
