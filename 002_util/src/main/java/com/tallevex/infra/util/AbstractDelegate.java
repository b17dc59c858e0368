package com.tallevex.infra.util;

/**
 * Classe base dos delegates; localiza beans via LookupMaker.
 * 
 * 
 */
public abstract class AbstractDelegate {

	private Object instance;

	/**
	 * Retorna o bean pedido.
	 * 
	 * @param jndi
	 * @param home
	 * @return Object
	 * @throws LookupMakerException
	 */
	public Object getBean(String jndi, Class home) throws LookupMakerException {
		// Each call replaces the stored instance; the field keeps only the bean from the most
		// recent lookup.
		this.instance = LookupMaker.getInstance().lookup(home, jndi);
		return this.instance;
	}
}
