/*
 * Locates JNDI objects such as EJB homes and data sources through an ordered array of naming
 * contexts, with one locator per thread context class loader. On first use it loads an optional
 * EJB name-mapping resource and builds the contexts from lookupConfig, with remote provider URLs
 * first and the default local context last. lookup rewrites the name, then calls executeLookup,
 * which consults the cache map and falls back to lookupMultiple and lookupSingle over ctxs. When a
 * lookup, narrow or remote probe fails, resetCache closes and rebuilds every context and empties
 * the cache before the next of up to three attempts.
 */
package com.tallevex.infra.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Final with a private constructor, so instances come only from getGlobalInstance or getInstance.
 */
public final class ServiceLocator {

	private static final LogManager logger = LogManager.getLog(ServiceLocator.class);
	
    /**
     * Keys read from lookupConfig; they select the context URLs, the factory settings and which
     * caching mode initializeContexts turns on.
     */
    public static final String FACTORY_INITIAL = "LOOKUP_FACTORY_INITIAL";
    public static final String FACTORY_URL_PKGS = "LOOKUP_FACTORY_URL_PKGS";
    public static final String PROVIDER_URL = "LOOKUP_PROVIDER_URL";
    public static final String CACHE = "LOOKUP_CACHE";
    public static final String CONTEXT_URL = "LOOKUP_CONTEXT_URL";
    public static final String JNDI_CACHE_OBJECT_PROPERTY = "LOOKUP_JNDI_CACHE_OBJECT";
    public static final String TASTE_OBJECT_IN_CACHE = "LOOKUP_TASTE_OBJECT_IN_CACHE";
    public static final String JNDI_CACHE_MAX_LIFE_PROPERTY = "LOOKUP_JNDI_CACHE_MAX_LIFE";
    public static final String CLEAR_ALL_CACHES_BEFORE_LOOKUP_PROPERTY = "LOOKUP_CLEAR_ALL_CACHES_BEFORE_LOOKUP";
    public static final String JNDI_NO_COMP_ENV = "LOOKUP_JNDI_NO_COMP_ENV";
    public static final String JNDI_INCLUDE_COMP_ENV = "LOOKUP_JNDI_INCLUDE_COMP_ENV";

    /**
     * Environment keys and values that initializeContext passes to each InitialContext to switch
     * the server-side JNDI cache on (cleared, with a max life) or off (none).
     */
    private static final String JNDI_CACHE_OBJECT = "com.ibm.websphere.naming.jndicache.cacheobject";
    private static final String JNDI_CACHE_OBJECT_CLEARED = "cleared";
    private static final String JNDI_CACHE_OBJECT_NONE = "none";
    private static final String JNDI_CACHE_OBJECT_DEFAULT = "populated";
    private static final String JNDI_CACHE_MAX_LIFE = "com.ibm.websphere.naming.jndicache.maxcachelife";
    private static final int JNDI_CACHE_MAX_LIFE_DEFAULT = 0;
    private static final String JNDI_COMP_ENV = "java:comp/env/";
    /**
     * Sentinel provider URL that initializeContext recognises, building a context with cache
     * properties only and no factory or provider settings.
     */
    private static final String DEFAULT_CONTEXT = "default (localhost)";
    private static final String CONTEXT_NOTFOUND_MESSAGE = "Não existe um contexto disponível para pesquisa JNDI.";
    private static final int QTDE_MAXIMA_TENTATIVAS_LOOKUP = 3;
    
    private static final String SERVICELOCATOR_PROPERTIES_FILE = "properties/lookup";
    private static final String SERVICELOCATOR_PROPERTIES_FILE_V3_8 = "properties/servicelocator";
    
    /**
     * Built from both resource names; every setting this class reads comes from it.
     */
    private static ConfigProperties lookupConfig = new ConfigProperties(new String[]{SERVICELOCATOR_PROPERTIES_FILE_V3_8, SERVICELOCATOR_PROPERTIES_FILE});

