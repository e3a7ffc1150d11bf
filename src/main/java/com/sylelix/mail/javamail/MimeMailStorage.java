/*
 * Exposes a JavaMail Store as a MailStorage. Folders are looked up by name under the store's
 * default folder, opened for writing where possible and wrapped in message sets, while creation,
 * deletion and listing go to JavaMail. Once constructed, the storage owns the Store. close
 * releases it and nulls the field, which is what isClosed reports, and finalize closes it with a
 * warning if no caller did. JavaMail failures are rethrown as MailException carrying the folder
 * name in its context.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mail.GenericFolder;
import com.sylelix.mail.MailException;
import com.sylelix.mail.MailStorage;
import com.sylelix.mail.MessageFilter;
import com.sylelix.mail.MessageFolder;
import com.sylelix.mail.MessageSet;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.SearchTerm;

import org.apache.commons.logging.Log;

/** 
 * JavaMail类型对象存储系统
 */
public class MimeMailStorage implements MailStorage {
    private static Log LOG = LogFactory.getLog(MimeMailStorage.class.getName());
	private Store _store;

	/** 
     * Constructor
     *
     * @param session - 邮件会话
     * @param store - 邮件存储对象
     */
    public MimeMailStorage(Session session, Store store) {
        // The session is only checked for null; only the store is kept.
        Assert.notNull(session, "session");
        Assert.notNull(store, "store");
        _store= store;
    }

    /** 
     * Constructor
     *
     * @param store - 池组件获得的邮件存储对象
     */
    public MimeMailStorage(PoolableStore store) {
    	// Every pool-based constructor ends here, taking session and store from a PoolableStore
    	// obtained from the pool or from the locator's pool.
    	this(store.getSession(), store.getStore());
    }

	/**
     * Constructor
     * 
	 * @param pool - 邮件存储组件
	 * @throws MailException - 无法获得邮件存储对象时发生
	 */
	public MimeMailStorage(StorePool pool) throws MailException {
		this(pool.getPoolableStore());
	}

    /** 
     * Constructor
     *
     * @param locator - 邮件存储池定位器
     * @throws MailException - 无法取得邮件存储池
     */
    public MimeMailStorage(StorePoolLocator locator) throws MailException {
    	this(locator.getStorePool());
    }

	/* (non-Javadoc)
	 * @see com.sylelix.mail.MailStorage#close()
	 */
	public void close() {
		if (_store != null) {
			try {
				_store.close();
			}
			catch (Throwable t) {
				// A failed close is only logged. The field is cleared anyway, so isClosed then
				// reports true and a second close does nothing.
				LOG.error("Fail to close store", t);
			}
			_store= null;
		}
	}

