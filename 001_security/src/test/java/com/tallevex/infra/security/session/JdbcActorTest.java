/*
 * Runs the session procedures of the Corretor Online portal against a real session table. The test
 * seeds a row, builds the pre-authenticated info from request parameters through PortalUtil, then
 * calls JdbcActor's validate and update. It checks what the update wrote to the row, and that a
 * different portal type is rejected. The finally block deletes the seeded row.
 */
package com.tallevex.infra.security.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.tallevex.infra.security.AmbienteTeste;
import com.tallevex.infra.security.portal.Constants;
import com.tallevex.infra.security.portal.PortalUtil;
import com.tallevex.infra.security.portal.PreAuthenticatedRequestInfo;
import com.tallevex.infra.security.portal.TipoPortal;

/**
 * Procedures do Corretor Online no banco de sessoes stand-in (stubs/sessao.sql).
 */
public class JdbcActorTest {

    @Test
    public void validaEAtualizaASessaoDoCorretor() {
        SimpleJdbcTemplate banco = new SimpleJdbcTemplate(AmbienteTeste.dataSource());
        // Removes any row left behind by an earlier failed run, so that the insert below does not
        // meet an existing session.
        banco.update("DELETE FROM sessao WHERE usrtip = ? AND usrcod = ?", new Object[] {"S", new Integer(90044)});
        // The row is valid for five more minutes only. Validation can pass, but renovada below
        // becomes true only if the update pushes validade past twenty minutes.
        banco.update("INSERT INTO sessao (usrtip, usrcod, sesnum, validade) VALUES (?, ?, ?, now() + interval '5 minutes')",
            new Object[] {"S", new Integer(90044), new Integer(9044)});
        try {
            MockHttpServletRequest request = new MockHttpServletRequest();
            request.addParameter("portal", "1");
            request.addParameter("usrtip", "S");
            request.addParameter("webusrcod", "90044");
            request.addParameter("sesnum", "9044");
            // Reads usrtip, webusrcod and sesnum from the parameters into the info object that
            // both actor calls receive.
            PreAuthenticatedRequestInfo info = PortalUtil.obtemInformacoesUsuarioPreAutenticado(request);

            JdbcActor actor = new JdbcActor();
            actor.setPortalDataSource(AmbienteTeste.dataSource());
            // Validate and then update are both expected to return an empty string. The update
            // runs second, on the session that was just validated.
            assertEquals("", actor.readActor(Constants.SES_VALIDATE, TipoPortal.PORTAL_CORRETOR_ONLINE, info));
            assertEquals("", actor.readActor(Constants.SES_UPDATE, TipoPortal.PORTAL_CORRETOR_ONLINE, info));

            // renovada is computed in SQL as a boolean, so the check is free of clock differences
            // between the JVM and the database.
            Map linha = banco.queryForMap("SELECT prgatl, pcsprc, validade > now() + interval '20 minutes' AS renovada"
                + " FROM sessao WHERE usrtip = ? AND usrcod = ? AND sesnum = ?",
                new Object[] {"S", new Integer(90044), new Integer(9044)});
            assertEquals(Constants.PROGRAMA_ATUALIZOU_SESSAO, linha.get("prgatl"));
            // Trimmed before comparing, so blanks that pad the stored value do not fail the check.
            assertEquals("LOGIN", ((String) linha.get("pcsprc")).trim());
            assertEquals(Boolean.TRUE, linha.get("renovada"));

            // para outro portal nao ha procedure: nao reusa a do Corretor Online da chamada anterior
            try {
                // Must throw Spring's InvalidDataAccessApiUsageException, caught just below; if no
                // exception is thrown, fail() ends the test.
                actor.readActor(Constants.SES_UPDATE, TipoPortal.PORTAL_NEGOCIO, info);
                fail();
            } catch (InvalidDataAccessApiUsageException esperada) {
            }
        } finally {
            // Runs even when an assertion fails, so the table does not keep the seeded session for
            // later tests.
            banco.update("DELETE FROM sessao WHERE usrtip = ? AND usrcod = ?", new Object[] {"S", new Integer(90044)});
        }
    }
}