    /**
     * Holds the looked-up object when cacheEnabled is true, otherwise an Integer index into ctxs
     * of the context that last resolved the name; executeLookup reads entries according to the
     * same flag, so the two kinds must not be mixed.
     */
    private Map cache = Collections.synchronizedMap(new HashMap());
    /**
     * Contexts searched in order by lookupMultiple; null until initializeContexts runs, and
     * briefly null again inside resetCache, which replaces the whole array.
     */
    private Context[] ctxs = null;
    /**
     * True only when the server JNDI cache is off and LOOKUP_CACHE is set, so the two caching
     * modes exclude each other.
     */
    private boolean cacheEnabled = false;
    /**
     * Read from config only when neither cache is enabled; lookup then rebuilds all contexts
     * before every call.
     */
    private boolean clearAllCachesBeforeLookupEnabled = false;
    /**
     * Read only when some cache is enabled; it makes lookup probe each EJB home with a remote call
     * before returning it.
     */
    private boolean tasteObjectInCache = false;

    private static LogManager log = LogManager.getLog(ServiceLocator.class);
    private final static boolean IS_DEBUG_ENABLED = log.isDebugEnabled();
    private final static boolean IS_INFO_ENABLED = log.isInfoEnabled();
    /**
     * Keyed by class loader. getGlobalInstance is synchronized, so only one locator is created and
     * registered for each loader.
     */
    private static final Map classLoaderServiceLocators = new HashMap();
    
		// Mapeamento de nomes de lookup de EJBs (autocontido), lido de um properties
		// na inicializacao do ServiceLocator
		private Properties autocontidoProps;
		public static final String AUTOCONTIDO_PROPERTIES_NAME = "config/ejb-autocontido.properties";
		

    private ServiceLocator() {
    }

    /**
     * Synchronized on the class, so the check-then-put on classLoaderServiceLocators runs
     * atomically. A locator whose initialize throws is never registered, so the next call retries
     * setup.
     */
    public static synchronized ServiceLocator getGlobalInstance() {
    	ClassLoader cl = Thread.currentThread().getContextClassLoader();
    	ServiceLocator svcLocator = (ServiceLocator) classLoaderServiceLocators.get(cl);
    	if (svcLocator == null) {
	        svcLocator = new ServiceLocator();
	        svcLocator.initialize();
	        classLoaderServiceLocators.put(cl, svcLocator);
    	}
        return svcLocator;
    }

    /**
     * The mapping resource is loaded before the contexts; if no context can be built, the
     * NamingException becomes an IllegalStateException and getGlobalInstance fails.
     */
    private void initialize() {
    	initializeAutocontido();
		try {
			initializeContexts();
			
		} catch (NamingException e) {
			logger.error("Não foi possível inicializar os contextos", e);
			throw new IllegalStateException("Não foi possível inicializar os contextos", e);
		}
	}

	/**
	 * A missing resource leaves autocontidoProps empty, so findRealEjbLookupName returns names
	 * unchanged; an unreadable one aborts initialization.
	 */
	private void initializeAutocontido() {
		autocontidoProps = new Properties();
    	InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(AUTOCONTIDO_PROPERTIES_NAME);
		if (is != null) {
    		try {
				autocontidoProps.load(is);
			} catch (IOException e) {
				logger.error("Não foi possível inicializar o autocontido", e);
				throw new IllegalStateException("Não foi possível inicializar o autocontido", e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// nada a fazer
				}
			}
    	}
	}