	/* (non-Javadoc)
	 * @see com.sylelix.mail.MailStorage#isClosed()
	 */
	public boolean isClosed() {
		if (_store== null) {
			return true;
		}
		else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.sylelix.mail.MailStorage#getMessages(java.lang.String)
	 */
	public MessageSet getMessages(String folder)
			throws MailException {
        Assert.hasLength(folder, "folderName");
        
        try {
        	Folder fd= this._store.getDefaultFolder().getFolder(folder);
            try {
                // Falls back to read-only when the folder cannot be opened for writing; a second
                // failure propagates and is wrapped below.
                fd.open(Folder.READ_WRITE);
            }
            catch (MessagingException ex) {
                fd.open(Folder.READ_ONLY);
            }
        	
        	// The folder stays open and is handed to FolderMessageSet.
        	return new FolderMessageSet(fd);
		} catch (Throwable t) {
			MailException ret= new MailException(t);
			ret.context().add("folderName", folder);
			
			throw ret;
		}
	}

	/* (non-Javadoc)
	 * @see com.sylelix.mail.MailStorage#getMessages(java.lang.String, com.sylelix.mail.MessageFilter)
	 */
	public MessageSet getMessages(String folder, MessageFilter filter)
			throws MailException {
        Assert.hasLength(folder, "folderName");
        Assert.notNull(filter, "filter");
        
        try {
	    	Folder fd= this._store.getDefaultFolder().getFolder(folder);
	        try {
	            fd.open(Folder.READ_WRITE);
	        }
	        catch (MessagingException ex) {
	            fd.open(Folder.READ_ONLY);
	        }
	    	
	        Message[] ms;
	        try {
	            ms= fd.search(new SearchTermAdapter(filter));
	        }
	        catch (Throwable t) {
	            try {
	                // On a failed search the folder opened above is closed without expunging, and
	                // the error is rethrown so the outer catch can wrap it with the folder name.
	                fd.close(false);
	            }
	            catch (Throwable ignored) {
	                LOG.error("Fail to close folder", ignored);
	            }
	            throw t;
	        }
	        
	        // Both the matching messages and the still-open folder go to ResultMessageSet.
	        return new ResultMessageSet(ms, fd);
		} catch (Throwable t) {
			MailException ret= new MailException(t);
			ret.context().add("folderName", folder);
			
			throw ret;
		}
	}

	/* (non-Javadoc)
	 * @see com.sylelix.mail.MailStorage#deleteFolder(java.lang.String, boolean)
	 */
	public boolean deleteFolder(String name, boolean recursive)
			throws MailException {
        Assert.hasLength(name, "folderName");
	    
		try {
			Folder fd= this._store.getDefaultFolder().getFolder(name);
			if (!fd.exists()) {
				throw new MailException("Folder \""+ name+ "\" not exists.");
			}
			
			return fd.delete(recursive);
		} catch (MessagingException e) {
			MailException ret= new MailException(e);
			ret.context().add("folderName", name);
			ret.context().add("recurse", recursive);
			
			throw ret;
		}
	}

	/* (non-Javadoc)
	 * @see com.sylelix.mail.MailStorage#createFolder(java.lang.String)
	 */
	public boolean createFolder(String name) throws MailException {
        Assert.hasLength(name, "folderName");
        
		try {
			Folder fd= this._store.getDefaultFolder().getFolder(name);
			if (fd.exists()) {
				throw new MailException("Folder \""+ name+ "\" not exists.");
			}
			
			// Asks for a folder that can hold both messages and subfolders.
			return fd.create(Folder.HOLDS_FOLDERS | Folder.HOLDS_MESSAGES);
		} catch (MessagingException e) {
			MailException ret= new MailException(e);
			ret.context().add("folderName", name);
			
			throw ret;
		}
	}

	/* (non-Javadoc)
	 * @see com.sylelix.mail.MailStorage#listFolders()
	 */
	public MessageFolder[] listFolders() throws MailException {
		try {
		    return listFolders(_store.getDefaultFolder());
		} catch (MailException e) {
			throw e;
		} catch (Throwable t) {
		    throw new MailException(t);
        }
	}

    private MessageFolder[] listFolders(Folder fd) throws MailException {
        try {
            // Each child is listed recursively, so the result mirrors the whole tree below fd.
            // Example: a root holding INBOX, which holds Work, yields one GenericFolder for INBOX
            // whose children array holds one for Work with an empty children array.
            Folder[] fs= fd.list();

            MessageFolder[] mfds= new MessageFolder[fs.length];
            for (int i = 0; i < fs.length; i++) {
                GenericFolder gfd= new GenericFolder();
                gfd.setName(fs[i].getName());
                gfd.setFullName(fs[i].getFullName());
                gfd.setChildren(listFolders(fs[i]));
                
                mfds[i]= gfd;
            }
            return mfds;
        } catch (MailException e) {
			throw e;
		} catch (Throwable t) {
            // Only the innermost failing folder gets this message, because MailExceptions from
            // deeper levels are rethrown unchanged.
            throw new MailException("folder:"+ fd.getFullName(), t);
        }
    }

	public void finalize() throws Throwable {
		if (!isClosed()) {
			LOG.warn(this+" has not been closed evidently.");
			
			close();
		}
		super.finalize();
	}
	
	/**
	 * Lets Folder.search consult a MessageFilter: a message matches exactly when the filter
	 * accepts it.
	 */
	private static class SearchTermAdapter extends SearchTerm {
	    private MessageFilter _filter;
	    
	    private SearchTermAdapter(MessageFilter filter) {
	        _filter= filter;
	    }
	    /*
	     * (non-Javadoc)
	     * @see javax.mail.search.SearchTerm#match(javax.mail.Message)
	     */
	    public boolean match(Message msg) {
            return _filter.accept(msg);
        }
	}
}
