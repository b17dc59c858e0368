/*
 * Tests LookupMaker and AbstractServiceDelegate against the in-process JNDI container
 * ConteinerJndi, which the class publishes into once. Two homes of a sample account EJB are bound
 * under java:comp/env, and each test resolves one by its short name. The "(criado)" marker in the
 * expected result shows that the caller gets the object created through the home, not the home
 * itself.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.ejb.EJBObject;
import javax.naming.NamingException;

import org.junit.BeforeClass;
import org.junit.Test;

public class LookupMakerTest {

	/** Delegate de uma aplicacao: chama o EJB de conta sem um Service. */
	static class ContaDelegate extends AbstractServiceDelegate {
		/**
		 * getBean takes the name without the java:comp/env prefix, plus the home interface; the
		 * result is cast to the remote interface.
		 */
		String saldo(String agencia) throws Exception {
			return ((Conta.Remota) getBean("ejb/delegate/ContaHome", Conta.Home.class)).saldo(agencia);
		}
	}

	@BeforeClass
	public static void publicar() throws Exception {
		ConteinerJndi conteiner = ConteinerJndi.ativo();
		// Two names for the same bean, so the maker tests and the delegate test each use their own
		// binding.
		conteiner.bind("java:comp/env/ejb/maker/ContaHome", ConteinerJndi.home(Conta.Home.class, Conta.Bean.class));
		conteiner.bind("java:comp/env/ejb/delegate/ContaHome", ConteinerJndi.home(Conta.Home.class, Conta.Bean.class));
	}

	@Test
	public void devolveOObjetoEjbCriadoPeloHome() throws Exception {
		// The name is relative; the binding it must reach is under java:comp/env.
		EJBObject ejb = LookupMaker.getInstance().lookup(Conta.Home.class, "ejb/maker/ContaHome");

		assertEquals("saldo da agencia 0001 (criado)", ((Conta.Remota) ejb).saldo("0001"));
	}

	@Test
	public void nomeNaoPublicadoTerminaEmLookupMakerException() {
		try {
			LookupMaker.getInstance().lookup(Conta.Home.class, "ejb/maker/InexistenteHome");
			fail();
		} catch (LookupMakerException e) {
			// A name that was never bound becomes LookupMakerException with the single user
			// message key lookupmaker.erro, and the NamingException is kept as its cause.
			assertEquals(Arrays.asList(new String[] { "lookupmaker.erro" }), e.getUserMessageError().getMessages());
			assertTrue(e.getCause() instanceof NamingException);
		}
	}

	@Test
	public void delegateObtemOBeanPeloLookupMaker() throws Exception {
		assertEquals("saldo da agencia 0002 (criado)", new ContaDelegate().saldo("0002"));
	}
}
