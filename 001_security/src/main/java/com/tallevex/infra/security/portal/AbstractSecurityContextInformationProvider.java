package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.ldap.AbstractInvocationDefinitionSource;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.ui.FilterChainOrder;
import org.springframework.security.ui.SpringSecurityFilter;

/**
 * Classe abstrata que deve servir de base para que o item de menu do portal
 * possa solicitar a lista de ROLEs do usuário ou mesmo para saber as URLs as
 * quais o usuário tem acesso.<br>
 * Exemplo:<br>
 * Alguns links de um portal pode, em vez de solicitar as ROLEs que tem acesso,
 * desejar saber se tem acesso a alguma URL específica. Pode-se usar essa
 * classe para dizer se o usuário tem acesso a determinada URL.
 * 
 */
public abstract class AbstractSecurityContextInformationProvider extends SpringSecurityFilter
        implements InitializingBean {
    private AbstractInvocationDefinitionSource invocationDefinitionSource;

    /**
     * Deve escrever na resposta o valor conforme desejado.
     * 
     * @param securedUrls as urls que são seguradas pela aplicação e suas roles associadas
     * @param request request HTTP
     * @param response response HTTP
     * @param chain chain filter
     * @throws IOException em caso de erros de IO
     * @throws ServletException em caso de erros de servlet
     */
    protected abstract void writeResponse(Map securedUrls, HttpServletRequest request,
            HttpServletResponse response, FilterChain chain) throws IOException, ServletException;

    /**
     * Reads the URL-to-roles map on every request and hands it, unfiltered, to the subclass;
     * nothing is written here, so the subclass owns the whole response, including whether the
     * chain continues.
     */
    protected void doFilterHttp(HttpServletRequest request, HttpServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        logger.info("Solicitado URLs as quais usuário tem acesso");
        
        Map securedUrls = invocationDefinitionSource.getUrlToAuthoritiesMap();

        writeResponse(securedUrls, request, response, chain);
    }

    /**
     * Placed at the security interceptor's slot in the Spring Security chain, so it runs after the
     * authentication filters have set up the user.
     */
    public int getOrder() {
        return FilterChainOrder.FILTER_SECURITY_INTERCEPTOR;
    }

    public AbstractInvocationDefinitionSource getInvocationDefinitionSource() {
        return invocationDefinitionSource;
    }

    public void setInvocationDefinitionSource(
            AbstractInvocationDefinitionSource invocationDefinitionSource) {
        this.invocationDefinitionSource = invocationDefinitionSource;
    }

    /**
     * Fails at startup rather than throwing a NullPointerException on the first request in
     * doFilterHttp.
     */
    public void afterPropertiesSet() throws Exception {
        Validate.notNull(invocationDefinitionSource,
                "invocationDefinitionSource deve ser configurado!");
    }
}
