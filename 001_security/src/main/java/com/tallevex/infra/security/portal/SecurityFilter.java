/*
 * Builds, at startup, the Spring Security filter chain that guards this web application's pages.
 * It chooses between a local mock login in test or development environments and pre-authentication
 * by the portals everywhere else. afterPropertiesSet creates and wires every filter, the
 * authentication manager and the access decision manager, then hands an ordered pattern-to-filters
 * map to the inherited FilterChainProxy. All setters must run before afterPropertiesSet, which
 * reads contextRoot, siglaSistema, the mock user service, the extra patterns and, in some cases,
 * the injected definition source.
 */
package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.PortoAccessDecisionManager;
import com.tallevex.infra.security.ldap.AbstractInvocationDefinitionSource;
import com.tallevex.infra.security.ldap.LdapInvocationDefinitionSource;
import com.tallevex.infra.util.EnvironmentUtil;
import com.tallevex.infra.util.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.Validate;
import org.springframework.security.AccessDecisionManager;
import org.springframework.security.AuthenticationManager;
import org.springframework.security.context.HttpSessionContextIntegrationFilter;
import org.springframework.security.intercept.web.FilterSecurityInterceptor;
import org.springframework.security.providers.ProviderManager;
import org.springframework.security.ui.AuthenticationEntryPoint;
import org.springframework.security.ui.ExceptionTranslationFilter;
import org.springframework.security.ui.webapp.AuthenticationProcessingFilter;
import org.springframework.security.ui.webapp.DefaultLoginPageGeneratingFilter;
import org.springframework.security.userdetails.UserDetailsService;
import org.springframework.security.util.FilterChainProxy;

/**
 * Diferentemente da configuracao do spring, utilizando-se configuracao via codigo java por esta classe
 * pode-se definir dinamicamente as URLs que serão protegidas ao inves de fixar uma pattern, assim
 * para cada url tera uma lista de papeis definida e o mesmo filtro sera aplicada para todas protegidas.
 * <p>
 * Basicamente o que deve ser definido pelo cliente desta classe eh o FilterSecurityInterceptor
 * (utilizando objectDefinitionSource).
 * <p>
 * Cada pagina dinamicamente define o papel (role) necessário para ser acessada.
 */
public class SecurityFilter extends FilterChainProxy {

	private static final LogManager logger = LogManager.getLog(com.tallevex.infra.security.portal.SecurityFilter.class);

	/**
	 * Created anew in afterPropertiesSet; until then it is null, and that is what
	 * getAuthenticationManager returns.
	 */
	private ProviderManager authenticationManager;

        /**
         * Loads users for the local login provider; only read when allowMockSecurity is true.
         */
        private UserDetailsService mockUserDetailsService;
    
    /**
     * Created eagerly so setPortalDataSource can pass the data source on before
     * afterPropertiesSet; it joins the chain only outside test and development environments.
     */
    private SessionValidationFilter svf = new SessionValidationFilter();
    
    /**
     * When true, URL-to-role definitions come from LDAP even in test or development environments,
     * replacing any injected source.
     */
    private boolean alwaysReadUrlFromLdap = false;

    
	/**
	 * The interceptor and both URL provider filters are given this same instance, so all three
	 * work from the same URL-to-role definitions.
	 */
	private AbstractInvocationDefinitionSource objectDefinitionSource;


    private String contextRoot;
    
    private String siglaSistema;
    
    /**
     * Extra Ant-style patterns guarded by the same filters as the default page extensions; each
     * element must be a String and the list must not be null, since afterPropertiesSet calls
     * addAll on it and casts every element.
     */
    private List additionalSecuredPatterns = new ArrayList();
    
    
	/**
	 * Each service path gets its own chain: the shared filters plus one provider filter appended
	 * at the end.
	 */
	public static final String DEFAULT_SECURED_URL_PROVIDER_PATH = "/securedurls.svc";
	public static final String DEFAULT_GRANTED_URL_PROVIDER_PATH = "/grantedurls.svc";


    
    private PortoAccessDecisionManager accessDecisionManager;
    
