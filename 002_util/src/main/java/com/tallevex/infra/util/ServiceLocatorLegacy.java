package com.tallevex.infra.util;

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

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA_2_3.portable.InputStream;

/**
 * Classe singleton que faz os lookups dos objetos. Os objetos pesquisados são armazenados em um cache para não efetuar o lookup de um mesmo objeto
 * mais de uma vez. Permite que caches internos da aplicação sejam limpos após o insucesso de uma pesquisa.
 */
final class ServiceLocatorLegacy {

	/** Nome qualificado da propriedade para definição do factory inicial. */
	public static final String FACTORY_INITIAL = "LOOKUP_FACTORY_INITIAL";

	/** Nome qualificado da propriedade para definição dos pacotes de URL do factory. */
	public static final String FACTORY_URL_PKGS = "LOOKUP_FACTORY_URL_PKGS";

	/** Nome qualificado da propriedade para definição do provider URL. */
	public static final String PROVIDER_URL = "LOOKUP_PROVIDER_URL";

	/** Nome qualificado da propriedade para definição do uso da cache interna. */
	public static final String CACHE = "LOOKUP_CACHE";

	/** URL de contextos para efetuar a pesquisa. */
	public static final String CONTEXT_URL = "LOOKUP_CONTEXT_URL";

	/** Nome qualificado da propriedade para definição do uso do cache JNDI do WAS. */
	public static final String JNDI_CACHE_OBJECT_PROPERTY = "LOOKUP_JNDI_CACHE_OBJECT";

	/**
	 * When the JNDI cache or the internal cache is on, EJB homes are probed with a remote "create"
	 * call after narrowing; a failed probe clears the caches and retries.
	 */
	public static final String TASTE_OBJECT_IN_CACHE = "LOOKUP_TASTE_OBJECT_IN_CACHE";

	/** Nome qualificado da propriedade para definição do tempo de vida do cache JNDI no WAS. */
	public static final String JNDI_CACHE_MAX_LIFE_PROPERTY = "LOOKUP_JNDI_CACHE_MAX_LIFE";

	/**
	 * Read only when the internal cache is off and the server JNDI cache is off; the caches are
	 * then cleared before every lookup.
	 */
	public static final String CLEAR_ALL_CACHES_BEFORE_LOOKUP_PROPERTY = "LOOKUP_CLEAR_ALL_CACHES_BEFORE_LOOKUP";

	/** Nome qualificado da propriedade para retirar o java:comp/env do nome da pesquisa */
	public static final String JNDI_NO_COMP_ENV = "LOOKUP_JNDI_NO_COMP_ENV";

	/** Nome qualificado da propriedade para incluir o java:comp/env no nome da pesquisa */
	public static final String JNDI_INCLUDE_COMP_ENV = "LOOKUP_JNDI_INCLUDE_COMP_ENV";

	/** Propriedade para manutenção do valor do cache JNDI do WAS. */
	private static final String JNDI_CACHE_OBJECT = "com.ibm.websphere.naming.jndicache.cacheobject";

	/** Valor para limpar o cache JNDI do WAS, mantendo a manutenção do mesmo. */
	private static final String JNDI_CACHE_OBJECT_CLEARED = "cleared";

	/** Valor para não efetuar a manutenção do cache JNDI do WAS. */
	private static final String JNDI_CACHE_OBJECT_NONE = "none";

	/** Valor default do uso do cache JNDI no WAS. */
	private static final String JNDI_CACHE_OBJECT_DEFAULT = "populated";

	/** Pripriedade para o tempo de vida do cache JNDI do WAS. */
	private static final String JNDI_CACHE_MAX_LIFE = "com.ibm.websphere.naming.jndicache.maxcachelife";

	/** Valor default do tempo de vida do cache JNDI no WAS. */
	private static final int JNDI_CACHE_MAX_LIFE_DEFAULT = 0;

