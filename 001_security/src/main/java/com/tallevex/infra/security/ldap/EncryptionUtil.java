package com.tallevex.infra.security.ldap;

/**
 * Guarda a chave de criptografia carregada do LDAP por LoadLdapParameters.
 */
public class EncryptionUtil {

	/**
	 * Null until LoadLdapParameters loads it. It is mutable and shared across the whole JVM.
	 */
	public static String CHAVE_CRIPTO;

}
