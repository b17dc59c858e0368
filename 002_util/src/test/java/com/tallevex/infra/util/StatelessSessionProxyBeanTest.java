/*
 * Checks that a proxy bean given only a business interface reaches the bean through a JNDI home
 * whose name it derives from that interface.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

public class StatelessSessionProxyBeanTest {

	@Test
	public void proxyChamaOBeanPeloHomeDoNomeInferidoDaInterfaceDeNegocio() throws Exception {
		// The proxy is given no JNDI name, so this binding is found only if the proxy builds the
		// name from Conta: the package path, then the simple name with Home appended.
		ConteinerJndi.ativo().bind("java:comp/env/ejb/com/tallevex/infra/util/ContaHome",
				ConteinerJndi.home(Conta.Home.class, Conta.Bean.class));

		MutablePropertyValues propriedades = new MutablePropertyValues();
		propriedades.addPropertyValue("businessInterface", Conta.class);
		GenericApplicationContext contexto = new GenericApplicationContext();
		contexto.registerBeanDefinition("conta", new RootBeanDefinition(StatelessSessionProxyBean.class, propriedades));
		contexto.refresh();

		Conta conta = (Conta) contexto.getBean("conta");
		assertEquals("saldo da agencia 0003 (criado)", conta.saldo("0003"));
		contexto.close();
	}
}
