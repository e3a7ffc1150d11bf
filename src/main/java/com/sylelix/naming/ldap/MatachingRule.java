/*
 * Serializable holder for one matching-rule definition read from the directory schema, filled by
 * MatachingRuleUtil. It does no validation: any string field may stay null, and obsolete defaults
 * to false.
 */
package com.sylelix.naming.ldap;

import java.io.Serializable;

public class MatachingRule implements Serializable{
	private String numericoid;
	private String name;
	private String description;
	private boolean obsolete = false;
	private String syntax;
	/**
	 * Description of the syntax named by syntax, looked up separately through SyntaxUtil rather
	 * than read from the rule's own attributes.
	 */
	private String syntaxDesc;
	public String getDescription() {
		return description;
	}
	public String getName() {
		return name;
	}
	public boolean isObsolete() {
		return obsolete;
	}
	public String getNumericoid() {
		return numericoid;
	}
	public String getSyntax() {
		return syntax;
	}
	
	
	public String getSyntaxDesc() {
		return syntaxDesc;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setObsolete(boolean obsolete) {
		this.obsolete = obsolete;
	}
	public void setNumericoid(String numericoid) {
		this.numericoid = numericoid;
	}
	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}
	public void setSyntaxDesc(String syntaxDesc) {
		this.syntaxDesc = syntaxDesc;
	}
}
