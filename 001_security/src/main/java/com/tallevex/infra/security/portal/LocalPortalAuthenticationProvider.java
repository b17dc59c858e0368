package com.tallevex.infra.security.portal;

import org.springframework.security.providers.dao.DaoAuthenticationProvider;

/**
 * Provider de autenticação local baseado no <b>DaoAuthenticationProvider</b>.
 * 
 */
public class LocalPortalAuthenticationProvider extends DaoAuthenticationProvider {

}
