package com.tallevex.infra.security;

import java.net.Socket;

import javax.servlet.Filter;
import javax.sql.DataSource;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletRequest;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Hosts dos testes: o LDAP em memoria com stubs/ldap/diretorio.ldif na porta de
 * properties/config.properties, e o banco de sessoes (stubs/sessao.sql, subido por
 * stubs/sessao-start.sh) apontado pela propriedade sessao.url.
 */
public class AmbienteTeste {

    private static InMemoryDirectoryServer ldap;

    /**
     * Sobe o LDAP uma vez por JVM; se a porta ja estiver ocupada, usa o stand-in que esta no ar.
     */
    public static synchronized void iniciarLdap() throws Exception {
        // Later calls return at once, even when this JVM found the port taken and never started
        // listening.
        if (ldap != null) {
            return;
        }
        InMemoryDirectoryServerConfig config =
            new InMemoryDirectoryServerConfig("o=exampleorg,c=br", "o=portoseguro,dc=com,c=br");
        config.addAdditionalBindCredentials("cn=root", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 10389));
        // No schema is set, so LDIF entries are imported without schema checks.
        config.setSchema(null);
        ldap = new InMemoryDirectoryServer(config);
        // The path is relative to the working directory, which must be the module directory.
        ldap.importFromLDIF(true, "../stubs/ldap/diretorio.ldif");
        try {
            // A successful connect means some server already listens on 10389, and the in-memory
            // copy then stays unstarted.
            new Socket("localhost", 10389).close();
        } catch (Exception portaLivre) {
            ldap.startListening();
        }
    }

    public static DataSource dataSource() {
        return new DriverManagerDataSource("org.postgresql.Driver",
            System.getProperty("sessao.url", "jdbc:postgresql://localhost:5432/portal"), "portal", "portal");
    }

    /**
     * O SecurityFilter como a aplicacao de exemplo (example/) o declara, no modo desta JVM.
     */
    public static Filter securityFilter() {
        // Loads a new application context on every call.
        return (Filter) new FileSystemXmlApplicationContext(
            "../example/src/main/webapp/WEB-INF/applicationContext.xml").getBean("securityFilter");
    }

    /** GET de uma pagina do exemplo (contexto /exemplo). */
    public static MockHttpServletRequest pedido(String caminho) {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/exemplo" + caminho);
        // Context path and servlet path are set separately so the filter sees "/painel.do", not
        // "/exemplo/painel.do".
        req.setContextPath("/exemplo");
        req.setServletPath(caminho);
        return req;
    }
}