	/** Prefixo do ambiente de componente no nome JNDI. */
	static final String JNDI_COMP_ENV = "java:comp/env/";

	/** Identificação do contexto default. */
	private static final String DEFAULT_CONTEXT = "default (localhost)";

	/** Mensagem de complemento quando nenhum contexto foi encontrado */
	private static final String CONTEXT_NOTFOUND_MESSAGE = "Não existe um contexto disponível para pesquisa JNDI.";

	/** Quantidade máxima de tentativas de lookup. */
	private static final int QTDE_MAXIMA_TENTATIVAS_LOOKUP = 3;

	/** Caminho do properties onde estão as configurações as serem utilizadas na pesquisa dos parâmetros. */
	private static final String SERVICELOCATOR_PROPERTIES_FILE = "properties/lookup";

	/** Caminho do properties onde estão as configurações as serem utilizadas na pesquisa dos parâmetros. */
	private static final String SERVICELOCATOR_PROPERTIES_FILE_V3_8 = "properties/servicelocator";

	/** Objeto responsável pela obtenção dos dados nos arquivos de configuração. */
	private static ConfigProperties lookupConfig = new ConfigProperties(new String[] { SERVICELOCATOR_PROPERTIES_FILE_V3_8,
			SERVICELOCATOR_PROPERTIES_FILE });

	/** Objeto singleton dessa classe. */
	private static ServiceLocatorLegacy globalInstance = new ServiceLocatorLegacy();

	/** Cache de objetos pesquisados. */
	private Map cache = Collections.synchronizedMap(new HashMap());

	/** Contextos onde as pesquisas serão executadas. */
	private Context[] ctxs = null; // Efetua a pesquisa dos objetos como se fosse: remoto/local

	/** Permite a definição por parte do usuário do uso da cache interna do Service Locator. */
	private boolean cacheEnabled = false;

	/**
	 * Set only by initializeContexts, so it stays false until the first lookup that reaches the
	 * contexts.
	 */
	private boolean clearAllCachesBeforeLookupEnabled = false;

	/**
	 * Read from configuration only when one of the two caches is enabled; otherwise it stays
	 * false.
	 */
	private boolean tasteObjectInCache = false;

	/** Log de execução. */
	private static LogManager log = LogManager.getLog(ServiceLocatorLegacy.class);

	/**
	 * Captured once at class load, so changing the log level at runtime does not switch debug
	 * logging on or off here.
	 */
	private static final boolean IS_DEBUG_ENABLED = log.isDebugEnabled();

	private static final boolean IS_INFO_ENABLED = log.isInfoEnabled();

	/**
	 * Método para obter, de forma limpa, a instância desse objeto.
	 * 
	 * @return instância.
	 */
	static ServiceLocatorLegacy getGlobalInstance() {
		return globalInstance;
	}

