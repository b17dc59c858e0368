/*
 * Loads a pre-authenticated user's details from the request information kept in the
 * Authentication's details. loadUserDetails reads portal, CPF, user name, session number and
 * corsus from the PreAuthenticatedRequestInfo. It hands them to the LdapUserDetailsPopulator,
 * which builds the UserDetails, so setUserDetailsPopulator must be called before any lookup.
 */
package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.ldap.LdapUserDetailsPopulator;
import com.tallevex.infra.util.LogManager;

import java.util.Arrays;

import org.springframework.security.Authentication;
import org.springframework.security.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UsernameNotFoundException;
import org.springframework.util.Assert;

/**
 * <p>Carrega o <b>UserDetails</b> do usuário pré-autenticado a partir do LDAP,
 * com base nas informações registradas nos detalhes do <b>Authentication</b>. <br>
 * 
 */
public class PortalUserDetailsService implements AuthenticationUserDetailsService {
    /**
     * Not checked for null here; a missing populator surfaces only as a NullPointerException on
     * the first loadUserDetails call.
     */
    private LdapUserDetailsPopulator userDetailsPopulator;

    private static final LogManager logger = LogManager.getLog(PortalUserDetailsService.class);
            
    public UserDetails loadUserDetails(Authentication token) throws UsernameNotFoundException {
        // Details must be present and be a PreAuthenticatedRequestInfo, otherwise the assert or
        // the cast below throws.
        Assert.notNull(token.getDetails());
        PreAuthenticatedRequestInfo requestInfo = (PreAuthenticatedRequestInfo) token.getDetails();
        TipoPortal tipoPortal = requestInfo.getPortal();
        String cpf = requestInfo.getCpf();
        String uid = requestInfo.getUserName();
        String sesnum = requestInfo.getSesnum();
        String corsus = requestInfo.getCorsus();
        
        if (logger.isInfoEnabled()) {
            logger.info("loadUserDetails() " + requestInfo.toString());
        }
        
        // The last argument is a one-element list holding the portal's toString(); a null portal
        // makes that call throw NullPointerException.
        return userDetailsPopulator.fetchUserDetails(uid
                                                   , cpf
												   , corsus
                                                   , sesnum
                                                   , tipoPortal
                                                   , Arrays.asList(new String[] {requestInfo.getPortal().toString()}));
    }

    public void setUserDetailsPopulator(LdapUserDetailsPopulator userDetailsPopulator) {
        this.userDetailsPopulator = userDetailsPopulator;
    }
}
