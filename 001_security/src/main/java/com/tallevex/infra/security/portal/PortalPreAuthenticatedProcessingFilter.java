package com.tallevex.infra.security.portal;

import com.tallevex.infra.util.LogManager;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.ui.AuthenticationDetailsSource;
import org.springframework.security.ui.FilterChainOrder;
import org.springframework.security.ui.preauth.AbstractPreAuthenticatedProcessingFilter;

/**
 * Filtro de pré-autenticação de clientes do portal.<br>
 * Obtém do request o usuário de uma pré-autenticação feita pelo portal e
 * registra as informações do request como detalhes da autenticação.<br>
 * 
 */
public class PortalPreAuthenticatedProcessingFilter extends AbstractPreAuthenticatedProcessingFilter {
    private static final LogManager logger = LogManager.getLog(PortalPreAuthenticatedProcessingFilter.class);

    /**
     * The portal sends no credentials, so this constant placeholder only needs to be non-null.
     */
    protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
        logger.debug("Credenciais estão vazias aqui. Apenas configurando os dados para autenticacao posterior");
        return "N/A";
    }

    /**
     * Any failure reading the portal data is logged and a null principal is returned, which leaves
     * the request unauthenticated rather than failing it.
     */
    protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
        String userName = null;
        try {
            userName = PortalUtil.obtemInformacoesUsuarioPreAutenticado(request).getUserName();
        } catch (Exception e) {
            // Ele vai apenas registrar no arquivo de log e deixar o userName NULL
            logger.error("getPreAuthenticatedPrincipal() - PortalUtil-obtemInformacoesUsuarioPreAutenticado-getUserName retornou Exception " + e.getMessage());
        }
        return userName;
    }
    
    /**
     * The details source must be replaced before the parent's validation so that the request data
     * reaches loadUserDetails.
     */
    public void afterPropertiesSet() throws Exception {
    	logger.debug("Configurando LdapPreAuthenticatedAuthenticationDetailsSource como autenticador padrão");
    	AuthenticationDetailsSource detailsSource = new PortalAuthenticationDetailsSource();
		super.setAuthenticationDetailsSource(detailsSource);
    	super.afterPropertiesSet();
    }
    
    /**
     * Runs in the slot of the form login filter, ahead of the security interceptor.
     */
    public int getOrder() {
        return FilterChainOrder.AUTHENTICATION_PROCESSING_FILTER;
    }
}
