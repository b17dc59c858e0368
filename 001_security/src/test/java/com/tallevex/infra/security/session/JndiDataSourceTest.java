package com.tallevex.infra.security.session;

import static org.junit.Assert.assertSame;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Sem DataSource configurada, RDBMSessionManager e JdbcActor pegam a jdbc/v5/infra que o servidor
 * publica no JNDI (aqui a arvore em memoria do spring-test), pelo ServiceLocator.
 */
public class JndiDataSourceTest {

    @Test
    public void semDataSourceConfiguradaUsamAJdbcV5InfraDoJndi() throws Exception {
        // Reuses a builder already active in this JVM instead of activating a second one.
        SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.getCurrentContextBuilder();
        if (jndi == null) {
            jndi = new SimpleNamingContextBuilder();
            jndi.activate();
        }
        DataSource ds = new DriverManagerDataSource("org.postgresql.Driver",
            "jdbc:postgresql://localhost:5432/portal", "portal", "portal");
        jndi.bind("jdbc/v5/infra", ds);

        RDBMSessionManager sessoes = new RDBMSessionManager();
        // The lookup happens here. With no DataSource set, it must find the jdbc/v5/infra entry
        // bound above.
        sessoes.afterPropertiesSet();
        assertSame(ds, sessoes.getPortalDataSource());

        JdbcActor actor = new JdbcActor();
        actor.afterPropertiesSet();
        assertSame(ds, actor.getPortalDataSource());
    }
}