	/**
	 * Lê as configurações dos arquivos de propriedades do Service Locator para complementar os requisitos mínimos de um InitialContext, evitando a
	 * necessidade de ter um arquivo jndi.properties na aplicação. O contexto default é inicializado com as propriedades já existentes.
	 * 
	 */
	private void initializeContexts() throws NamingException {
		// Contexts are built lazily once; clearCache sets ctxs back to null so the next lookup
		// rebuilds them and rereads the cache flags.
		if (ctxs != null) {
			return;
		}

		boolean serverJndiCacheObjectIsEnabled = lookupConfig.readBoolean(JNDI_CACHE_OBJECT_PROPERTY);
		int serverJndiMaxCacheLife = JNDI_CACHE_MAX_LIFE_DEFAULT;

		clearAllCachesBeforeLookupEnabled = false;

		// The server JNDI cache and the internal cache are exclusive: enabling the former forces
		// the internal cache off.
		if (serverJndiCacheObjectIsEnabled) {
			cacheEnabled = false;

			serverJndiMaxCacheLife = lookupConfig.readInt(JNDI_CACHE_MAX_LIFE_PROPERTY);

			if (IS_INFO_ENABLED) {
				log.info("Cache Jndi = " + serverJndiCacheObjectIsEnabled);

				log.info("Tempo vida cache = " + serverJndiMaxCacheLife);
			}
		} else {

			cacheEnabled = lookupConfig.readBoolean(CACHE);

			if (IS_INFO_ENABLED) {
				log.info("Cache Interno Service Locator = " + cacheEnabled);
			}

			if (!cacheEnabled) {
				clearAllCachesBeforeLookupEnabled = lookupConfig.readBoolean(CLEAR_ALL_CACHES_BEFORE_LOOKUP_PROPERTY);
			}
		}

		if (IS_INFO_ENABLED) {
			log.info("Apaga Cache Antes de Lookup = " + clearAllCachesBeforeLookupEnabled);
		}

		if (serverJndiCacheObjectIsEnabled || cacheEnabled) {
			tasteObjectInCache = lookupConfig.readBoolean(TASTE_OBJECT_IN_CACHE);
		}

		String urlSeparator = ";";

		String urlString = lookupConfig.readString(CONTEXT_URL);

		// CONTEXT_URL entries are split on ';'; when it is empty, PROVIDER_URL is used instead and
		// split on ','.
		if (urlString.length() == 0) {
			urlSeparator = ",";
			urlString = lookupConfig.readString(PROVIDER_URL);
		}

		ArrayList al = new ArrayList();

		Context ctx = null;

		if (IS_INFO_ENABLED) {
			log.info("Carregando o contexto incial default");
		}

		// The default context is always tried first, with only the cache properties set, so it
		// picks up any environment or jndi.properties settings.
		ctx = initializeContext(null, null, DEFAULT_CONTEXT, serverJndiCacheObjectIsEnabled, serverJndiMaxCacheLife);

		if (ctx != null) {
			al.add(ctx);
		} else {
			// A failed default context is only logged; lookup can still proceed when at least one
			// URL context was created.
			log.warn("Não foi possível carregar o contexto incial default.");
		}

		if (urlString.length() > 0) {
			StringTokenizer st = new StringTokenizer(urlString, urlSeparator);
			st.countTokens();

			String factoryInitial = lookupConfig.readString(FACTORY_INITIAL);
			String factoryURLPackages = lookupConfig.readString(FACTORY_URL_PKGS);

			while (st.hasMoreElements()) {

				String providerURL = ((String) st.nextElement()).trim();

				if (IS_INFO_ENABLED) {
					log.info("Carregando contexto para URL='" + providerURL + "'");
				}

				ctx = initializeContext(factoryInitial, factoryURLPackages, providerURL, serverJndiCacheObjectIsEnabled, serverJndiMaxCacheLife);

				// Contexts that fail to initialize are skipped, so indexes in ctxs refer to
				// successful contexts only.
				if (ctx != null) {
					al.add(ctx);
				}
			}
		}

		// reverte a lista para que o contexto default seja pesquisado por último
		Collections.reverse(al);

		// With no usable context the lookup fails here instead of indexing an empty array.
		if (al.size() == 0) {
			throw new NamingException(CONTEXT_NOTFOUND_MESSAGE);
		}

		ctxs = new Context[al.size()];
		ctxs = (Context[]) al.toArray(ctxs);

	}

