package com.tallevex.infra.security.portal;

import org.springframework.security.ui.preauth.PreAuthenticatedProcessingFilterEntryPoint;

/**
 * Ponto de entrada do modo portal: requisicao sem usuario pre-autenticado
 * pelo portal recebe 403.
 */
public class PortalAuthenticationEntryPoint extends PreAuthenticatedProcessingFilterEntryPoint {

}
