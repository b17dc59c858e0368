package com.tallevex.infra.security.ldap;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.ConfigAttributeDefinition;
import org.springframework.security.intercept.web.DefaultFilterInvocationDefinitionSource;
import org.springframework.security.intercept.web.FilterInvocationDefinitionSource;
import org.springframework.security.intercept.web.RequestKey;
import org.springframework.security.util.AntUrlPathMatcher;

/**
 * Base das fontes de URL/papeis do <b>FilterSecurityInterceptor</b>. Le o mapa
 * (pattern da URL para lista de papeis) uma vez no afterPropertiesSet; a URL
 * da requisicao, sem a query string, e comparada como pattern Ant e vale o
 * primeiro pattern do mapa.
 */
public abstract class AbstractInvocationDefinitionSource
    implements FilterInvocationDefinitionSource, InitializingBean {

    private Map urlToAuthoritiesMap;

    private DefaultFilterInvocationDefinitionSource definitionSource;

    /**
     * Retorna o mapa com chave: pattern da URL e valor: lista de papeis.
     */
    protected abstract Map readUrl2RoleConfigurationData();

    public void afterPropertiesSet() throws Exception {
        // The subclass must return a non-null map of String keys to Lists of Strings. It is read
        // only once, so later changes need another afterPropertiesSet.
        urlToAuthoritiesMap = readUrl2RoleConfigurationData();

        // LinkedHashMap keeps the source map's iteration order, which decides which pattern
        // matches first.
        LinkedHashMap requestMap = new LinkedHashMap();
        for (Iterator it = urlToAuthoritiesMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            List roles = (List) entry.getValue();
            requestMap.put(new RequestKey((String) entry.getKey()),
                new ConfigAttributeDefinition((String[]) roles.toArray(new String[roles.size()])));
        }
        definitionSource = new DefaultFilterInvocationDefinitionSource(new AntUrlPathMatcher(), requestMap);
        // With this set, "/painel.do?x=1" is matched as "/painel.do".
        definitionSource.setStripQueryStringFromUrls(true);
    }

    /**
     * Returns the map as read, not a copy. Its order is the matching order.
     */
    public Map getUrlToAuthoritiesMap() {
        return urlToAuthoritiesMap;
    }

    public ConfigAttributeDefinition getAttributes(Object object) throws IllegalArgumentException {
        // Valid only after afterPropertiesSet; before that, definitionSource is null.
        return definitionSource.getAttributes(object);
    }

    public Collection getConfigAttributeDefinitions() {
        return definitionSource.getConfigAttributeDefinitions();
    }

    public boolean supports(Class clazz) {
        return definitionSource.supports(clazz);
    }
}
