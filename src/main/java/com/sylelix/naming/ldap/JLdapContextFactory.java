/*
 * createPoolable builds a fresh JNDI environment on each call from the current fields, so a setter
 * affects only contexts opened after it. Any Throwable thrown while opening the context is wrapped
 * in a ConstructionException whose context lists factory, url and username; the password is not
 * included.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.Cleaner;
import com.sylelix.pool.ConstructionException;
import com.sylelix.pool.Poolable;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

/**
 * Opens one LdapContext per call from the url, the initial context factory (the JDK's LDAP
 * provider when none is set), the authentication and the connect controls, and wraps it in a
 * JLdapContext for JLdapContextPool.
 */
public class JLdapContextFactory implements JPooledLdapContextFactory {

	public static final String AUTH_SIMPLE = "simple";

	private static final String DEFAULT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	private String _url;
	private String _factory;
	/**
	 * Defaults to simple; setting it to null leaves the authentication key out of the environment.
	 */
	private String _auth = AUTH_SIMPLE;
	private String _username;
	private String _password;
	private Control[] _connectControls;

	public Poolable createPoolable() throws ConstructionException {
		Hashtable env = new Hashtable();
		try {
			// A null _factory falls back to the JDK provider class here, but the error context
			// below records the configured value, which may be null.
			env.put(Context.INITIAL_CONTEXT_FACTORY, _factory == null ? DEFAULT_FACTORY : _factory);
			env.put(Context.PROVIDER_URL, _url);
			if (_auth != null)
				env.put(Context.SECURITY_AUTHENTICATION, _auth);
			if (_username != null)
				env.put(Context.SECURITY_PRINCIPAL, _username);
			if (_password != null)
				env.put(Context.SECURITY_CREDENTIALS, _password);
			// _connectControls may be null, in which case InitialLdapContext opens without connect
			// controls.
			return new JLdapContext(new InitialLdapContext(env, _connectControls));
		} catch (Throwable t) {
			ConstructionException e = new ConstructionException("Fail to create JLdapContext object", t);
			e.context().add("factory", _factory);
			e.context().add("url", _url);
			e.context().add("username", _username);
			throw e;
		} finally {
			// Runs after both success and failure, once the context has been built from env.
			Cleaner.clean(env);
		}
	}

	public void setConnectControls(Control[] controls) {
		_connectControls = controls;
	}

	public Control[] getConnectControls() {
		return _connectControls;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public void setFactory(String factory) {
		_factory = factory;
	}

	public void setAuth(String auth) {
		_auth = auth;
	}

	public void setUsername(String username) {
		_username = username;
	}

	public void setPassword(String password) {
		_password = password;
	}
}
