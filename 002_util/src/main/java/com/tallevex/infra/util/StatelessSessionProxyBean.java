/*
 * Spring factory bean that builds a proxy for a remote stateless session EJB, with every home
 * lookup sent through the global ServiceLocator instead of Spring's own JNDI lookup.
 * afterPropertiesSet fills in a JNDI name inferred from the business interface and a default home
 * interface, then hands over to Spring's initialization. svcLocator is only set there, so lookup
 * must not run before it.
 */
package com.tallevex.infra.util;

import javax.ejb.EJBHome;
import javax.naming.NamingException;

import org.springframework.ejb.access.SimpleRemoteStatelessSessionProxyFactoryBean;

public class StatelessSessionProxyBean extends SimpleRemoteStatelessSessionProxyFactoryBean {
	
	private static final LogManager logger = LogManager.getLog(StatelessSessionProxyBean.class);	
	
	private ServiceLocator svcLocator;
	
	private Class homeInterface;
	
	public StatelessSessionProxyBean() {
		super();
		
		// The home is cached, looked up lazily on first use, refreshed after a connect failure,
		// and looked up without a java:comp/env prefix.
		super.setCacheHome(true);
		super.setLookupHomeOnStartup(false);
		super.setRefreshHomeOnConnectFailure(true);
		super.setResourceRef(false);
	}

	@Override
	protected Object lookup(String name, Class expectedType) throws NamingException {
		return svcLocator.lookup(name, expectedType);
	}
	
	/**
	 * Opcionalmente podemos inferir o JndiName do EJB do interface de negócios.
	 * O JNDI do objeto EJB é o seguinte: ejb/[pacote do interface, com '/']/{nome do interface de negócios}Home
	 */
	public void afterPropertiesSet() throws NamingException {
		this.svcLocator = ServiceLocator.getGlobalInstance();
		
		Class bi = getBusinessInterface();
		
		if (getJndiName() == null) {
			String biName = bi.getName();
			
			// For example, business interface com.x.Conta gives the JNDI name ejb/com/x/ContaHome.
			String ejbHomeName = org.apache.commons.lang.StringUtils.replaceChars(biName, '.', '/');
			
			ejbHomeName = "ejb/" + ejbHomeName + "Home";
			
			setJndiName(ejbHomeName);
			
			logger.info("EJB name inferido do interface de negócio: " + ejbHomeName);
		}
		
		if (homeInterface == null) {
			setHomeInterface(EJBHome.class);
		}
		
		// Called last so that Spring's setup sees the inferred JNDI name and the home interface.
		super.afterPropertiesSet();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.springframework.ejb.access.AbstractSlsbInvokerInterceptor#setHomeInterface(java.lang.Class)
	 */
	public void setHomeInterface(Class homeInterface) {
		this.homeInterface = homeInterface;

		setExpectedType(EJBHome.class);
	    
		super.setHomeInterface(homeInterface);
	}
}