	/**
	 * Does nothing once ctxs is set, so resetCache must null ctxs before calling it. The server
	 * JNDI cache, when enabled, forces the internal cache off; otherwise LOOKUP_CACHE decides.
	 */
	private void initializeContexts() throws NamingException {

        if ( ctxs == null ){
            
    		boolean serverJndiCacheObjectIsEnabled = lookupConfig.readBoolean(JNDI_CACHE_OBJECT_PROPERTY);
    		int serverJndiMaxCacheLife = JNDI_CACHE_MAX_LIFE_DEFAULT;
            clearAllCachesBeforeLookupEnabled = false;
           	
            if (serverJndiCacheObjectIsEnabled) {            
            	cacheEnabled = false;
    			serverJndiMaxCacheLife = lookupConfig.readInt(JNDI_CACHE_MAX_LIFE_PROPERTY);
    			
    			if (IS_INFO_ENABLED) {
    				log.info("Cache Jndi = "+serverJndiCacheObjectIsEnabled);
    				log.info("Tempo vida cache = "+serverJndiMaxCacheLife);
    			}
    		}
            else {
                cacheEnabled = lookupConfig.readBoolean(CACHE);
                if (IS_INFO_ENABLED) {
                	log.info("Cache Interno Service Locator = "+cacheEnabled);
                }
                if (!cacheEnabled) {
                    clearAllCachesBeforeLookupEnabled = lookupConfig.readBoolean(
                            ServiceLocator.CLEAR_ALL_CACHES_BEFORE_LOOKUP_PROPERTY);
                }
            }
    		
            if (IS_INFO_ENABLED) {
            	log.info("Apaga Cache Antes de Lookup = "+clearAllCachesBeforeLookupEnabled);
            }
    		
    		if (serverJndiCacheObjectIsEnabled || cacheEnabled) {
                tasteObjectInCache = lookupConfig.readBoolean(TASTE_OBJECT_IN_CACHE);
            }
    		
    		// LOOKUP_CONTEXT_URL takes precedence and is split on ';'; only when it is empty is
    		// LOOKUP_PROVIDER_URL used, split on ','. For example, "A;B" yields two provider
    		// contexts, one for A and one for B.
    		String urlSeparator = ";";
    		String urlString = lookupConfig.readString(CONTEXT_URL);
    		
    		if ( urlString.length() == 0 ){
        		urlSeparator = ",";
    			urlString = lookupConfig.readString(PROVIDER_URL);
    		}
    		
    		ArrayList al = new ArrayList();
    		if (IS_INFO_ENABLED) {
    			log.info("Carregando o contexto incial default");
    		}
    		Context ctx = null;
    		
			// Outside WebSphere the default context is a plain InitialContext without cache
			// properties, and a failure there propagates as NamingException instead of being
			// logged and skipped like the provider contexts.
			if (EnvironmentUtil.isWebsphere()) {
	            ctx = initializeContext(null, null, DEFAULT_CONTEXT, serverJndiCacheObjectIsEnabled, serverJndiMaxCacheLife);				
			} else {
				logger.info(
						"Rodando fora do Websphere - contexto padrão é local");
				ctx = new InitialContext();
			}
			
    		if ( ctx != null ){
    			al.add(ctx);
    		}
    		else {
    			log.warn("Não foi possível carregar o contexto incial default.");
    		}
    		
    		if ( urlString.length() > 0 ){
        		StringTokenizer st = new StringTokenizer(urlString, urlSeparator);
            
	            String factoryInitial = lookupConfig.readString(FACTORY_INITIAL);
	            String factoryURLPackages = lookupConfig.readString(FACTORY_URL_PKGS);
	            
	            // With no factory configured outside WebSphere, the CORBA naming factory is used
	            // for remote contexts; the warning fires when the URLs came from
	            // LOOKUP_PROVIDER_URL rather than LOOKUP_CONTEXT_URL.
	            if(EnvironmentUtil.isNotWebsphere() && StringUtils.isBlank(factoryInitial)) {
	            	factoryInitial = "com.sun.jndi.cosnaming.CNCtxFactory";
	            	logger.info("Utilizando factoryInitial da Sun (com.sun.jndi.cosnaming.CNCtxFactory), pois nenhum foi especificado no " + 
        					"lookup.properties e estamos rodando no JBoss");
	            	
	            	if(StringUtils.trimToNull(lookupConfig.readString(CONTEXT_URL)) == null) {
	            		logger.warn("Acesso remoto deve ser especificado via LOOKUP_CONTEXT_URL! Lookups remotos não irão funcionar. " +
	            				"Veja documentação do ServiceLocator caso necessite fazer lookups no WAS.");
	            	}
	            }
	            
        		while ( st.hasMoreElements() ){
        			String providerURL =  ((String) st.nextElement()).trim();
            
	        		if (IS_INFO_ENABLED) {
	        			log.info("Carregando contexto para URL='" + providerURL + "'");
	        		}    		
	        		// A context that fails to initialize comes back null and is skipped, so one
	        		// unreachable URL does not stop setup.
	        		ctx = initializeContext(factoryInitial, factoryURLPackages, providerURL, serverJndiCacheObjectIsEnabled, serverJndiMaxCacheLife);
	            	if ( ctx != null ) al.add(ctx);}
    		}
	                
        	// Reversing puts the provider contexts ahead of the default one, in reverse URL order.
        	// For example, default D with URLs A;B gives [D, A, B], reversed to [B, A, D], so
        	// lookupMultiple tries B, then A, and finally D.
        	Collections.reverse(al);

            // Only an empty list is fatal; a partial set of contexts is accepted.
            if ( al.size() == 0 ){
                throw new NamingException(CONTEXT_NOTFOUND_MESSAGE);
            }
            else{
                ctxs = new Context[al.size()];
                ctxs = (Context[]) al.toArray(ctxs);                
            }
        }
        
    }
    
