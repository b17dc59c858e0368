/*
 * Specializes Spring Security's AccessDeniedException with only a message constructor, so handlers
 * of that exception also catch it.
 */
package com.tallevex.infra.security.session;

import org.springframework.security.AccessDeniedException;

/**
 * Falha de acesso a sessão.
 */
public class SessionException extends AccessDeniedException
{
	private static final long serialVersionUID = 1L;

	/**
     * Construtor.
     */
    public SessionException(String msg) {
        super(msg);
    }
}
