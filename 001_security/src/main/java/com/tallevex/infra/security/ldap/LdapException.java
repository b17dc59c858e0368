package com.tallevex.infra.security.ldap;

/**
 * Falha de acesso ao LDAP.
 */
public class LdapException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception carrying only a message, so callers must catch or declare it.
	 */
	public LdapException(String message) {
		super(message);
	}
}
