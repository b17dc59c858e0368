package com.tallevex.infra.security.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.Filter;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.tallevex.infra.security.AmbienteTeste;
import com.tallevex.infra.util.EnvironmentUtil;

/**
 * Modo teste (porto.env=teste): o SecurityFilter da aplicacao de exemplo com login local,
 * usuarios e mapa de URLs/papeis do applicationContext.xml.
 */
public class SecurityFilterTest {

    /**
     * Built once for the whole class and shared by every test. Login state travels in the
     * MockHttpSession each test passes, not in the filter.
     */
    private static Filter filtro;

    /**
     * Chain of the last request only. Its getRequest() is non-null only when the filter let that
     * request through to the application.
     */
    private MockFilterChain cadeia;

    @BeforeClass
    public static void exemplo() {
        // When EnvironmentUtil.isHomolog() is true, the whole class is skipped, not failed.
        Assume.assumeFalse(EnvironmentUtil.isHomolog());
        filtro = AmbienteTeste.securityFilter();
    }

    private MockHttpServletResponse get(MockHttpSession sessao, String caminho) throws Exception {
        return passa(sessao, AmbienteTeste.pedido(caminho));
    }

    private MockHttpServletResponse passa(MockHttpSession sessao, MockHttpServletRequest req) throws Exception {
        req.setSession(sessao);
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // A new chain per request, so the assertions on cadeia never see an earlier request.
        cadeia = new MockFilterChain();
        filtro.doFilter(req, resp, cadeia);
        return resp;
    }

    private MockHttpServletResponse login(MockHttpSession sessao, String usuario, String senha) throws Exception {
        MockHttpServletRequest req = AmbienteTeste.pedido("/j_spring_security_check");
        req.setMethod("POST");
        req.addParameter("j_username", usuario);
        req.addParameter("j_password", senha);
        return passa(sessao, req);
    }

    @Test
    public void loginLocalEAcessoPorPapel() throws Exception {
        MockHttpSession sessao = new MockHttpSession();
        // Without login, a protected page redirects to the login page and never reaches the chain.
        assertTrue(get(sessao, "/painel.do").getRedirectedUrl().endsWith("/exemplo/spring_security_login"));
        assertNull(cadeia.getRequest());
        assertTrue(get(sessao, "/spring_security_login").getContentAsString().indexOf("/exemplo/j_spring_security_check") > 0);
        // A wrong password answers 401 rather than redirecting back to the form.
        assertEquals(401, login(sessao, "usuario", "errada").getStatus());

        assertTrue(login(sessao, "usuario", "usuario").getRedirectedUrl().endsWith("/exemplo/painel.do"));
        get(sessao, "/painel.do");
        assertNotNull(cadeia.getRequest());
        // A role mismatch answers 403 and stops before the chain.
        assertEquals(403, get(sessao, "/admin/cadastro.do").getStatus());
        assertNull(cadeia.getRequest());
        MockHttpServletRequest comQuery = AmbienteTeste.pedido("/extrato.do");
        comQuery.setQueryString("x=1");
        // A query string does not get a URL past the role check.
        assertEquals(403, passa(sessao, comQuery).getStatus());

        get(new MockHttpSession(), "/logout");
        // Logout reaches the chain even from a session that never logged in.
        assertNotNull(cadeia.getRequest());

        // login direto, sem pagina salva: vai para a raiz da aplicacao e continua logado
        sessao = new MockHttpSession();
        assertEquals("/exemplo/", login(sessao, "gestor", "gestor").getRedirectedUrl());
        get(sessao, "/admin/cadastro.do");
        assertNotNull(cadeia.getRequest());
    }

    @Test
    public void grantedUrlsListaAsUrlsDoUsuario() throws Exception {
        MockHttpSession sessao = new MockHttpSession();
        login(sessao, "usuario", "usuario");
        // Each granted URL is followed by ';'. "usuario" is granted only /painel.do.
        assertEquals("/painel.do;", get(sessao, "/grantedurls.svc").getContentAsString());
    }

    @Test
    public void securedUrlsMostraATabelaNoModoTeste() throws Exception {
        MockHttpSession sessao = new MockHttpSession();
        login(sessao, "usuario", "usuario");
        String tabela = get(sessao, "/securedurls.svc").getContentAsString();
        // Each cell's text sits on its own line, so the match has to include those newlines.
        assertTrue(tabela, tabela.indexOf("<table") > 0 && tabela.indexOf("/admin/**\n</td>\n<td>\nROLE_EXEADMIN") > 0);
    }
}