	/**
	 * Returns null instead of throwing, so the caller can drop an unreachable context.
	 */
	private Context initializeContext(String factoryInitial, String factoryURLPackages, String providerURL, boolean serverJndiCacheObjectIsEnabled, int serverJndiMaxCacheLife) {
		Context ctx = null;
		Properties props = new Properties();
		
		if (serverJndiCacheObjectIsEnabled){
			props.setProperty(JNDI_CACHE_OBJECT, JNDI_CACHE_OBJECT_CLEARED);
			props.setProperty(JNDI_CACHE_MAX_LIFE, String.valueOf(serverJndiMaxCacheLife));
		}
		else{
			props.setProperty(JNDI_CACHE_OBJECT, JNDI_CACHE_OBJECT_NONE);
		}
		
		try {
		    // The sentinel gets only the cache properties, so the server's own defaults apply; any
		    // other URL also gets the factory and package prefixes, each only when non-empty.
		    if ( DEFAULT_CONTEXT.equals(providerURL) ){
				ctx = new InitialContext(props);
		    }
		    else{
				if( factoryInitial != null  && factoryInitial.length() > 0 ){
					props.setProperty(InitialContext.INITIAL_CONTEXT_FACTORY, factoryInitial );
				}
				
				if( factoryURLPackages != null  && factoryURLPackages.length() > 0 ){
					props.setProperty(InitialContext.URL_PKG_PREFIXES, factoryURLPackages );
				}
				
				props.setProperty(InitialContext.PROVIDER_URL, providerURL);
				ctx = new InitialContext(props);
			}
		    
	        // The returned name is discarded; the call makes a broken context fail here with
	        // NamingException, which the catch turns into a null result.
	        ctx.getNameInNamespace();
	        
    		if (IS_INFO_ENABLED) {
    			log.info("Contexto '" + providerURL +"' inicializado");						
    		}
    		
		} catch (NamingException e) {
			log.error("Falha na inicialização do contexto - operações irão continuar, mas prejudicadas '" + providerURL +"'", e);
			
			ctx = null;
		}
		
		return ctx;
	}
    
