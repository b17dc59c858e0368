/*
 * Builds the URL-to-roles map for the security interceptor from two LDAP searches: one by system
 * acronym on the corporate portal, one by context root on the insured portal. Both results are
 * merged into one sorted map. The base class therefore tries the patterns in alphabetical order,
 * and the first match wins.
 */
package com.tallevex.infra.security.ldap;

import com.tallevex.infra.security.portal.TipoPortal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * InvocationDefinitionSource com as URLs/papeis cadastrados no LDAP: a sigla
 * do sistema no diretorio PDIP e o contextRoot no diretorio do portal segurado.
 */
public class LdapInvocationDefinitionSource extends AbstractInvocationDefinitionSource {

    private String siglaSistema;

    private String contextRoot;

    public LdapInvocationDefinitionSource(String siglaSistema, String contextRoot) {
        this.siglaSistema = siglaSistema;
        this.contextRoot = contextRoot;
    }

    /**
     * The base class's afterPropertiesSet calls this once, always asking for normalized roles.
     */
    protected Map readUrl2RoleConfigurationData() {
        return getLdapSecuredUrlsToRoles(siglaSistema, contextRoot, true);
    }

    /**
     * Junta as URLs dos dois diretorios, ordenadas; as chaves comecam com '/'.
     * Com normalize os papeis ficam como em
     * LocalInvocationDefinitionSource.getNormalizedRoles, senao como gravados.
     */
    public static Map getLdapSecuredUrlsToRoles(String sigla, String contextRoot, boolean normalize) {
        Map urlToRoles = new TreeMap();
        addUrls(urlToRoles, LdapUrlRoleRetriever.executeSearch(sigla, TipoPortal.PORTAL_CORPORATIVO), normalize);
        addUrls(urlToRoles, LdapUrlRoleRetriever.executeSearch(contextRoot, TipoPortal.PORTAL_SEGURADO), normalize);
        return urlToRoles;
    }

    private static void addUrls(Map urlToRoles, Map found, boolean normalize) {
        // A search with no result adds nothing.
        if (found == null) {
            return;
        }
        for (Iterator it = found.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String url = (String) entry.getKey();
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            // When a URL is found by both searches, its roles are appended to the same list.
            List roles = (List) urlToRoles.get(url);
            if (roles == null) {
                roles = new ArrayList();
                urlToRoles.put(url, roles);
            }
            for (Iterator roleIt = ((List) entry.getValue()).iterator(); roleIt.hasNext();) {
                String role = (String) roleIt.next();
                if (normalize) {
                    // Only the first element of the normalized list is kept for each stored role.
                    role = (String) LocalInvocationDefinitionSource.getNormalizedRoles(role).get(0);
                }
                // Duplicates are dropped, and roles keep the order in which they first appeared.
                if (!roles.contains(role)) {
                    roles.add(role);
                }
            }
        }
    }
}
