/*
 * Four String-valued properties, one of them an array, reached only through getters and setters;
 * the naming and encoder tests use it to see what its profile adds to the written XML or leaves
 * out.
 */
package com.sylelix.lang.endec.xml;

/** A bean named by its profile Account.name (export list, attribute, handler, local name). */
public class Account {
	private String login;
	private String password;
	private String[] roles;
	private String secretNote;

	public String getLogin() { return login; }
	public void setLogin(String login) { this.login = login; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String[] getRoles() { return roles; }
	public void setRoles(String[] roles) { this.roles = roles; }
	public String getSecretNote() { return secretNote; }
	public void setSecretNote(String secretNote) { this.secretNote = secretNote; }
}
