/*
 * Wraps one LdapContext and runs common directory tasks: subtree searches that return entry names,
 * existence checks, attribute reads, entry creation and removal, password replacement, and user
 * authentication by a separate simple bind. Each method creates its own LdapBase over the shared
 * context and calls start with a dn and a mode before any query or update. It closes that LdapBase
 * in a finally block, and also by hand before the early throws for missing or already existing
 * entries. search and userAuthenticate wrap other failures in an LdapException that carries the
 * call's inputs. User lookups match the uid attribute, with the value escaped for filter syntax
 * first.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LogFactory;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;

public class LdapUtil {
	private static Log LOG = LogFactory.getLog(LdapUtil.class.getName());

	/**
	 * Every LdapBase is built over this context, and userAuthenticate reads its environment to
	 * find the server for the user bind.
	 */
	private LdapContext _ctx;

	public LdapUtil(LdapContext ctx) {
		Assert.notNull(ctx, "LdapContext");
		_ctx = ctx;
	}

	/**
	 * Builds an (attrName=attrValue) filter, e.g. uid and jdoe give (uid=jdoe). attrValue goes in
	 * unescaped, so callers pass an already escaped value, as userExists does.
	 */
	public String[] search(String dn, String attrName, String attrValue, int countLimit) throws LdapException {
		Assert.notNull(dn, "dn");
		Assert.notNull(attrName, "attrName");
		Assert.notNull(attrValue, "attrValue");
		
		String filterExpr = new StringBuffer("(").append(attrName).append("=").append(attrValue).append(")").toString();
		SearchControls ctls = new SearchControls();
		ctls.setReturningAttributes(new String[0]);
		ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// Per SearchControls, a countLimit of 0 means no limit.
		ctls.setCountLimit(countLimit);
		return search(dn, filterExpr, ctls);
	}

	public String[] search(String dn, String filterExpr, SearchControls ctls)  throws LdapException {
		Assert.notNull(dn, "dn");
		Assert.notNull(filterExpr, "filterExpr");
		
		LdapBase base = new LdapBase(_ctx);
		ArrayList list = null;
		
		try{
			// The caller's SearchControls is changed in place: an empty returning-attributes array
			// makes entries come back with names only.
			if(ctls != null)
				ctls.setReturningAttributes(new String[0]);
			else{
				ctls = new SearchControls();
				ctls.setReturningAttributes(new String[0]);
			}

			base.start(dn, LdapBase.SEARCH);
			// A false result gives null rather than an empty array; userExists and
			// userAuthenticate treat both the same.
			if(!base.executeQuery(filterExpr, ctls)) return null;
			
			list = new ArrayList();
			while(base.next()){
				list.add(base.getName());
			}
			// toArray copies the names before the finally block passes list to Cleaner.clean, so
			// the returned array is unaffected.
			return (String[])list.toArray(new String[0]);
		}
		catch(LdapException e){
			// LdapException is rethrown unchanged, so only other throwables get wrapped with dn,
			// filter and controls.
			throw e;
		}
		catch(Throwable t){
			LdapException e = new LdapException(t);
			e.context().add("dn", dn);
			e.context().add("filterExpr", filterExpr);
			e.context().add("searchControls", ctls);
			throw e;
		}finally{
			Cleaner.clean(list);
			base.close();
		}
	}
	
	public void remove(String dn) throws LdapException, NoSuchObjectException{
		LdapBase base = new LdapBase(_ctx);
		// The check sits outside the try, so its finally does not run here and base has to be
		// closed by hand before throwing.
		if(!base.isExists(dn)){
			base.close();
			throw new NoSuchObjectException(dn, null);
		}
		
		try{
		base.start(dn, LdapBase.DESTORY);
		base.executeUpdate();
		}finally{
		base.close();
		}
		
	}

	public boolean contains(String dn, String attrName, String attrValue) throws LdapException, NoSuchObjectException, NoSuchAttributeException {
		Assert.notNull(attrName, "attrName");

		Attribute attr = null;
		LdapBase base = new LdapBase(_ctx);

		if(!base.isExists(dn)){
			base.close();
			throw new NoSuchObjectException(dn, null);
		}

		try {

			base.start(dn, LdapBase.MODIFY);
			attr = base.getAttribute(attrName);
			if (attr == null) {
				NoSuchAttributeException e = new NoSuchAttributeException(attrName, null);
				e.context().add("dn", dn);
				throw e;
			}

			// The result is computed before the finally block hands attr to AttributeUtil.clean.
			return attr.contains(attrValue);

		}catch(LdapException e){
			throw e;
			
		} finally {
			AttributeUtil.clean(attr);
			base.close();
		}
	}
	
	public Attribute getAttribute(String dn, String attrName) throws LdapException, NoSuchObjectException{
		Assert.notNull(attrName, "attrName");

		LdapBase base = new LdapBase(_ctx);

		if(!base.isExists(dn)){
			base.close();
			throw new NoSuchObjectException(dn, null);
		}
		
		try{
			base.start(dn, LdapBase.MODIFY);
			// The value may be null; contains turns that case into NoSuchAttributeException, while
			// this method passes it through.
			return base.getAttribute(attrName);
		}
		catch(LdapException le){
			throw le;
		}
		finally{
			base.close();
		}
	}

	public boolean userExists(String dn, String uid) throws LdapException {

		// A limit of 1 is enough to show presence. A null uid escapes to null and then fails the
		// attrValue assertion in search.
		String[] users = search(dn, "uid", escapeFilterValue(uid), 1);

		if(users == null || users.length == 0)
			return false;
		else
			return true;
	}

	public boolean userAuthenticate(String dn, String uid, String password) throws LdapException, NoSuchObjectException {
		Assert.notNull(password, "password");

		// Only the first matching entry is used for the bind.
		String[] users = search(dn, "uid", escapeFilterValue(uid), 1);
		
		if(users == null || users.length == 0){
			NoSuchObjectException e = new NoSuchObjectException(uid, null);
			e.context().add("dn", dn);
			throw e;
		}
		
		// a simple bind with an empty password is treated as an anonymous bind by the server
		if(password.length() == 0)
			return false;
		
		DirContext ctx = null;
		Hashtable env1 = new Hashtable();
		
		LdapBase base = new LdapBase(_ctx);

		try {
			base.start(users[0], LdapBase.MODIFY);
			// getNameInNamespace gives the entry's full name, which becomes the bind principal.
			String userdn = base.getNameInNamespace();

			Hashtable env = _ctx.getEnvironment();
			// Only the factory and provider URL come from _ctx, so no other security setting of
			// the shared context reaches this bind.
			env1.put(Context.INITIAL_CONTEXT_FACTORY, env.get(Context.INITIAL_CONTEXT_FACTORY));
			env1.put(Context.PROVIDER_URL, env.get(Context.PROVIDER_URL));
			env1.put(Context.SECURITY_AUTHENTICATION, "simple");
			env1.put(Context.SECURITY_PRINCIPAL, userdn);
			env1.put(Context.SECURITY_CREDENTIALS, password);

			// Constructing the context performs the bind. Success alone yields true, and the new
			// context is closed in finally.
			ctx = new InitialDirContext(env1);
			return true;
		} catch (AuthenticationException e) {
			// Wrong credentials surface as AuthenticationException and give false; any other
			// failure becomes an LdapException.
			return false;
		} catch (Throwable t) {
			LdapException e = new LdapException(t);
			e.context().add("dn", dn);
			e.context().add("uid", uid);
			throw e;

		} finally {
			Cleaner.clean(env1);
			base.close();
			try {
				if (ctx != null)
					ctx.close();
			} catch (Throwable t) {
				LOG.error("Fail to close context", t);
			}

		}
	}

	public void addUser(String dn, String sn, String cn) throws LdapException, ObjectAlreadyExistException {
		Assert.notNull(sn, "sn");
		Assert.notNull(cn, "cn");
		
		LdapBase base = new LdapBase(_ctx);
		
		if(base.isExists(dn)){
			base.close();
			throw new ObjectAlreadyExistException(dn, null);
		}
		
		try{
		// The entry gets the inetOrgPerson class chain plus the sn and cn values, and is written
		// by a single executeUpdate.
		base.start(dn, LdapBase.CREATE);
		base.addObjectClass("inetOrgPerson");
		base.addObjectClass("organizationalPerson");
		base.addObjectClass("person");
		base.addObjectClass("top");
		base.addAttribute("sn", sn);
		base.addAttribute("cn", cn);
		
		base.executeUpdate();
		}finally{
		base.close();
		}
	}
	
	public void addUser(String dn, String sn, String cn, String passwrod) throws LdapException, ObjectAlreadyExistException {
		Assert.notNull(sn, "sn");
		Assert.notNull(cn, "cn");
		
		LdapBase base = new LdapBase(_ctx);
		
		if(base.isExists(dn)){
			base.close();
			throw new ObjectAlreadyExistException(dn, null);
		}
		
		try{
		base.start(dn, LdapBase.CREATE);
		base.addObjectClass("inetOrgPerson");
		base.addObjectClass("organizationalPerson");
		base.addObjectClass("person");
		base.addObjectClass("top");
		base.addAttribute("sn", sn);
		base.addAttribute("cn", cn);
		// The password is stored in userPassword exactly as passed.
		base.addAttribute("userPassword", passwrod);
		
		base.executeUpdate();
		}finally{
		base.close();
		}
	}
	
	public void setPassword(String dn, String passwrod) throws LdapException, NoSuchObjectException {

		LdapBase base = new LdapBase(_ctx);

		if(!base.isExists(dn)){
			base.close();
			throw new NoSuchObjectException(dn, null);
		}
		
		try{
		base.start(dn, LdapBase.MODIFY);
		// Replace overwrites every existing userPassword value with the one given.
		base.replaceAttribute("userPassword", passwrod);
		
		base.executeUpdate();
		}finally{
		base.close();
		}
	}

	// escapes the special characters of an LDAP filter value (RFC 4515)
	private static String escapeFilterValue(String value) {
		// null is returned as is, so the attrValue assertion in search still applies to it.
		if(value == null)
			return null;
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<value.length(); i++){
			char c = value.charAt(i);
			// Example: a*(b) becomes a\2a\28b\29, so input cannot add wildcards or extra filter
			// terms.
			switch(c){
				case '\\': buffer.append("\\5c"); break;
				case '*': buffer.append("\\2a"); break;
				case '(': buffer.append("\\28"); break;
				case ')': buffer.append("\\29"); break;
				case '\0': buffer.append("\\00"); break;
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}

}
