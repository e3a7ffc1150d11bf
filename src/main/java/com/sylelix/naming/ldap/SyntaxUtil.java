/*
 * Reads the description of an attribute syntax, given by its OID, from the directory schema entry
 * named SyntaxDefinition plus that OID. It returns null when the id is empty or the entry has no
 * description. Lookup errors become an LdapException, and the schema context is always closed.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.LogFactory;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.apache.commons.logging.Log;

public class SyntaxUtil {
	private static Log LOG = LogFactory.getLog(SyntaxUtil.class.getName());

	public static String getDescription(String id, DirContext ctx) throws LdapException{
		if(id == null || id.length() == 0)
			return null;

		DirContext synDef = null;
		Attributes attrs = null;
		
		try{
			synDef = ctx.getSchema("");
			
			NameParser p = synDef.getNameParser("SyntaxDefinition");
			// The name is parsed with the schema's own parser, and the id is added as the last
			// component.
			Name name = p.parse("SyntaxDefinition");
			name.add(id);
			
			// Null attribute ids request every attribute of the definition.
			attrs = synDef.getAttributes(name, null);
			Attribute attr = attrs.get("desc");
			
			// A missing or valueless desc gives null rather than an error.
			if(attr != null && attr.size()>0)
				return (String)attrs.get("desc").get();
			else
				return null;
		}catch(Throwable t){
			LdapException e = new LdapException(t);
			e.context().add("id", id);
			throw e;
		}finally{
			// A failed close is only logged, so it cannot replace the result or the thrown
			// LdapException.
			if(synDef != null)
				try{
					synDef.close();
				}catch(Throwable t){
					LOG.error("Fail to close context", t);
				}
			
		}

	}
}