	/**
	 * Efetua a inicialização de um contexto
	 * 
	 * @param factoryInitial
	 *            - factory
	 * @param factoryURLPackages
	 *            - url packages
	 * @param providerURL
	 *            - provider url
	 * @param serverJndiCacheObjectIsEnabled
	 *            - cache habilitado no servidor
	 * @param serverJndiMaxCacheLife
	 *            - tempo de vida do cache
	 * @return javax.naming.Context
	 */
	private Context initializeContext(String factoryInitial, String factoryURLPackages, String providerURL, boolean serverJndiCacheObjectIsEnabled,
			int serverJndiMaxCacheLife) {

		Context ctx = null;
		Properties props = new Properties();

		// With the server cache on, the cache is marked "cleared" on every new context, so each
		// rebuild starts from an empty server-side cache.
		if (serverJndiCacheObjectIsEnabled) {
			props.setProperty(JNDI_CACHE_OBJECT, JNDI_CACHE_OBJECT_CLEARED);
			props.setProperty(JNDI_CACHE_MAX_LIFE, String.valueOf(serverJndiMaxCacheLife));
		} else {
			props.setProperty(JNDI_CACHE_OBJECT, JNDI_CACHE_OBJECT_NONE);
		}

		try {
			if (DEFAULT_CONTEXT.equals(providerURL)) {
				ctx = new InitialContext(props);
			} else {
				if (factoryInitial != null && factoryInitial.length() > 0) {
					props.setProperty(Context.INITIAL_CONTEXT_FACTORY, factoryInitial);
				}

				if (factoryURLPackages != null && factoryURLPackages.length() > 0) {
					props.setProperty(Context.URL_PKG_PREFIXES, factoryURLPackages);
				}

				props.setProperty(Context.PROVIDER_URL, providerURL);

				ctx = new InitialContext(props);
			}

			// InitialContext can be lazy; this call forces contact so an unreachable provider
			// fails here and is dropped.
			ctx.getNameInNamespace(); // Verifica contexto

			if (IS_INFO_ENABLED) {
				log.info("Contexto '" + providerURL + "' inicializado");
			}

		} catch (NamingException e) {

			log.warn("Falha na inicialização do contexto '" + providerURL + "'");

			ctx = null;
		}

		return ctx;
	}

	/**
	 * Efetua o lookup do objeto. Caso a classe esperada seja do tipo EJBHome, efetua o narrow no objeto retornado.
	 * 
	 * @return objeto detentor do interface do pesquisado.
	 */
	Object lookup(String jndiName, Class objClass) throws NamingException {
		Object obj = null;

		// Removal applies only when objClass is non-null; otherwise the INCLUDE rule is checked
		// instead.
		if (lookupConfig.readBoolean(JNDI_NO_COMP_ENV) && objClass != null) {
			// buscar sem o java:comp/env no nome do JNDI
			jndiName = removeCompEnv(jndiName);
		} else if (lookupConfig.readBoolean(JNDI_INCLUDE_COMP_ENV)) {
			// buscar com o java:comp/env no nome do JNDI
			jndiName = includeCompEnv(jndiName);
		}

		// Clearing also drops the contexts, so every lookup then reconnects to all providers.
		if (clearAllCachesBeforeLookupEnabled) {
			clearCache();
		}

		// Up to 3 attempts; each failure clears the contexts and the cache before the next one, so
		// the retry uses fresh connections.
		for (int tentativa = 0; tentativa < QTDE_MAXIMA_TENTATIVAS_LOOKUP; tentativa++) {

			if (IS_DEBUG_ENABLED) {
				log.debug("" + (tentativa + 1) + "a. tentativa de lookup do objeto '" + jndiName + "'");
			}

			try {

				obj = executeLookup(jndiName);

			} catch (NamingException e) {
				if (tentativa < QTDE_MAXIMA_TENTATIVAS_LOOKUP - 1) {
					if (IS_DEBUG_ENABLED) {
						log.debug("Não conseguiu efetuar lookup. Efetuará nova tentativa.");
					}
					clearCache();
					continue;
				} else {
					log.error("Erro no lookup do objeto '" + jndiName + "'", e);
					throw e;
				}
			}

			// objClass must be non-null here; a null class would throw NullPointerException, which
			// the one-argument lookup avoids by passing Void.class.
			if (EJBHome.class.isAssignableFrom(objClass)) {
				try {
					obj = javax.rmi.PortableRemoteObject.narrow(obj, objClass);
				} catch (ClassCastException e) {

					if (tentativa < QTDE_MAXIMA_TENTATIVAS_LOOKUP - 1) {
						if (IS_DEBUG_ENABLED) {
							log.debug("Não conseguiu efetuar casting. Será feita nova tentativa.");
						}

						clearCache();

						log.warn("Falha ao efetuar casting do objeto '" + jndiName + "'");

						continue;
					} else {
						throw e;
					}
				}

				// Testar o objeto retornado da cache para garantir que o objeto não estará com
				// um referencia "stale".
				if (tasteObjectInCache) {
					// The probe only runs for EJB homes. The object must be a CORBA ObjectImpl,
					// otherwise the cast fails and is treated like a stale reference.
					try {
						tasteRemoteObject(obj);
					} catch (Exception e) {
						if (tentativa == QTDE_MAXIMA_TENTATIVAS_LOOKUP - 1) {
							NamingException ne = new NamingException("Falha ao testar o objeto '" + jndiName + "'");
							ne.setRootCause(e);
							throw ne;
						}
						if (IS_DEBUG_ENABLED) {
							log.debug("Falha ao 'degustar' objeto retirado do cache. "
									+ "Será realizada nova tentativa de lookup limpando caches internos");
						}

						clearCache();

						log.warn("Falha ao testar o objeto retirado do cache '" + jndiName + "'");

						continue;
					}
				}
			}

			if (IS_DEBUG_ENABLED) {
				log.debug("Lookup do objeto '" + jndiName + "' realizado com sucesso!");
			}

			return obj;
		}

		// Not reached: the last attempt either returns or throws.
		return obj;
		// Se a pesquisa for efetuada em um ambiente distribuído (ambiente com mais
		// de
		// um servidor para pesquisa de objetos) onde um contexto consegue
		// procurar, por exemplo, ZL e esse outro contexto não, sempre será
		// encontrado o objeto na primeira iteração e na segunda falhará pois o
		// contexto não existe. Nesse caso utilizar cache ou passar a classe.
	}

