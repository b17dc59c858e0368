package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.ldap.LdapUserDetailsPopulator;

import org.springframework.security.providers.preauth.PreAuthenticatedAuthenticationProvider;

/**
 * Cria um <b>PortalUserDetailsService</b> e injeta nele um
 * <b>LdapUserDetailsPopulator</b>, que preenche os detalhes do usuário com
 * base no LDAP.<br>
 * 
 */
public class PortalPreAuthenticatedAuthenticationProvider extends PreAuthenticatedAuthenticationProvider {

    /**
     * The user details service is built here and replaces any injected one; it must be set before
     * super.afterPropertiesSet(), which checks that it is present.
     */
    public void afterPropertiesSet() {
        PortalUserDetailsService userDetails = new PortalUserDetailsService();
        LdapUserDetailsPopulator userDetailsPopulator = new LdapUserDetailsPopulator();
        userDetails.setUserDetailsPopulator(userDetailsPopulator);
        super.setPreAuthenticatedUserDetailsService(userDetails);
        super.afterPropertiesSet();
    }

}
