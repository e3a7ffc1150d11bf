/*
 * Looks up a matching rule in the directory schema by its numeric OID and copies its name, syntax,
 * description and obsolete flag into a MatachingRule. It then resolves the syntax's description
 * through SyntaxUtil. The schema context and result enumeration are closed whether the lookup
 * succeeds or fails.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.LogFactory;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;

public class MatachingRuleUtil {
	private static Log LOG = LogFactory.getLog(MatachingRuleUtil.class.getName());

	public static MatachingRule getMatachingRule(String id, DirContext ctx) throws LdapException{
		// A null or empty id returns null without touching the directory.
		if(id == null || id.length() == 0)
			return null;
		
		DirContext dir = null;
		NamingEnumeration em = null;
		SearchResult result = null;
		
		try{
			dir = ctx.getSchema("");
			
			// The id is placed in the filter unescaped. The null controls argument uses default
			// search controls.
			em = dir.search("MatchingRule", new StringBuffer("(numericoid=").append(id).append(")").toString(), null);
			
			if(!em.hasMoreElements())
				return null;
			
			// Only the first match is used.
			result = (SearchResult)em.nextElement();
			
			Attributes attrs = result.getAttributes();
			
			MatachingRule rule = new MatachingRule();
			rule.setNumericoid(id);
			
			if(attrs.get("name") != null)
				rule.setName((String)attrs.get("name").get());

			if(attrs.get("syntax") != null)
				rule.setSyntax((String)attrs.get("syntax").get());
			
			if(attrs.get("desc") != null)
				rule.setDescription((String)attrs.get("desc").get());
			
			// Boolean.valueOf gives true only for "true" in any case; any other text gives false.
			if(attrs.get("obsolete")!= null)
				rule.setObsolete(Boolean.valueOf((String)attrs.get("obsolete").get()));
			// A null syntax yields a null description. A failure in SyntaxUtil is caught below and
			// wrapped again in a further LdapException.
			rule.setSyntaxDesc(SyntaxUtil.getDescription(rule.getSyntax(), ctx));
			return rule;
			
		}catch(Throwable t){
			LdapException e = new LdapException(t);
			e.context().add("id", id);
			throw e;
		}finally{
			// Each close has its own try, so a failure is logged and neither masks the result nor
			// stops the other close.
			if(em != null)
				try{
					 em.close();
				}catch(Throwable t){
					LOG.error("Fail to close result enumeration", t);
				}
			
			if(dir != null)
				try{
					 dir.close();
				}catch(Throwable t){
					LOG.error("Fail to close context", t);
				}
			
		}

	}
}
