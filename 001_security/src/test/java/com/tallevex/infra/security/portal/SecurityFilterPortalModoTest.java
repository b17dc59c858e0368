/*
 * Drives the example application's SecurityFilter in portal mode through mock requests. Setup
 * starts the in-memory LDAP, writes session rows to the session database and loads the filter from
 * the example's Spring context. Each test then sends a request with portal cookies or parameters.
 * It checks either that the chain was reached, or that the response is 403 and the chain was left
 * untouched. Cases cover corporate users with nested roles, an expired session, missing portal
 * data, a Corretor Online SUSEP mismatch, the insured portal and the two service URLs.
 */
package com.tallevex.infra.security.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.tallevex.infra.security.AmbienteTeste;
import com.tallevex.infra.util.EnvironmentUtil;

/**
 * Modo portal (porto.env=homolog): o SecurityFilter da aplicacao de exemplo com usuarios e
 * URLs/papeis do LDAP (sigla EXE, /exemplo) e sessoes do banco de sessoes.
 */
public class SecurityFilterPortalModoTest {

    /**
     * Session cookie values whose sesnum, type and number match rows inserted in setup; both rows
     * are valid for a day.
     */
    private static final String CORPORATIVO_42 = "|sesnum=4101|usrtip=F|empcod=3|usrcod=42|";
    private static final String CORPORATIVO_43 = "|sesnum=4103|usrtip=F|empcod=3|usrcod=43|";

    /**
     * Built once in setup and shared by every test.
     */
    private static Filter filtro;

    /**
     * Replaced on each request; a null getRequest means the filter stopped the request.
     */
    private MockFilterChain cadeia;

    @BeforeClass
    public static void exemplo() throws Exception {
        // so na JVM do modo portal (execucao modo-portal do surefire); -Dtest roda a classe nas duas
        Assume.assumeTrue(EnvironmentUtil.isHomolog());
        // The LDAP and the session rows must be in place before the filter's context is loaded.
        AmbienteTeste.iniciarLdap();
        JdbcTemplate banco = new JdbcTemplate(AmbienteTeste.dataSource());
        // The rows are user 42 valid for a day, user 42 expired a minute ago, user 43 valid, and
        // Corretor 12345 valid.
        Object[][] sessoes = { { "F", 42, 4101, "1 day" }, { "F", 42, 4102, "-1 minute" },
            { "F", 43, 4103, "1 day" }, { "S", 12345, 4104, "1 day" } };
        for (int i = 0; i < sessoes.length; i++) {
            Object[] s = sessoes[i];
            // Deleting first lets setup rerun against the same database without duplicate rows.
            banco.update("DELETE FROM sessao WHERE usrtip = ? AND usrcod = ? AND sesnum = ?", new Object[] { s[0], s[1], s[2] });
            // The company is 3 for type F and 0 otherwise. Validity is now plus the interval text,
            // cast by PostgreSQL.
            banco.update("INSERT INTO sessao (usrtip, empcod, usrcod, sesnum, validade) VALUES (?, ?, ?, ?, now() + ?::interval)",
                new Object[] { s[0], new Integer("F".equals(s[0]) ? 3 : 0), s[1], s[2], s[3] });
        }
        filtro = AmbienteTeste.securityFilter();
    }

    /** Pedido com os cookies do portal (nome, valor, nome, valor...). */
    private MockHttpServletResponse get(String caminho, String[] cookies) throws Exception {
        MockHttpServletRequest req = AmbienteTeste.pedido(caminho);
        // Names and values alternate, so the array length is twice the cookie count.
        Cookie[] c = new Cookie[cookies.length / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = new Cookie(cookies[2 * i], cookies[2 * i + 1]);
        }
        req.setCookies(c);
        return passa(req);
    }

    private MockHttpServletResponse passa(MockHttpServletRequest req) throws Exception {
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // A fresh chain per request keeps one request's getRequest from leaking into the next
        // check.
        cadeia = new MockFilterChain();
        filtro.doFilter(req, resp, cadeia);
        return resp;
    }