	public void afterPropertiesSet() throws Exception {
		Validate.notNull( this.contextRoot, "contextPath deve conter o contextpath desta aplica\u00e7\u00e3o web para busca de urls no LDAP!" );
		Validate.notNull( this.siglaSistema, "siglaSistema deve ser configurada para busca de URLs no LDAP!" );
        
        HttpSessionContextIntegrationFilter sessionContextIntegrationFilter = new HttpSessionContextIntegrationFilter();
        ExceptionTranslationFilter translationFilter = new ExceptionTranslationFilter();
		FilterSecurityInterceptor filterInterceptor = new FilterSecurityInterceptor();
        		
		// o mapa de cadeias guarda a ordem de insercao e o FilterChainProxy aplica a primeira pattern
		// que casar com a URL
		Map filterChainMap = new LinkedHashMap();
        
        // Registered first, so in mock environments URLs matching /logout** hit this empty chain
        // before any protected pattern and pass with no security filter at all.
        if( allowMockSecurity() ){

            logger.info("Ambiente de teste/homologa\u00e7\u00e3o detectado - url de login e logout estar\u00e3o abertas, sem seguran\u00e7a");

            filterChainMap.put("/logout**", new ArrayList() ); // empty filters 
        }
        
        
		// Only a mock environment without alwaysReadUrlFromLdap keeps the injected source; in
		// every other case it is replaced by an LDAP-backed one built from siglaSistema and
		// contextRoot, which is why both were validated above.
		if( !alwaysReadUrlFromLdap && allowMockSecurity() ){
		    Validate.notNull( this.objectDefinitionSource, "objectDefinitionSource deve ser fornecido se n\u00e3o for utilizada URLs do LDAP" );
		}else{
		    objectDefinitionSource = new LdapInvocationDefinitionSource( siglaSistema, contextRoot );
		    objectDefinitionSource.afterPropertiesSet();
		}
		
		filterInterceptor.setObjectDefinitionSource( this.objectDefinitionSource );
        
        
        logger.info("Adicionando filtro de seguran\u00e7a em todos as URLs...");
                
		// Providers are attached only near the end, once authProviders is filled; the
		// authentication filters built below hold this same reference, so they see the providers
		// once startup finishes.
		authenticationManager = new ProviderManager();
        
		
        List authProviders = new ArrayList( 1 );
				
		// This one list is shared by reference by every protected pattern and the login paths, so
		// changing it after it is put in the map changes all of those chains; the service chains
		// take copies instead.
		List filters = new ArrayList(); // for security forbidden urls only
		
		filters.add(sessionContextIntegrationFilter);
        
        /* Se for ambiente de teste/homologacao desabilita a integracao com o portal corporativo
         * e autentica localmente pelo mockUserDetailsService.
         * */
        Object authenticationFilter;
        // Mock branch: a local provider checks credentials against mockUserDetailsService, and the
        // generated login page filter goes in ahead of the authentication filter, giving session
        // integration, login page, authentication, exception translation, interceptor.
        if( allowMockSecurity() ) {
            logger.warn("SEGURANCA DESABILITADA - UTILIZANDO MOCK PARA VALIDACAO: N\u00c3O utilizando o portal para autentica\u00e7\u00e3o!");
            LocalPortalAuthenticationProvider localAuthProv = new LocalPortalAuthenticationProvider();
            localAuthProv.setUserDetailsService( mockUserDetailsService );
            localAuthProv.afterPropertiesSet();
            authProviders.add(localAuthProv);
            
            AuthenticationEntryPoint authEntryPoint = new LocalPortalAuthenticationEntryPoint();
            translationFilter.setAuthenticationEntryPoint(authEntryPoint);
    
            AuthenticationProcessingFilter authFilter = new AuthenticationProcessingFilter();
            // Sem pagina salva, o login local leva a raiz da aplicacao.
            authFilter.setDefaultTargetUrl( "/" );
            authFilter.setAuthenticationManager( authenticationManager );           
            authFilter.afterPropertiesSet();


            authenticationFilter = authFilter;
            
            DefaultLoginPageGeneratingFilter pageGenerator = new DefaultLoginPageGeneratingFilter( authFilter );

            filters.add(pageGenerator);

            
        }else{
            logger.info("Utilizando o autenticador de portais - requestes devem estar pre-autenticados pelos portais.");
            
            // Portal branch: requests arrive already authenticated by a portal and the
            // pre-authenticated filter and provider accept them; the order becomes session
            // integration, pre-authentication, exception translation, session validation,
            // interceptor.
            PortalPreAuthenticatedProcessingFilter authFilter = new PortalPreAuthenticatedProcessingFilter();
            PortalPreAuthenticatedAuthenticationProvider preAuthProv = new PortalPreAuthenticatedAuthenticationProvider();
            preAuthProv.afterPropertiesSet();
            authProviders.add( preAuthProv );
            
            authFilter.setAuthenticationManager( authenticationManager );
            authFilter.afterPropertiesSet();
            
            authenticationFilter = authFilter;
            
            AuthenticationEntryPoint authEntryPoint = new PortalAuthenticationEntryPoint();
            translationFilter.setAuthenticationEntryPoint(authEntryPoint);
        }
        
		
        filters.add(authenticationFilter);
		filters.add(translationFilter);
        // svf is initialised only here, so its portal data source must have been set before
        // startup; in mock environments it is neither added nor initialised.
        if( !allowMockSecurity() ){
            filters.add(svf);
            svf.afterPropertiesSet();
        }
        
        AbstractSecurityContextInformationProvider securedUrlProviderFilter;
        securedUrlProviderFilter = new SecuredUrlProvider(!allowMockSecurity());
        AbstractSecurityContextInformationProvider grantedUrlProviderFilter = new GrantedUrlsProvider();
        securedUrlProviderFilter.setInvocationDefinitionSource( objectDefinitionSource );
        grantedUrlProviderFilter.setInvocationDefinitionSource( objectDefinitionSource );
                
		// The interceptor goes last so the exception translation filter placed before it can catch
		// the authentication and access-denied exceptions it throws.
		filters.add(filterInterceptor);        
        
        // These default Spring Security login paths go in before the protected patterns, so the
        // login form and its submission reach the chain holding the login page and authentication
        // filters.
        if( allowMockSecurity() ) {
            filterChainMap.put("/spring_security_login**", filters);
            filterChainMap.put("/j_spring_security_check**", filters);
        } 
        
        List protectedPatterns = new ArrayList();
        protectedPatterns.add("/**/*.do");
        protectedPatterns.add("/**/*.jsp");
        protectedPatterns.add("/**/*.xhtml");
        protectedPatterns.add("/**/*.jsf");
        
        // Extra patterns come after the defaults; a pattern already in the map keeps its first
        // position, as LinkedHashMap does on re-insertion.
        protectedPatterns.addAll(additionalSecuredPatterns);
        
        for( Iterator it = protectedPatterns.iterator(); it.hasNext(); ) {
            String urlPattern = (String) it.next();
            
            logger.info("Adicionando (PG) verifica\u00e7\u00e3o de seguran\u00e7a em " + urlPattern );
            filterChainMap.put(urlPattern, filters);
        }

        
        // Copies, so appending a provider leaves the shared list unchanged. These paths are
        // registered after the page patterns, so an extra pattern that also matches them would win
        // and the provider filter would not run.
        List grantedProviderFilters = new ArrayList( filters );
        grantedProviderFilters.add( grantedUrlProviderFilter );
        List securedProviderFilters = new ArrayList( filters );
        securedProviderFilters.add( securedUrlProviderFilter );
        
        logger.info("Adicionando servi\u00e7o para urls do usu\u00e1rio logado: " + DEFAULT_GRANTED_URL_PROVIDER_PATH);        
        filterChainMap.put( DEFAULT_GRANTED_URL_PROVIDER_PATH, grantedProviderFilters );
        
        logger.info("Adicionando servi\u00e7o para urls/pap\u00e9is da aplica\u00e7\u00e3o (auditoria): " + DEFAULT_SECURED_URL_PROVIDER_PATH);        
        filterChainMap.put( DEFAULT_SECURED_URL_PROVIDER_PATH, securedProviderFilters );
                
		setFilterChainMap( filterChainMap );

        // authProviders holds exactly one provider, local or pre-authenticated, depending on the
        // branch taken above.
        authenticationManager.setProviders( authProviders );
		filterInterceptor.setAuthenticationManager( authenticationManager );

		this.accessDecisionManager = new PortoAccessDecisionManager();
        accessDecisionManager.afterPropertiesSet();
        
        filterInterceptor.setAccessDecisionManager( this.accessDecisionManager );
        
        // Filters are initialised only after all their collaborators are set, and the inherited
        // check of the chain map runs last.
        sessionContextIntegrationFilter.afterPropertiesSet();
        translationFilter.afterPropertiesSet();
        filterInterceptor.afterPropertiesSet();
		super.afterPropertiesSet();
	}
	
    
	/**
	 * True in test or development environments per EnvironmentUtil; it is asked again at each
	 * decision, so those decisions assume the environment does not change during startup.
	 */
	private boolean allowMockSecurity(){
        return EnvironmentUtil.isTeste() || EnvironmentUtil.isDesenv();
	}
    