	/**
	 * Fecha e descarta os contextos inicializados e limpa o cache interno.
	 */
	private synchronized void clearCache() {

		if (IS_DEBUG_ENABLED) {
			log.debug("Limpando o cache interno do Service Locator");
		}
		for (int i = 0; ctxs != null && i < ctxs.length; i++) {
			try {
				ctxs[i].close();
			} catch (NamingException e) {
				// erro no fechamento ignorado: o contexto é descartado de qualquer forma
			}
		}
		// Dropping ctxs along with the cache matters because, without the internal cache, the
		// cache holds context indexes that a rebuild may reorder.
		ctxs = null;
		cache.clear();
	}

	/**
	 * Envia o comando "create" via CORBA para o objeto para verificar se ele é realmente operacional
	 * 
	 */
	private void tasteRemoteObject(Object obj) throws ApplicationException, RemarshalException {

		if (IS_DEBUG_ENABLED) {
			log.debug("'Degustando' objeto retirado do cache.");
		}
		ObjectImpl oi = (ObjectImpl) obj;
		OutputStream out = oi._request("create", true);
		InputStream in = (org.omg.CORBA_2_3.portable.InputStream) oi._invoke(out);
		oi._releaseReply(in);

	}

	/**
	 * Método genérico para obtenção de qualquer objeto diferente de um EJBHome
	 * 
	 * @param nomeJNDI
	 *            nome do objeto a ser pesquisado.
	 * @return objeto pesquisado.
	 * @exception NamingException
	 *                lançado em caso de ocorrência de alguma falha no processo de localização do objeto
	 * @see #lookup(String, Class)
	 */
	Object lookup(String nomeJNDI) throws NamingException {
		// Void is never assignable to EJBHome, so the narrow and probe steps are skipped.
		return lookup(nomeJNDI, Void.class); // não haverá narrow
	}