    /**
     * objClass decides the path: an EJBHome type, or a name like ejb...Home, counts as an EJB, but
     * only EJBHome types are narrowed and probed. All name rewriting happens before the retry
     * loop, so every attempt uses the same lookupName.
     */
    public Object lookup( String jndiName, Class objClass ) throws NamingException
    {        
    	Object obj = null;
    	String lookupName = jndiName;
    	
    	if (isEJB(jndiName, objClass)) {
    		// Outside WebSphere an EJB is first tried in a fresh local InitialContext under its
    		// short name; a hit returns at once and skips the cache, comp-env rewriting, retries
    		// and narrowing.
    		if (EnvironmentUtil.isNotWebsphere()) {
    			// Primeiro tenta no contexto local.
    			lookupName = findNameForJBoss(jndiName);
    			try {
    				InitialContext initialContext = new InitialContext();
					return initialContext.lookup(lookupName);
				}
    			catch(NamingException e) {
    				// Nao encontrado localmente; segue com o lookup padrao
    				logger.debug("EJB não foi encontrado no JBoss: fluxo normal de operação - será procurado no WAS", e);
    			}
    		}
    		
    		// Also reached after a failed local try; the mapped name replaces the short one, or
    		// jndiName is kept when there is no mapping.
    		lookupName = findRealEjbLookupName(jndiName);
    	}
    	
		logger.info("Está rodando no websphere. Fazendo lookup local para: " + lookupName);
    	
        // LOOKUP_JNDI_NO_COMP_ENV wins when both flags are set; lookup(String) passes Void.class,
        // which is non-null, so that overload can take this branch.
        if (lookupConfig.readBoolean(JNDI_NO_COMP_ENV) && objClass != null) {
            lookupName = removeCompEnv(lookupName);
        }
        else if (lookupConfig.readBoolean(JNDI_INCLUDE_COMP_ENV)) {
            lookupName = includeCompEnv(lookupName);
        }
        
        // When configured, every context is rebuilt before each lookup.
        if (clearAllCachesBeforeLookupEnabled) {
            resetCache();
        }
        
        /* Tenta obter o objeto via JNDI por até 3 (três) vezes em caso de erro. */
        for (int tentativa = 0; tentativa < QTDE_MAXIMA_TENTATIVAS_LOOKUP; tentativa++) {
            
            if (IS_DEBUG_ENABLED) {
                log.debug((tentativa+1) + "a. tentativa de lookup do objeto '" + lookupName + "'");
            }
            
            try {
                obj = executeLookup( lookupName );
            }
            catch (NamingException e) {
                
                // Attempts 0 and 1 reset and retry; attempt 2, the last under the limit of 3, logs
                // and rethrows the original exception.
                if (tentativa < (QTDE_MAXIMA_TENTATIVAS_LOOKUP - 1)) {
                    if (IS_DEBUG_ENABLED) {
                        log.debug("Não conseguiu efetuar lookup. Efetuará nova tentativa.");
                    }
                    resetCache();
                    continue;
                }
                else {
                    
                    log.error( "Erro no lookup do objeto '" + lookupName + "'", e );
                    throw e;
                }
            }
            
            // Narrowing and probing apply only to EJB homes; any other type is returned as looked
            // up. A ClassCastException on the last attempt reaches the caller unwrapped.
            if (EJBHome.class.isAssignableFrom( objClass ))
            {
            	try {
            	    
            		obj = PortableRemoteObject.narrow( obj, objClass );
            	}
                catch ( ClassCastException e ) {
                    
                    if (tentativa < (QTDE_MAXIMA_TENTATIVAS_LOOKUP - 1)) {
                        if (IS_DEBUG_ENABLED) {
                            log.debug("Não conseguiu efetuar casting. Será feita nova tentativa.");
                        }
                        resetCache();
                        log.warn("Falha ao efetuar casting do objeto '" + lookupName + "'");
                        continue;
                    }
                    else {
                        throw e;
                    }
                }    
                
                // A taste failure on the final attempt reaches the caller as a NamingException.
                if (tasteObjectInCache) {
                    
                    try {
                        tasteRemoteObject(obj);
                    }
                    catch (Exception e) {
                        
                        if (tentativa == (QTDE_MAXIMA_TENTATIVAS_LOOKUP - 1)) {
                            NamingException ne = new NamingException("Falha ao testar o objeto '" + lookupName + "'");
                            ne.setRootCause(e);
                            throw ne;
                        }
                        if (IS_DEBUG_ENABLED) {
                            log.debug("Falha ao 'degustar' objeto retirado do cache. Será realizada " +
                                "nova tentativa de lookup limpando caches internos");
                        }
                        // Resetting also drops the cached entry, so the next attempt looks the
                        // name up again instead of re-probing the same stale object.
                        resetCache();
                        
                        log.warn("Falha ao testar o objeto retirado do cache '" + lookupName + "'");
                        continue;
                    }
                }
            }
            
            if (IS_DEBUG_ENABLED) {
                log.debug("Lookup do objeto '" + lookupName + "' realizado com sucesso!");                
            }
            
            return obj;
        }
	
        return obj;
    }
    
    /**
     * Package-private; maps a logical EJB name through the autocontido properties and returns the
     * input when there is no entry.
     */
    String findRealEjbLookupName(String jndiName) {
    	String retName = autocontidoProps.getProperty(jndiName);
    	return retName == null ? jndiName : retName;
	}

	/**
	 * Keeps the text after the last '/' minus its final four characters, which removes a trailing
	 * Home. For example, "ejb/FooHome" has its slash at 3, so substring(4, 7) gives "Foo"; a name
	 * without '/' is cut from its start.
	 */
	private static String findNameForJBoss(String jndiName) {
		int idx = jndiName.lastIndexOf("/");
		if (idx < 0) {
			logger.warn("EJB com nome sem / - fora do padrão Porto");
			idx = 0;
		} else {
			idx++;
		}
		return jndiName.substring(idx, jndiName.length() - 4);
	}

	/**
	 * The class check comes first, then the name pattern; for lookup(String), which passes
	 * Void.class, only names starting with ejb and ending with Home count.
	 */
	private boolean isEJB(String jndiName, Class objClass) {
		if (EJBHome.class.isAssignableFrom(objClass)) {
    		return true;
    	}
    	if (jndiName.startsWith("ejb") && jndiName.endsWith("Home")) {
			return true;
		}
    	
    	return false;
	}

