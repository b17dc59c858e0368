/*
 * Servlet filter that asks a SessionManager to validate the session on every request and then lets
 * the rest of the chain continue.
 */
package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.session.SessionManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.ui.FilterChainOrder;
import org.springframework.security.ui.SpringSecurityFilter;

/**
 * Para controle de sessoes.
 * 
 * Valida a sessao a cada requisicao atraves do SessionManager antes de seguir a cadeia de filtros.
 */
public class SessionValidationFilter extends SpringSecurityFilter implements InitializingBean{

    private SessionManager sessionManager;


    public SessionValidationFilter() {
        this.sessionManager = new SessionManager();
    }

    
    protected void doFilterHttp( HttpServletRequest request, HttpServletResponse response, FilterChain chain ) throws IOException, ServletException {
        
        // Runs before the chain; if it throws, the remaining filters and the target resource are
        // skipped.
        sessionManager.execute( request, response );
        
        chain.doFilter( request, response );
    }


    public int getOrder() {
        // Reports the session-fixation slot to Spring Security's filter ordering, although
        // SecurityFilter places it in its list explicitly.
        return FilterChainOrder.SESSION_FIXATION_FILTER;
    }

    /**
     * Call after setPortalDataSource so the manager is initialised with the data source.
     */
    public void afterPropertiesSet() throws Exception {
        sessionManager.afterPropertiesSet();
    }


    public void setPortalDataSource( DataSource portalDataSource ) {
        sessionManager.setPortalDataSource( portalDataSource );
    }

}
