/*
 * Opens a JNDI LDAP context on the insured portal's server, binding with simple authentication as
 * the admin DN that LdapStore supplies, and closes it again. The caller owns each context and
 * passes it back to releaseConnection.
 */
package com.tallevex.infra.security.ldap;

import com.tallevex.infra.security.portal.TipoPortal;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Conexao ao LDAP do portal segurado, com os parametros do LdapStore.
 */
public class LdapServices {

	public DirContext getConnection() throws NamingException {
		HashMap hm = new LdapStore().getLdapServer(TipoPortal.PORTAL_SEGURADO);

		Hashtable env = new Hashtable(5, 0.75f);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, hm.get("ldapProviderUrl"));
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, hm.get("ldapAdminDn"));
		env.put(Context.SECURITY_CREDENTIALS, hm.get("ldapAdminPassword"));

		return new InitialDirContext(env);
	}

	public void releaseConnection(DirContext conn) {
		// Null is accepted, so a finally block may call this after a failed getConnection. Errors
		// from close are ignored.
		if (conn == null)
			return;
		try {
			conn.close();
		} catch (Exception e) {
		}
	}
}
