package com.tallevex.infra.security.portal;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.ui.AuthenticationDetailsSourceImpl;

/**
 * Implementação de <b>AuthenticationDetailsSource</b> do SpringSecurity.
 * Este registra na autenticação as informações do usuário pré-autenticado
 * que poderão ser usadas posteriormente na carga do usuário. 
 * 
 */
public class PortalAuthenticationDetailsSource extends
		AuthenticationDetailsSourceImpl {
	/**
	 * The context is cast to HttpServletRequest, so this source only works for HTTP requests; the
	 * result becomes Authentication.getDetails() and is read later by PortalUserDetailsService.
	 */
	public Object buildDetails(Object context) {
	    HttpServletRequest request = (HttpServletRequest) context;
	    return PortalUtil.obtemInformacoesUsuarioPreAutenticado(request);
	}
}