	public void setObjectDefinitionSource( AbstractInvocationDefinitionSource objectDefinitionSource ) {
		this.objectDefinitionSource = objectDefinitionSource;
	}


    public void setMockUserDetailsService( UserDetailsService mockUserDetailsService ) {
        this.mockUserDetailsService = mockUserDetailsService;
    }

    public void setPortalDataSource( DataSource portalDataSource ) {
        logger.info("SecurityFilter:setPortalDataSource...");
        // Reaches the SessionManager of the session validation filter, which is only used outside
        // mock environments.
        svf.setPortalDataSource( portalDataSource );
    }
    
    
	public String getSiglaSistema() {
		return siglaSistema;
	}

	public void setSiglaSistema( String siglaSistema ) {
		this.siglaSistema = siglaSistema;
	}

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot( String contextRoot ) {
		this.contextRoot = contextRoot;
	}


    public boolean isAlwaysReadUrlFromLdap() {
        return alwaysReadUrlFromLdap;
    }


    public void setAlwaysReadUrlFromLdap( boolean alwaysReadUrlFromLdap ) {
        this.alwaysReadUrlFromLdap = alwaysReadUrlFromLdap;
    }


    public List getAdditionalSecuredPatterns() {
        return additionalSecuredPatterns;
    }


    public void setAdditionalSecuredPatterns( List additionalSecuredPatterns ) {
        this.additionalSecuredPatterns = additionalSecuredPatterns;
    }


    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }


    public AccessDecisionManager getAccessDecisionManager() {
        return accessDecisionManager;
    }

}