    private static String[] corporativo(String sessao) {
        return new String[] { "_portal", "3", "_sessionID", sessao };
    }

    @Test
    public void portalCorporativo() throws Exception {
        MockHttpServletResponse resp = get("/painel.do", corporativo(CORPORATIVO_42));
        assertNotNull(cadeia.getRequest());
        // A granted request gets the portal and session cookies set back on the response.
        assertEquals("3", resp.getCookie("_portal").getValue());
        assertEquals(CORPORATIVO_42, resp.getCookie("_sessionID").getValue());
        // EXEADMIN vem de EXEGESTOR, papel do usuario no LDAP
        get("/admin/cadastro.do", corporativo(CORPORATIVO_42));
        assertNotNull(cadeia.getRequest());
        // /extrato.do needs a role that user 42 lacks, so the response is 403 and the chain is not
        // reached.
        assertEquals(403, get("/extrato.do", corporativo(CORPORATIVO_42)).getStatus());
        assertNull(cadeia.getRequest());

        // sessao expirada no banco
        assertEquals(403, get("/painel.do", corporativo("|sesnum=4102|usrtip=F|empcod=3|usrcod=42|")).getStatus());
        assertNull(cadeia.getRequest());
        // sem dados do portal: PortalAuthenticationEntryPoint
        resp = get("/painel.do", new String[0]);
        assertEquals(403, resp.getStatus());
        assertEquals("Access Denied", resp.getErrorMessage());
    }

    /** Corretor Online pelos parametros do pedido. */
    private MockHttpServletResponse corretor(String corsus) throws Exception {
        MockHttpServletRequest req = AmbienteTeste.pedido("/painel.do");
        // The mock request does not turn the query string into parameters, so the loop below also
        // sets each pair.
        req.setQueryString("portal=1&usrtip=S&webusrcod=12345&sesnum=4104&corsus=" + corsus);
        // Splitting on & and = gives name, value, name, value.
        String[] parametros = req.getQueryString().split("[&=]");
        for (int i = 0; i < parametros.length; i += 2) {
            req.setParameter(parametros[i], parametros[i + 1]);
        }
        return passa(req);
    }

    @Test
    public void corretorOnlineESegurado() throws Exception {
        // With no session cookie in the request, the filter builds _sessionID from the parameters
        // in the cookie layout.
        assertEquals("|sesnum=4104|usrtip=S|webusrcod=12345|corsus=100200|", corretor("100200").getCookie("_sessionID").getValue());
        assertNotNull(cadeia.getRequest());
        // SUSEP do pedido diferente da do LDAP
        assertEquals(403, corretor("999999").getStatus());
        assertNull(cadeia.getRequest());

        String[] segurado = { "_portal", "7", "captionID", "login=12345678900&nome=Segurado" };
        MockHttpServletResponse resp = get("/extrato.do", segurado);
        assertNotNull(cadeia.getRequest());
        assertEquals("7", resp.getCookie("_portal").getValue());
        // The insured portal gets no _sessionID cookie.
        assertNull(resp.getCookie("_sessionID"));
        // /painel.do is outside this user's roles.
        assertEquals(403, get("/painel.do", segurado).getStatus());
    }

    @Test
    public void grantedUrlsListaAsUrlsDoUsuario() throws Exception {
        // Lists the patterns user 42 may reach, each followed by a semicolon.
        assertEquals("/admin/**;/painel.do;", get("/grantedurls.svc", corporativo(CORPORATIVO_42)).getContentAsString());
    }

    @Test
    public void securedUrlsSoParaAnalistaDeSeguranca() throws Exception {
        // User 42 may not see the table, while user 43 may.
        assertEquals(403, get("/securedurls.svc", corporativo(CORPORATIVO_42)).getStatus());
        String tabela = get("/securedurls.svc", corporativo(CORPORATIVO_43)).getContentAsString();
        // The HTML table lists each URL with its roles, which carry the ROLE_ prefix.
        assertTrue(tabela, tabela.indexOf("/extrato.do\n</td>\n<td>\nROLE_SEGCLIENTE") > 0);
    }
}