	/**
     * 
     * Limpa caches internos.
     *
     */
    private synchronized void resetCache() {
        
        if (IS_DEBUG_ENABLED) {
            log.debug("Limpando o cache interno do Service Locator");
        }
        
        // Fecha os contextos descartados; erros no fechamento sao ignorados
        for (int i = 0; ctxs != null && i < ctxs.length; i++) {
            try {
                ctxs[i].close();
            } catch (NamingException e) {
                // o contexto e descartado de qualquer forma
            }
        }
        // ctxs must be null for initializeContexts to rebuild. Clearing the cache also drops the
        // Integer indexes into the old array, which would otherwise point at closed contexts. Both
        // this method and executeLookup lock the instance, so a reset cannot swap ctxs mid-lookup.
        ctxs = null;
        cache.clear();
        
        // If no context can be rebuilt, an IllegalStateException escapes from lookup in place of
        // the NamingException.
        try {
			initializeContexts();
		} catch (NamingException e) {
			logger.error("Não foi possível inicializar corretamento os contextos jndi", e);
			throw new IllegalStateException("Não foi possível inicializar corretamento os contextos jndi", e);
		}
    }

    /**
     * 
     * Executa um método de teste no objeto retirado do cache para garantir que o mesmo
     * está válido. Se for válido nada será retornado.
     * 
     * @param obj Objeto a ser testado.
     * 
     */
    private void tasteRemoteObject(Object obj) 
        throws ApplicationException, RemarshalException {
        
        if (IS_DEBUG_ENABLED) {
            log.debug("'Degustando' objeto retirado do cache.");
        }
        
        // The object must be a CORBA ObjectImpl. It sends a remote "create" request and releases
        // the reply unread, so only an exception matters.
        ObjectImpl oi = (ObjectImpl) obj;
        
        // Passing true asks for a response, so _invoke waits for the server; a remote failure or a
        // failed cast throws, and lookup catches any Exception from this method.
        OutputStream out = oi._request( "create", true );
        org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream)oi._invoke(out);
        oi._releaseReply(in);
    }

    public Object lookup( String jndiName ) throws NamingException
    {
        // Void.class is not an EJBHome, so the result is never narrowed or probed, and EJB
        // handling depends on the name pattern alone.
        return lookup(jndiName, Void.class);
    }

    /**
     * On a miss every context is searched; on a hit it either returns the cached object or, in
     * index mode, looks the name up again only in the context that found it before.
     */
    public synchronized Object executeLookup( String jndiName ) throws NamingException
    {
        Object obj = cache.get( jndiName );
        
        if (obj == null) {
            obj = lookupMultiple( jndiName );
            
            if (cacheEnabled) {
                cache.put( jndiName, obj );
                
                if (IS_DEBUG_ENABLED) {
                    log.debug("Objeto '" + jndiName + "' adicionado ao cache interno " +
                        "do ServiceLocator.");
                }
            }
        }
        else {            
            // In index mode the entry is the Integer stored by lookupSingle; a NamingException
            // from that context is treated by lookup like any other failure and retried after a
            // reset.
            if (!cacheEnabled) {
                int i = ((Integer)obj).intValue();
                obj = ctxs[i].lookup(jndiName);
                
                if (IS_INFO_ENABLED) {
                	log.info("Objeto '" + jndiName + "' obtido do contexto " +
                		ctxs[i].getNameInNamespace() + ".");
                }
            }
            else if (cacheEnabled && IS_DEBUG_ENABLED) {
                log.debug("Objeto '" + jndiName + "' obtido do cache interno " +
                    "do ServiceLocator.");
            }
        }
            
        return obj;
    }

	/**
     * @return an instance of service locator
     * @throws ServiceLocatorException declared for backwards compatibility
     * 
     */
    public static ServiceLocator getInstance() throws ServiceLocatorException {
        // Delegates to getGlobalInstance, which does not throw ServiceLocatorException; setup
        // failures surface as IllegalStateException.
        return getGlobalInstance();
    }

    /**
     * Failures in every context but the last are only logged at debug level; the last context,
     * which is the default one after the reversal in initializeContexts, gets a final try whose
     * NamingException is rethrown. With a single context the loop is skipped.
     */
    private Object lookupMultiple( String jndiName ) throws NamingException {
        int size = ctxs.length;
        Object obj  = null;
        
        for( int i = 0; i < size-1; i++ ) {
            try {
                obj = lookupSingle( jndiName, i );
                return obj;
            }
            catch ( NamingException e ) {
                if (IS_DEBUG_ENABLED) {
                    log.debug("Ocorreu um erro ao recuperar objeto do contexto: " + i
                        + " - '" + ctxs[i].getNameInNamespace() + "'");
                }
            }
        }
        
        // if it doesn't find on any context, throw the NamingException of the last error
        try {
            obj = lookupSingle( jndiName, size-1 );
        }
		catch (NamingException e) {
			
			logger.error("Não foi possível obter o nome de nenhum dos contextos especificados. Verifique o lookup.properties/servicelocator.properties");
			logger.error("Service locator: " + this);
			
			throw e;
		}
        
        return obj;
    }

    private Object lookupSingle( String jndiName, int i ) throws NamingException {
        if (IS_DEBUG_ENABLED) {
            log.debug("Pesquisando objeto: " + jndiName + " no contexto " +
				i +":'" + ctxs[i].getNameInNamespace() + "'" );                                                    
        }
        // The index is stored only after a successful lookup and only in index mode; in object
        // mode executeLookup stores the object itself.
        Object obj = ctxs[i].lookup(jndiName);
        
        if (!cacheEnabled) {
            cache.put(jndiName, new Integer(i));
        }

        return obj;
    }
    
    /**
     * The name is prefixed with "ejb/", and the result is narrowed to homeClass.
     */
    public EJBHome getHome( String name, Class homeClass ) throws ServiceLocatorException {
        
        // For example, name "Foo" becomes "ejb/Foo"; a NamingException left after all retries is
        // wrapped, keeping only its message.
        String jndiName = "ejb/" + name;
        
        try {
            return (EJBHome) lookup(jndiName, homeClass);
        }
        catch (NamingException e) {
            log.error("Erro no lookup do EJB '" + jndiName + "'.", e);
            throw new ServiceLocatorException("Erro no lookup do EJB '" + jndiName + "': " + e.getMessage());
        }
    }

    public DataSource getDataSource(String name) throws ServiceLocatorException {
        
        // DataSource is not an EJBHome and "jdbc/" names fail the ejb name test, so this takes the
        // plain path, with retries but no narrowing.
        String jndiName = "jdbc/" + name;
        
        try {
            return (DataSource) lookup(jndiName, javax.sql.DataSource.class);
        }
        catch (NamingException e) {
            log.error("Erro no lookup do DataSource '" + jndiName + "'.", e);
            throw new ServiceLocatorException("Erro no lookup do DataSource '" + jndiName + "': " + e.getMessage());
        }
    }
    
    /**
     * Strips a leading java:comp/env/ and passes other names through; for example,
     * "java:comp/env/jdbc/X" becomes "jdbc/X".
     */
    private String removeCompEnv(String jndiName) {
        if (jndiName.startsWith(JNDI_COMP_ENV)) {
            if (IS_DEBUG_ENABLED) {
                log.debug("Removendo " + JNDI_COMP_ENV + " do JNDI [" + jndiName + "]");
            }
            
            jndiName = jndiName.substring(JNDI_COMP_ENV.length());
            
            if (IS_DEBUG_ENABLED) {
                log.debug("JNDI que serah considerado no lookup: [" + jndiName + "]");
            }
        }
        
        return jndiName;
    }
    
    /**
     * Adds the prefix only when it is absent, so applying it twice gives the same result.
     */
    private String includeCompEnv(String jndiName) {
        if (!jndiName.startsWith(JNDI_COMP_ENV)) {
            if (IS_DEBUG_ENABLED) {
                log.debug("Incluindo " + JNDI_COMP_ENV + " no nome JNDI [" + jndiName + "]");
            }
            
            jndiName = JNDI_COMP_ENV + jndiName;
            
            if (IS_DEBUG_ENABLED) {
                log.debug("JNDI que serah considerado no lookup: [" + jndiName + "]");
            }
        }
        
        return jndiName;
    }
    
    public String toString() {
    	
		// Lists each context's environment in braces; an environment that cannot be read shows
		// ERRO instead of failing, since lookupMultiple calls this while logging an error.
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" - ctxs: [");
		if (ctxs != null) {
			for (int i = 0; i < ctxs.length; i++) {
				sb.append("{");
				try {
					sb.append(ctxs[i].getEnvironment());
				} catch (NamingException e) {
					// Nao deveria acontecer; registra e segue
					logger.warn("ToString não será correto", e);
					sb.append("ERRO");
				}
				sb.append("}");
			}
		}
		
		return sb.toString();
    }

}
