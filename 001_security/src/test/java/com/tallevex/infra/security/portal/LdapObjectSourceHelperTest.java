/*
 * Runs the LdapObjectSourceHelper command-line program against the in-memory directory. It checks
 * that the printed bean XML, loaded into a Spring context, yields a
 * LocalInvocationDefinitionSource whose map equals the one LdapInvocationDefinitionSource reads
 * from LDAP, in both content and key order. It also checks the error for missing arguments and the
 * error for a URL without a role.
 */
package com.tallevex.infra.security.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ByteArrayResource;

import com.tallevex.infra.security.AmbienteTeste;
import com.tallevex.infra.security.ldap.LdapInvocationDefinitionSource;
import com.tallevex.infra.security.ldap.LocalInvocationDefinitionSource;

/**
 * O programa de linha de comando contra o LDAP stand-in: o bean impresso, colado num contexto
 * Spring, da as mesmas regras URL/papeis que o LDAP da no modo portal.
 */
public class LdapObjectSourceHelperTest {

    @BeforeClass
    public static void ldap() throws Exception {
        AmbienteTeste.iniciarLdap();
    }

    /**
     * Swaps System.out for a buffer and restores it in finally, so a throwing main still leaves
     * the console in place.
     */
    private static String executar(String[] args) {
        PrintStream original = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(saida, true));
        try {
            LdapObjectSourceHelper.main(args);
        } finally {
            System.setOut(original);
        }
        String texto = saida.toString();
        // Keeps the text from <bean to the end of </bean>; the 7 is the length of that closing
        // tag.
        return texto.substring(texto.indexOf("<bean"), texto.indexOf("</bean>") + 7);
    }

    @Test
    public void beanImpressoConfiguraAsMesmasRegrasDoLdap() throws Exception {
        String bean = executar(new String[] {"EXE", "/exemplo"});
        // Entries are printed sorted by URL, one role each, in exactly this layout and
        // indentation.
        assertTrue(bean, bean.contains("<entry key=\"/admin/**\" value=\"EXEADMIN\"/>\n"
            + "            <entry key=\"/extrato.do\" value=\"SEGCLIENTE\"/>\n"
            + "            <entry key=\"/painel.do\" value=\"EXEUSUARIO\"/>"));

        // A beans root declaring the beans and util namespaces is wrapped around the printed bean
        // so that the XML reader accepts it.
        String xml = "<beans xmlns=\"http://www.springframework.org/schema/beans\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:util=\"http://www.springframework.org/schema/util\""
            + " xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
            + " http://www.springframework.org/schema/beans/spring-beans-2.5.xsd"
            + " http://www.springframework.org/schema/util"
            + " http://www.springframework.org/schema/util/spring-util-2.5.xsd\">"
            + bean + "</beans>";
        GenericApplicationContext ctx = new GenericApplicationContext();
        new XmlBeanDefinitionReader(ctx).loadBeanDefinitions(new ByteArrayResource(xml.getBytes("UTF-8")));
        // refresh creates the singleton beans, so getBean returns a ready instance.
        ctx.refresh();
        LocalInvocationDefinitionSource local =
            (LocalInvocationDefinitionSource) ctx.getBean("mockObjectDefinitionSource");

        LdapInvocationDefinitionSource ldap = new LdapInvocationDefinitionSource("EXE", "/exemplo");
        // Until this call runs, getUrlToAuthoritiesMap returns null.
        ldap.afterPropertiesSet();

        assertEquals(ldap.getUrlToAuthoritiesMap(), local.getUrlToAuthoritiesMap());
        // Map equality ignores order, so key order is compared separately; that order decides
        // which pattern matches first.
        assertEquals(new ArrayList(ldap.getUrlToAuthoritiesMap().keySet()),
            new ArrayList(local.getUrlToAuthoritiesMap().keySet()));
        ctx.close();
    }

    @Test
    public void paraSemSiglaEContextRootOuComUrlSemPapel() {
        try {
            // A single argument is rejected with IllegalArgumentException.
            LdapObjectSourceHelper.main(new String[] {"EXE"});
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Sigla e contextRoot do sistema devem ser passados", e.getMessage());
        }
        try {
            // The /semPapel context root has a URL with no role, and the message ends with that
            // URL.
            executar(new String[] {"SPR", "/semPapel"});
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("/relatorio.do"));
        }
    }
}
