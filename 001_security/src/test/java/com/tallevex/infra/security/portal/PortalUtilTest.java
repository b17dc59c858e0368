/*
 * Checks how PortalUtil.obtemInformacoesUsuarioPreAutenticado builds the pre-authenticated user
 * from request parameters and from the _portal cookie with _sessionID or captionID. It covers the
 * username layout for each user type, the cases where no user is found, the errors raised, and
 * that cookie values win over parameters. It also round-trips TipoPortal between value and name.
 */
package com.tallevex.infra.security.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.ui.preauth.PreAuthenticatedCredentialsNotFoundException;

/**
 * Dados do usuario pre-autenticado: cookies _portal/_sessionID/captionID e parametros do pedido.
 */
public class PortalUtilTest {

    /** Pedido com o cookie _portal (se dado), o _sessionID (se dado) e os parametros nome, valor... */
    private static PreAuthenticatedRequestInfo info(String portal, String sessionID, String[] parametros) {
        // The _sessionID cookie is only sent together with _portal, and parameters come as name,
        // value pairs.
        MockHttpServletRequest req = new MockHttpServletRequest();
        if (portal != null) {
            req.setCookies(new Cookie[] { new Cookie("_portal", portal), new Cookie("_sessionID", sessionID) });
        }
        for (int i = 0; i < parametros.length; i += 2) {
            req.setParameter(parametros[i], parametros[i + 1]);
        }
        return PortalUtil.obtemInformacoesUsuarioPreAutenticado(req);
    }

    private static String usuario(String portal, String sessionID) {
        return info(portal, sessionID, new String[0]).getUserName();
    }

    @Test
    public void usuarioPorPortal() {
        // Type F pads the company to two digits and the number to five, so 3 and 42 give F0300042.
        assertEquals("F0300042", usuario("3", "|sesnum=1|usrtip=F|empcod=3|usrcod=42|"));
        // matricula F entre 600000 e 900000 vira P
        assertEquals("P0700001", usuario("3", "|sesnum=1|usrtip=F|empcod=3|usrcod=700001|"));
        // T adds a zero and then pads the number to six digits, giving T0000042.
        assertEquals("T0000042", usuario("3", "|sesnum=1|usrtip=T|empcod=0|usrcod=42|"));
        // Other letters pad the number to seven digits.
        assertEquals("E0000042", usuario("3", "|sesnum=1|usrtip=E|empcod=0|usrcod=42|"));
        // S takes webusrcod as it is, so 12345 gives S12345, while X on the next line pads it to
        // seven digits.
        assertEquals("S12345", usuario("1", "|sesnum=2|usrtip=S|webusrcod=12345|corsus=100200|"));
        assertEquals("X0000077", usuario("2", "|sesnum=3|usrtip=X|webusrcod=77|macsissgl=NEG|"));

        MockHttpServletRequest req = new MockHttpServletRequest();
        // Portal 7 reads the login from the captionID cookie, and that login also becomes
        // webusrcod.
        req.setCookies(new Cookie[] { new Cookie("_portal", "7"), new Cookie("captionID", "login=12345678900&nome=Segurado") });
        PreAuthenticatedRequestInfo segurado = PortalUtil.obtemInformacoesUsuarioPreAutenticado(req);
        assertEquals("12345678900", segurado.getUserName());
        assertEquals("12345678900", segurado.getWebusrcod());
        // Without cookies, the portal and UserName parameters give the same result.
        assertEquals("12345678900", info(null, null, new String[] { "portal", "7", "UserName", "12345678900" }).getUserName());

        // sem portal ou sem usuario nao ha pre-autenticacao
        assertNull(info(null, null, new String[] { "usrtip", "F" }));
        // A session cookie without usrtip gives no user.
        assertNull(info("3", "|sesnum=1|", new String[0]));
        try {
            // A non-numeric empcod raises PreAuthenticatedCredentialsNotFoundException instead of
            // returning null.
            usuario("3", "|sesnum=1|usrtip=F|empcod=x|usrcod=42|");
            fail();
        } catch (PreAuthenticatedCredentialsNotFoundException esperada) {
        }
        try {
            // Portal 5 with only an F type raises IllegalArgumentException.
            usuario("5", "|sesnum=1|usrtip=F|");
            fail();
        } catch (IllegalArgumentException esperada) {
        }
    }

    @Test
    public void parametrosSoCompletamOsCookies() {
        // Both usrcod parameters, whatever their case, lose to the cookie's 42.
        PreAuthenticatedRequestInfo info = info("3", "|sesnum=1001|usrtip=F|empcod=3|usrcod=42|", new String[] { "usrcod", "43", "USRCOD", "44" });
        assertEquals("F0300042", info.getUserName());
        assertEquals("1001", info.getSesnum());
        // usrcod e webusrcod ficam iguais
        assertEquals("42", info.getWebusrcod());

        info = info("3", "|sesnum=1001|usrtip=F|empcod=3|usrcod=42|",
            new String[] { "portal", "1", "usrtip", "S", "webusrcod", "12345" });
        // The cookie's portal 3 wins over the parameter 1, and the usrtip S and webusrcod 12345
        // parameters are ignored.
        assertEquals(TipoPortal.PORTAL_CORPORATIVO, info.getPortal());
        assertEquals("F0300042", info.getUserName());
        assertEquals("42", info.getUsrcod());
        assertEquals("42", info.getWebusrcod());

        // o que o cookie nao traz vem dos parametros
        assertEquals("1001", info("3", "|usrtip=F|empcod=3|usrcod=42|", new String[] { "sesnum", "1001" }).getSesnum());
        // no corporativo o usuario e a sessao seguem o usrcod, nao o webusrcod
        info = info(null, null, new String[] { "portal", "3", "usrtip", "F", "empcod", "3", "usrcod", "42", "webusrcod", "43" });
        assertEquals("F0300042", info.getUserName());
        // The getter returns the raw usrcod, not the padded number.
        assertEquals("42", info.getUsrcod());
    }

    @Test
    public void portalPeloNomeEPeloValor() {
        // Every value from 1 to 8 maps to a portal whose name maps back to the same value.
        for (int i = 1; i <= 8; i++) {
            assertEquals(i, TipoPortal.fromName(TipoPortal.fromValue(i).getNome()).getValue());
        }
    }
}
