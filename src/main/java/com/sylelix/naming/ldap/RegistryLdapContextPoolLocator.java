/*
 * Binds LDAP context pools by name in the registry from RegistryUtil and fetches them back, either
 * as the pool or as a context taken from it. A name is always stored under PREFIX. The instance
 * form keeps a name and resolves its pool on demand, turning registry errors into LdapException.
 * Deregistering unbinds the pool and marks it closed.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.Assert;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

import java.io.Serializable;

import javax.naming.ldap.LdapContext;

public class RegistryLdapContextPoolLocator implements Serializable, LdapContextPoolLocator{
	/**
	 * Prepended to every name, e.g. corp is bound as res/ldap/corp.
	 */
	public static final String PREFIX = "res/ldap/";

	private String _name;
	
	public RegistryLdapContextPoolLocator(){
	}
	public RegistryLdapContextPoolLocator(String name){
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * A null _name is rejected by the assertion in getJLdapContextPool.
	 */
	public JLdapContextPool getLdapContextPool() throws LdapException{
		try{
			return getJLdapContextPool(_name);
		}
		catch(RegistryException e){
			throw new LdapException(e);
		}
	}
	
	public static void register(JPooledLdapContextFactory factory, String name) throws RegistryException{
		Assert.notNull(name, "name");
		// A new pool is built around the factory under the same name.
		RegistryUtil.getRegistry().bind(new StringBuffer(PREFIX).append(name).toString(), new JLdapContextPool(factory, name));
	}
	
	
	public static void register(JLdapContextPool pool, String name) throws RegistryException{
		Assert.notNull(name, "name");
		Assert.notNull(pool, "pool");
		RegistryUtil.getRegistry().bind(new StringBuffer(PREFIX).append(name).toString(), pool);
	}

	public static void deregister(String name) throws RegistryException{
		Assert.notNull(name, "name");
		
		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(PREFIX).append(name).toString());
		
		// A missing binding is ignored here, whereas getJLdapContextPool throws for it.
		if(obj == null) return;
		
		if(!(obj instanceof JLdapContextPool))
			throw new RegistryException("Binding is not instance of " + JLdapContextPool.class.getName() +":" + name, null);

		// The pool is unbound first, so it is no longer found by name before it is marked closed.
		RegistryUtil.getRegistry().unbind(new StringBuffer(PREFIX).append(name).toString());
		((JLdapContextPool)obj).setClosed(true);
	}

	public static JLdapContextPool getJLdapContextPool(String name) throws RegistryException{
		Assert.notNull(name, "name");
		
		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(PREFIX).append(name).toString());
		
		if(obj == null)
			throw new RegistryException("Binding is not exists:" + name, null);
		
		if(!(obj instanceof JLdapContextPool))
			throw new RegistryException("Binding is not instance of " + JLdapContextPool.class.getName() +":" + name, null);
		
		return (JLdapContextPool)obj;
	}

	public static LdapContext getLdapContext(String name) throws RegistryException{
		Assert.notNull(name, "name");
		
		Object obj = RegistryUtil.getRegistry().lookup(new StringBuffer(PREFIX).append(name).toString());
		
		if(obj == null)
			throw new RegistryException("Binding is not exists:" + name, null);
		
		if(!(obj instanceof JLdapContextPool))
			throw new RegistryException("Binding is not instance of " + JLdapContextPool.class.getName() +":" + name, null);
		try {
			// Any failure from the pool comes back as a RegistryException.
			return ((JLdapContextPool)obj).getLdapContext();
		} catch (Throwable t) {
			throw new RegistryException(t);
		}
	}
}
