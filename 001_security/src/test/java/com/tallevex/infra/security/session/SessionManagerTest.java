package com.tallevex.infra.security.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.tallevex.infra.security.AmbienteTeste;

/**
 * Validacao da sessao a cada pedido: numero so com digitos, cache de 15 minutos antes do banco
 * de sessoes, e o portal segurado, que nao tem sessao no banco.
 */
public class SessionManagerTest {

    /** Executa o SessionManager para um pedido com os cookies nome, valor...; devolve a resposta. */
    private static MockHttpServletResponse executa(SessionManager sm, String[] cookies) {
        // Cookies are given as alternating name, value. A trailing name without a value is dropped
        // by the integer division.
        MockHttpServletRequest req = new MockHttpServletRequest();
        Cookie[] c = new Cookie[cookies.length / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = new Cookie(cookies[2 * i], cookies[2 * i + 1]);
        }
        req.setCookies(c);
        MockHttpServletResponse resp = new MockHttpServletResponse();
        sm.execute(req, resp);
        return resp;
    }

    private static String[] corporativo(String sesnum) {
        // Session for usrtip F, empcod 3, usrcod 42. Its cache key is F0300042 plus '|' and
        // sesnum.
        return new String[] { "_portal", "3", "_sessionID", "|sesnum=" + sesnum + "|usrtip=F|empcod=3|usrcod=42|" };
    }

    @Test
    public void numeroDeSessaoSoComDigitos() {
        try {
            // A non-digit in sesnum is rejected even though no DataSource is configured.
            executa(new SessionManager(), corporativo("12a"));
            fail();
        } catch (SessionException esperada) {
        }
    }

    @Test
    public void validaNoBancoEDepoisPeloCache() throws Exception {
        JdbcTemplate banco = new JdbcTemplate(AmbienteTeste.dataSource());
        // The same four values fill the WHERE of the delete and the insert columns, so their order
        // must match both statements.
        Object[] sessao = { "F", new Integer(3), new Integer(42), new Integer(4201) };
        String onde = " FROM sessao WHERE usrtip = ? AND empcod = ? AND usrcod = ? AND sesnum = ?";
        banco.update("DELETE" + onde, sessao);
        banco.update("INSERT INTO sessao (usrtip, empcod, usrcod, sesnum, validade) VALUES (?, ?, ?, ?, now() + interval '1 hour')", sessao);
        SessionManager sm = new SessionManager();
        sm.setPortalDataSource(AmbienteTeste.dataSource());
        sm.afterPropertiesSet();

        // A valid session comes back in _sessionID unchanged.
        assertEquals("|sesnum=4201|usrtip=F|empcod=3|usrcod=42|", executa(sm, corporativo("4201")).getCookie("_sessionID").getValue());
        // validada, fica 15 minutos no cache sem ir ao banco
        banco.update("DELETE" + onde, sessao);
        // This succeeds with the row already deleted, so the answer came from the cache.
        executa(sm, corporativo("4201"));
        try {
            // A different sesnum for the same user has no cache entry and no row, so it fails.
            executa(sm, corporativo("4202"));
            fail();
        } catch (SessionException esperada) {
        }
    }

    @Test
    public void entradaExpiradaDoCache() throws Exception {
        // The cache is static, shared by every SessionManager and every test in this JVM.
        Field campo = SessionCache.class.getDeclaredField("mapCacheUsers");
        campo.setAccessible(true);
        Map cache = (Map) campo.get(null);
        // expirada ha muito e sem sessao no banco: a atualizacao falha e a sessao nao volta a valer
        cache.put("F0300042|4203", "1");
        SessionManager sm = new SessionManager();
        sm.setPortalDataSource(AmbienteTeste.dataSource());
        sm.afterPropertiesSet();
        // Run twice: the failed renewal must not leave the entry valid for the next request.
        for (int i = 0; i < 2; i++) {
            try {
                executa(sm, corporativo("4203"));
                fail();
            } catch (SessionException esperada) {
            }
        }
        // a proxima gravacao no cache tira as entradas expiradas ha mais de 15 minutos
        SessionCache.getInstance().setNextTime("F0300042", "4204");
        assertFalse(cache.containsKey("F0300042|4203"));
    }

    @Test
    public void seguradoESessaoPadraoNaoVaoAoBanco() {
        // sem DataSource: ir ao banco falharia
        SessionManager sm = new SessionManager();
        // Portal 7 sends captionID instead of _sessionID. _portal is echoed back and no _sessionID
        // is set.
        MockHttpServletResponse resp = executa(sm, new String[] { "_portal", "7", "captionID", "login=12345678900&x=1" });
        assertEquals("7", resp.getCookie("_portal").getValue());
        assertNull(resp.getCookie("_sessionID"));

        // A sesnum of all zeros is also accepted without any database.
        resp = executa(sm, corporativo("00000000"));
        assertEquals("|sesnum=00000000|usrtip=F|empcod=3|usrcod=42|", resp.getCookie("_sessionID").getValue());
    }
}
