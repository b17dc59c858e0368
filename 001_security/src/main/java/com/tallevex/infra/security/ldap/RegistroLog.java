package com.tallevex.infra.security.ldap;

import com.tallevex.infra.util.LogManager;

/**
 * Classe responsavel por exibir logs dos eventos.
 */
public class RegistroLog {
	private static final LogManager LOGGER = LogManager.getLog(RegistroLog.class);
	
	/**
	 * Registra o objeto obj.
	 * @param obj Objeto a ser registrado.
	 */
	public static void registrar(Object obj) {
		// Writes obj at info level; obj may be an attribute or an exception.
		LOGGER.info(obj);			
	}
	public static LogManager getLog(){
		return LOGGER;
	}
}
