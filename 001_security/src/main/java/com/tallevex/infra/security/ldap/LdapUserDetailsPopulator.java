package com.tallevex.infra.security.ldap;

import com.tallevex.infra.security.Usuario;
import com.tallevex.infra.security.portal.TipoPortal;
import com.tallevex.infra.util.LogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.AuthenticationServiceException;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;

/**
 * Classe de recuperacao dos dados de usuario pelo LDAP.
 * 
 */
public class LdapUserDetailsPopulator {

    private final static LogManager logger = LogManager.getLog(LdapUserDetailsPopulator.class);

    //TODO: parametrizar!
    private static String userSearchBase = "ou=people,";
    private static String userSearchFilter = "uid={0}";
    private static final String groupSearchBase="ou=role,";

    /**
     * Recupera os dados do usuário-padrão, por ora, apenas do Ldap
     */
    public Usuario fetchUserDetails(
            final String username,
            final String cpf,
            final String corsus,
            final String sesnum,
            final TipoPortal portal,
            final List additionalAuthorities){

        if (logger.isInfoEnabled()){
            logger.info("fetchUserDetails() - Carregando dados do LDAP com uid="+username+" cpf:"+cpf+" corsus:"+corsus+" sesnum:"+sesnum+" portal:"+portal.getValue());
        }
        LdapStore ldapStore = new LdapStore();
        HashMap hm = ldapStore.getLdapServer(portal);
        String ldapRootSuffix    = (String)hm.get("ldapRootSuffix");
        String ldapProviderUrl   = (String)hm.get("ldapProviderUrl");
        String ldapAdminDn       = (String)hm.get("ldapAdminDn");
        String ldapAdminPassword = (String)hm.get("ldapAdminPassword");
        // A new context source, user search and mapper are built on every call, in local
        // variables, so threads sharing one instance do not see each other's connection data.
        LdapContextSource contextSource = buildContextSource(ldapProviderUrl,ldapAdminDn,ldapAdminPassword);
        FilterBasedLdapUserSearch userSearch = new FilterBasedLdapUserSearch(userSearchBase+ldapRootSuffix, userSearchFilter, contextSource);
        PortoLdapAuthoritiesAttributesMapper mapper = new PortoLdapAuthoritiesAttributesMapper(contextSource,(groupSearchBase+ldapRootSuffix));

        // primeiro, acessa os dados do usuário
        DirContextOperations userData = userSearch.searchForUser(username);

        // depois, recupera os seus papéis específicos no sistema
        // para alimentar as informacoes de permissao
        List grantedAuth = mapper.retrieveUserAuthorities(userData);

        // papéis adicionais entram no início da lista
        Iterator it = additionalAuthorities.iterator();
        // Each extra role is inserted at index 0, so the extras end up in reverse order ahead of
        // the LDAP roles. For example, extras [A, B] followed by LDAP roles [X] give [B, A, X].
        // This needs the mapper to return a modifiable list.
        while (it.hasNext()) {
            String addedAuth = (String) it.next();
            GrantedAuthorityImpl auth = new GrantedAuthorityImpl(addedAuth);
            grantedAuth.add(0,auth);
        }

        // mapeia os atributos, incluindo os papéis aninhados de grupo, obtidos no LDAP
        Usuario userDetails =
            UserAttributesMapper.mapFromAttributes(
                    userData.getAttributes(),
                    (GrantedAuthorityImpl[]) grantedAuth.toArray(new GrantedAuthorityImpl[grantedAuth.size()]));

        userDetails.setCpf(cpf);
        userDetails.setSesnum(sesnum);
        // The code "0" means success. It is changed to "1" only when the SUSEP check below fails,
        // and that path throws anyway.
        userDetails.setCodret("0");

        // confere SUSEP
        String wsusep=null;
        String wtype=null;
        // The SUSEP check runs only for the corretor portal. An empty username would make
        // substring(0,1) throw here.
        if (portal != null && portal.equals(TipoPortal.PORTAL_CORRETOR_ONLINE)){
        	// confere apenas no portal do corretor
        	wtype=username.substring(0,1);
        	if(wtype.equalsIgnoreCase("S")){  // confere para corretor, que comeca com S
	        	wsusep = userDetails.getSusep();
	        	// If either SUSEP is null or empty, the check is skipped and the user is accepted.
	        	if(corsus!=null && corsus.length()>0 && wsusep !=null && wsusep.length()>0)
		        	if(!wsusep.equals(corsus)){
		    			userDetails.setCodret("1");
		        		String errmsg = "fetchUserDetails(). ERROR: A SUSEP informada no request eh diferente da SUSEP no LDAP. LDAP:"+wsusep+" Request:"+corsus;
		                logger.error(errmsg);
			            throw new AuthenticationServiceException(errmsg);
		        	}
        	}
        }

        return userDetails;
    }

    /**
     * Pooling is turned on before afterPropertiesSet so that the source is initialised with that
     * setting. Any initialisation failure is rethrown as an authentication error.
     */
    private LdapContextSource buildContextSource(
            String ldapProviderUrl,
            String ldapAdminDn,
            String ldapAdminPassword) {

        DefaultSpringSecurityContextSource ctxSource =
            new DefaultSpringSecurityContextSource(
                    ldapProviderUrl);

        ctxSource.setUserDn(ldapAdminDn);
        ctxSource.setPassword(ldapAdminPassword);
        ctxSource.setPooled(true);

        if(logger.isInfoEnabled()){
        	logger.info("buildContextSource LdapContextSource host '"+ldapProviderUrl+"' manager '"+ldapAdminDn+"'");
        }
        try{
            ctxSource.afterPropertiesSet();
            return ctxSource;
        }catch (Exception e){
            logger.error("Erro inicializando context source do LDAP", e);
            throw new AuthenticationServiceException("Erro inicializando contexto ldap", e);
        }
    }
}
