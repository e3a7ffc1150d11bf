/*
 * Serializable username and password pair with plain getters and setters; the password is stored
 * exactly as given.
 */
package com.sylelix.mast.security;

/**
 * 用户凭据项
 */
public class Credential implements java.io.Serializable {

	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
