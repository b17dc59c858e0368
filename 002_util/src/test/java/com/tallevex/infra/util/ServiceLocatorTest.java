package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ServiceLocator fora do WebSphere, com a configuracao de src/test/resources: properties/servicelocator
 * (nomes sob java:comp/env/), properties/lookup (cache interno) e config/ejb-autocontido.properties.
 */
public class ServiceLocatorTest {

	private static ConteinerJndi conteiner;

	@BeforeClass
	public static void publicar() throws Exception {
		conteiner = ConteinerJndi.ativo();
	}

	@Test
	public void localizaDataSourceEObjetoPublicadosPeloConteiner() throws Exception {
		DataSource ds = ConteinerJndi.dataSource("infra");
		conteiner.bind("java:comp/env/jdbc/v5/infra", ds);
		conteiner.bind("java:comp/env/url/portal", "http://localhost/portal");

		ServiceLocator locator = ServiceLocator.getGlobalInstance();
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
		assertSame(ds, locator.lookup("jdbc/cfg"));
	}

	@Test
	public void ejbPeloNomeCurtoAntesDoMapeamentoAutocontido() throws Exception {
		Object homeLocal = ConteinerJndi.home(Conta.Home.class, Conta.Bean.class);
		Object homeAutocontido = ConteinerJndi.home(Conta.Home.class, Conta.Bean.class);
		conteiner.bind("Saldo", homeLocal);
		conteiner.bind("java:comp/env/ejb/autocontido/SaldoHome", homeAutocontido);

		ServiceLocator locator = ServiceLocator.getGlobalInstance();
		assertSame(homeLocal, locator.lookup("ejb/saldo/SaldoHome", Conta.Home.class));

		new InitialContext().unbind("Saldo");
		assertSame(homeAutocontido, locator.lookup("ejb/saldo/SaldoHome", Conta.Home.class));
	}

	@Test
	public void novaTentativaRecriaOsContextosDepoisDeReiniciarOServidorDeNomes() throws Exception {
		ServiceLocator locator = ServiceLocator.getGlobalInstance();
		conteiner.reiniciar();
		DataSource ds = ConteinerJndi.dataSource("reinicio");
		conteiner.bind("java:comp/env/jdbc/reinicio", ds);

		assertSame(ds, locator.getDataSource("reinicio"));
	}

	@Test
	public void nomeDesconhecidoTerminaEmNamingException() throws Exception {
		try {
			ServiceLocator.getGlobalInstance().lookup("jdbc/naoPublicado");
			fail();
		} catch (NameNotFoundException e) {
			assertTrue(e.getMessage().indexOf("java:comp/env/jdbc/naoPublicado") > 0);
		}
		try {
			ServiceLocator.getGlobalInstance().getDataSource("naoPublicado");
			fail();
		} catch (ServiceLocatorException e) {
			assertTrue(e.getMessage().indexOf("jdbc/naoPublicado") > 0);
		}
	}
}