	/**
	 * Método utilizado para realizar a pesquisa do objeto remoto. No caso de ser a primeira vez que esse objeto está sendo pesquisado, chama o
	 * método que efetuará os lookups nos contextos disponíveis e no caso de ser o mesmo objeto pesquisado anteriormente, o cache retornará o Integer
	 * com o contexto anteriormente utilizado para a pesquisa.
	 * 
	 * @param jndiName
	 *            nome JNDI do objeto a ser pesquisado.
	 * @return objeto pesquisado.
	 * @exception NamingException
	 *                lançado em caso de ocorrência de alguma falha no processo de localização do objeto.
	 */
	synchronized Object executeLookup(String jndiName) throws NamingException {
		// The map holds two kinds of values: the object itself when the internal cache is on, or
		// the Integer index of the context that found it when it is off.
		Object obj = cache.get(jndiName);

		if (obj == null) { // Objeto não foi utilizado antes
			obj = lookupMultiple(jndiName);

			if (cacheEnabled) {
				cache.put(jndiName, obj);

				if (IS_DEBUG_ENABLED) {
					log.debug("Objeto '" + jndiName + "' adicionado ao cache interno " + "do ServiceLocator.");
				}
			}
		} else if (!cacheEnabled) {
			// An index is reused against the current ctxs, which is only safe because clearCache
			// always resets the map and the array together.
			int i = ((Integer) obj).intValue();

			obj = ctxs[i].lookup(jndiName);

			if (IS_INFO_ENABLED) {
				log.info("Objeto '" + jndiName + "' obtido do contexto " + ctxs[i].getNameInNamespace() + ".");
			}
		} else if (cacheEnabled) {
			if (IS_DEBUG_ENABLED) {
				log.debug("Objeto '" + jndiName + "' obtido do cache interno " + "do ServiceLocator.");
			}
		}
		return obj;
	}

	/**
	 * Retorna a instância global.
	 * 
	 * @return instância.
	 * @see #getGlobalInstance()
	 */
	static ServiceLocatorLegacy getInstance() throws ServiceLocatorException {
		return getGlobalInstance();
	}

	/**
	 * Efetua o lookup em todos os contextos até encontrar o objeto ou até o último contexto, que força o lookup e deve gerar a execption.
	 * 
	 * @param jndiName
	 *            nome JNDI do objeto a ser pesquisado.
	 * @return objeto pesquisado.
	 * @exception NamingException
	 *                lançado em caso de ocorrência de alguma falha no processo de localização do objeto.
	 */
	private Object lookupMultiple(String jndiName) throws NamingException {
		// Contexts are in reverse load order: the URL contexts from last to first, then the
		// default context last.
		initializeContexts();

		int size = ctxs.length;

		// Errors from every context except the last are swallowed; the last one is allowed to
		// throw so the caller gets a real NamingException.
		for (int i = 0; i < size - 1; i++) {

			try {
				return lookupSingle(jndiName, i);
			} catch (NamingException e) {
				if (IS_DEBUG_ENABLED) {
					log.debug("Ocorreu um erro ao recuperar objeto do contexto: " + i + " - '" + ctxs[i].getNameInNamespace() + "'");
				}
			}
		}

		return lookupSingle(jndiName, size - 1); // Último contexto - Dispara o erro no lookup
	}

	/**
	 * Retorna um objeto localizado no contexto baseado na chave específica do contexto.
	 * 
	 * @param jndiName
	 *            nome JNDI do objeto a ser pesquisado.
	 * @param i
	 *            índice do contexto dentre os contextos definidos nos arquivos de configuração.
	 * @return objeto pesquisado.
	 * @exception NamingException
	 *                lançado em caso de ocorrência de alguma falha no processo de localização do objeto
	 */
	private Object lookupSingle(String jndiName, int i) throws NamingException {
		if (IS_DEBUG_ENABLED) {
			log.debug("Pesquisando objeto: " + jndiName + " no contexto " + i + ":'" + ctxs[i].getNameInNamespace() + "'");
		}

		Object obj = ctxs[i].lookup(jndiName);

		if (!cacheEnabled) {
			// Remembers which context succeeded so later lookups skip the ones that failed.
			cache.put(jndiName, new Integer(i)); // Armazenando o índice na cache
		}

		return obj;
	}

