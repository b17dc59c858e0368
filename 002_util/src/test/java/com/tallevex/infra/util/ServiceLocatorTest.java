/*
 * Tests ServiceLocator and ServiceLocatorLegacy outside WebSphere against ConteinerJndi, an
 * in-process JNDI container activated once for the class. Each test binds data sources, plain
 * values or EJB homes and resolves them by short names. The tests cover the java:comp/env prefix,
 * the internal lookup cache, the short name winning over the self-contained mapping, the
 * rebuilding of contexts after the name server restarts, remote homes, and error types. The
 * container and the global locator are shared across tests, so each test binds its own names. One
 * test swaps the static lookupConfig field through reflection and restores it in finally.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * ServiceLocator fora do WebSphere, com a configuracao de src/test/resources: properties/servicelocator
 * (nomes sob java:comp/env/), properties/lookup (cache interno) e config/ejb-autocontido.properties.
 */
public class ServiceLocatorTest {

	/**
	 * Shared by every test; two tests call reiniciar on it, which restarts its name server.
	 */
	private static ConteinerJndi conteiner;

	@BeforeClass
	public static void publicar() throws Exception {
		conteiner = ConteinerJndi.ativo();
	}

	@Test
	public void localizaDataSourceEObjetoPublicadosPeloConteiner() throws Exception {
		DataSource ds = ConteinerJndi.dataSource("infra");
		// Bound under java:comp/env/jdbc/, while getDataSource is given only "v5/infra", so the
		// locator must add both parts.
		conteiner.bind("java:comp/env/jdbc/v5/infra", ds);
		conteiner.bind("java:comp/env/url/portal", "http://localhost/portal");

		ServiceLocator locator = ServiceLocator.getGlobalInstance();
		// Here getInstance returns the same object as getGlobalInstance.
		assertSame(locator, ServiceLocator.getInstance());
		assertSame(ds, locator.getDataSource("v5/infra"));
		assertEquals("http://localhost/portal", locator.lookup("url/portal"));
	}

	@Test
	public void configuracaoDeServicelocatorValeSobreLookupECacheDeLookupEhLido() throws Exception {
		DataSource ds = ConteinerJndi.dataSource("cfg");
		conteiner.bind("java:comp/env/jdbc/cfg", ds);
		ServiceLocator locator = ServiceLocator.getGlobalInstance();
		assertSame(ds, locator.lookup("jdbc/cfg"));

		// LOOKUP_CACHE=true: o objeto ja localizado continua vindo do cache interno
		conteiner.bind("java:comp/env/jdbc/cfg", ConteinerJndi.dataSource("outro"));
		// The new binding is ignored: the first data source still comes back, from the locator's
		// cache.
		assertSame(ds, locator.lookup("jdbc/cfg"));
	}

	@Test
	public void ejbPeloNomeCurtoAntesDoMapeamentoAutocontido() throws Exception {
		Object homeLocal = ConteinerJndi.home(Conta.Home.class, Conta.Bean.class);
		Object homeAutocontido = ConteinerJndi.home(Conta.Home.class, Conta.Bean.class);
		// The same home interface is bound under the short root name "Saldo" and under the
		// self-contained mapping; the first lookup must pick the short name.
		conteiner.bind("Saldo", homeLocal);
		conteiner.bind("java:comp/env/ejb/autocontido/SaldoHome", homeAutocontido);

		ServiceLocator locator = ServiceLocator.getGlobalInstance();
		assertSame(homeLocal, locator.lookup("ejb/saldo/SaldoHome", Conta.Home.class));

		// Once the short name is unbound, the same lookup must fall back to the mapped name.
		new InitialContext().unbind("Saldo");
		assertSame(homeAutocontido, locator.lookup("ejb/saldo/SaldoHome", Conta.Home.class));
	}

	@Test
	public void novaTentativaRecriaOsContextosDepoisDeReiniciarOServidorDeNomes() throws Exception {
		ServiceLocator locator = ServiceLocator.getGlobalInstance();
		// The locator was obtained before the restart, so its contexts point at the old server; it
		// must still find a name bound afterward.
		conteiner.reiniciar();
		DataSource ds = ConteinerJndi.dataSource("reinicio");
		conteiner.bind("java:comp/env/jdbc/reinicio", ds);

		assertSame(ds, locator.getDataSource("reinicio"));
	}

	@Test
	public void homeRemotoVemNaInterfaceHomePedida() throws Exception {
		// Referencia wraps the home, so getHome must turn the bound object into one usable as
		// Conta.Home.
		conteiner.bind("java:comp/env/ejb/remoto/ContaHome",
				new ConteinerJndi.Referencia(ConteinerJndi.home(Conta.Home.class, Conta.Bean.class)));

		Conta.Home home = (Conta.Home) ServiceLocator.getGlobalInstance().getHome("remoto/ContaHome", Conta.Home.class);
		assertEquals("saldo da agencia 0004 (criado)", home.create().saldo("0004"));
		// The legacy locator must handle the same binding in the same way.
		home = (Conta.Home) ServiceLocatorLegacy.getGlobalInstance().getHome("remoto/ContaHome", Conta.Home.class);
		assertEquals("saldo da agencia 0005 (criado)", home.create().saldo("0005"));
	}

	/** Home de um servidor que caiu: a referencia CORBA ja nao tem ORB, toda chamada falha. */
	static class HomeParado extends ObjectImpl implements EJBHome {
		public String[] _ids() {
			return new String[] { "RMI:javax.ejb.EJBHome:0000000000000000" };
		}
		public EJBMetaData getEJBMetaData() {
			return null;
		}
		public HomeHandle getHomeHandle() {
			return null;
		}
		public void remove(Handle handle) {
		}
		public void remove(Object primaryKey) {
		}
	}

	/** Troca a configuracao de lookup (properties/servicelocator e lookup) da classe; devolve a anterior. */
	private static Object configurar(Class locator, Object config) throws Exception {
		// The private static field holding each class's lookup configuration; setAccessible lets
		// the test read and replace it.
		Field campo = locator.getDeclaredField("lookupConfig");
		campo.setAccessible(true);
		Object anterior = campo.get(null);
		campo.set(null, config);
		return anterior;
	}

	@Test
	public void homeQueFalhaNoTesteDoCacheEmTodasAsTentativasTerminaEmNamingException() throws Exception {
		conteiner.bind("java:comp/env/ejb/parado/ContaHome", new HomeParado());
		// Configuration built in code: comp/env prefix, caching, and testing a cached object
		// before use are all on.
		Properties degustacao = new Properties();
		degustacao.setProperty(ServiceLocator.JNDI_INCLUDE_COMP_ENV, "true");
		degustacao.setProperty(ServiceLocator.CACHE, "true");
		degustacao.setProperty(ServiceLocator.TASTE_OBJECT_IN_CACHE, "true");
		Object original = configurar(ServiceLocator.class, new ConfigProperties(degustacao));
		Object originalLegado = configurar(ServiceLocatorLegacy.class, new ConfigProperties(degustacao));
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// outro class loader da aplicacao: um ServiceLocator novo, com a configuracao acima; o
		// legado a le ao recriar os contextos depois do reinicio
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], cl));
		// Restarting makes the locators build new contexts, which read the configuration set
		// above.
		conteiner.reiniciar();
		try {
			try {
				ServiceLocator.getGlobalInstance().lookup("ejb/parado/ContaHome", EJBHome.class);
				fail();
			} catch (NamingException e) {
				// Every attempt fails when the cached home is tested, and the locator is expected
				// to end with a NamingException whose root cause is BAD_OPERATION.
				assertTrue(e.getRootCause() instanceof BAD_OPERATION);
			}
			try {
				ServiceLocatorLegacy.getGlobalInstance().lookup("ejb/parado/ContaHome", EJBHome.class);
				fail();
			} catch (NamingException e) {
				assertTrue(e.getRootCause() instanceof BAD_OPERATION);
			}
		} finally {
			// Restores the loader and both configurations, so later tests use the normal setup.
			Thread.currentThread().setContextClassLoader(cl);
			configurar(ServiceLocator.class, original);
			configurar(ServiceLocatorLegacy.class, originalLegado);
		}
	}

	@Test
	public void nomeDesconhecidoTerminaEmNamingException() throws Exception {
		try {
			ServiceLocator.getGlobalInstance().lookup("jdbc/naoPublicado");
			fail();
		} catch (NameNotFoundException e) {
			// The NameNotFoundException message must name the full path, prefix included.
			assertTrue(e.getMessage().indexOf("java:comp/env/jdbc/naoPublicado") > 0);
		}
		try {
			ServiceLocator.getGlobalInstance().getDataSource("naoPublicado");
			fail();
		} catch (ServiceLocatorException e) {
			// getDataSource reports the same miss as ServiceLocatorException, whose message
			// contains the jdbc/ name.
			assertTrue(e.getMessage().indexOf("jdbc/naoPublicado") > 0);
		}
	}
}