	/**
	 * Método para obtenção do home de um EJB a partir de seu nome. Verifica se o objeto detentor do interface é do tipo EJBHome. Caso não seja,
	 * retornará uma ClassCastException.
	 * 
	 * @param ejbName
	 *            Nome do EJB a ser pesquisado.
	 * @return objeto home correspondente ao EJB pesquisado.
	 * @exception ServiceLocatorException
	 *                lançada quando ocorre alguma falha durante o processo de pesquisa do objeto, podendo ser a ausência do objeto pesquisado, a
	 *                incopatibilidade de classes entre outras.
	 */
	EJBHome getHome(String ejbName, Class homeClass) throws ServiceLocatorException {
		// For example, an ejbName of "Conta" is looked up as "ejb/Conta" and narrowed to homeClass.
		String jndiName = "ejb/" + ejbName;

		try {
			return (EJBHome) lookup(jndiName, homeClass);
		} catch (NamingException e) {
			log.error("Erro no lookup do EJB '" + jndiName + "'.", e);
			throw new ServiceLocatorException("Erro no lookup do EJB '" + jndiName + "': " + e.getMessage());
		}

	}

	/**
	 * Método para obtenção do objeto dataSource a partir de seu nome.
	 * 
	 * @param dataSourceName
	 *            nome do objeto dataSource a ser pesquisado.
	 * @return objeto dataSource correspondente ao nome pesquisado.
	 * @exception ServiceLocatorException
	 *                lançada quando ocorre alguma falha na pesquisa do objeto. Essa exception encapsula uma NamingException.
	 */
	DataSource getDataSource(String dataSourceName) throws ServiceLocatorException {
		String jndiName = "jdbc/" + dataSourceName;

		try {
			return (DataSource) lookup(jndiName, DataSource.class);
		} catch (NamingException e) {
			log.error("Erro no lookup do DataSource '" + jndiName + "'.", e);
			throw new ServiceLocatorException("Erro no lookup do DataSource '" + jndiName + "': " + e.getMessage());
		}
	}

	/**
	 * Metodo que retira o java:comp/env/ do nome JNDI, caso o mesmo exista.
	 * 
	 * @param jndiName
	 *            - JNDI name
	 * @return String como: jdbc/atendimentoSegurosDS
	 */
	private String removeCompEnv(String jndiName) {

		if (jndiName.startsWith(JNDI_COMP_ENV)) {
			if (IS_DEBUG_ENABLED) {
				log.debug("Removendo "+ JNDI_COMP_ENV +" do JNDI [" + jndiName + "]");
			}

			jndiName = jndiName.substring(JNDI_COMP_ENV.length());

			if (IS_DEBUG_ENABLED) {
				log.debug("JNDI que serah considerado no lookup: [" + jndiName + "]");
			}
		}

		return jndiName;
	}

	/**
	 * Metodo que inclui o java:comp/env/ no nome JNDI, caso o mesmo não exista.
	 * 
	 * @param jndiName
	 *            - JNDI name
	 * @return String como: java:comp/env/jdbc/atendimentoSegurosDS
	 */
	private String includeCompEnv(String jndiName) {

		if (!jndiName.startsWith(JNDI_COMP_ENV)) {
			if (IS_DEBUG_ENABLED) {
				log.debug("Incluindo " + JNDI_COMP_ENV +" no nome JNDI [" + jndiName + "]");
			}

			jndiName = JNDI_COMP_ENV + jndiName;

			if (IS_DEBUG_ENABLED) {
				log.debug("JNDI que serah considerado no lookup: [" + jndiName + "]");
			}

		}

		return jndiName;
	}

}
