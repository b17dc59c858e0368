/*
 * These tests pin down the session text formats. CookieCutter.formatSessionCookie writes a
 * bar-delimited string that starts with sesnum and usrtip, followed by fields that depend on the
 * user type, and retrieveSessionCookie reads it back into a map. SessionInfo makes the same round
 * trip through its string form. Util.getUserId builds a zero-padded user id from the type, company
 * and user code.
 */
package com.tallevex.infra.security.session;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * Formatos da sessao: cookie _sessionID (CookieCutter), string |nome=valor| (SessionInfo) e
 * identificador do usuario por tipo (Util).
 */
public class FormatoSessaoTest {

    /**
     * Builds a raw HashMap from alternating key and value entries. The array must have an even
     * length, otherwise reading pares[i + 1] for the last key throws
     * ArrayIndexOutOfBoundsException.
     */
    private static HashMap mapa(String[] pares) {
        HashMap hm = new HashMap();
        for (int i = 0; i < pares.length; i += 2) {
            hm.put(pares[i], pares[i + 1]);
        }
        return hm;
    }

    @Test
    public void cookieDeSessaoPorTipoDeUsuarioEVolta() {
        CookieCutter cookies = new CookieCutter();
        // The map's iteration order does not matter: the output always starts with sesnum and then
        // usrtip, and for type S it continues with webusrcod and corsus.
        String corretor = cookies.formatSessionCookie(
            mapa(new String[] {"usrtip", "S", "sesnum", "2002", "webusrcod", "12345", "corsus", "100200"}));
        assertEquals("|sesnum=2002|usrtip=S|webusrcod=12345|corsus=100200|", corretor);
        // Parsing the formatted string back gives a map equal to the input, so for type S nothing
        // is lost in the round trip.
        assertEquals(mapa(new String[] {"usrtip", "S", "sesnum", "2002", "webusrcod", "12345", "corsus", "100200"}),
            cookies.retrieveSessionCookie(1, corretor));
        // Type X puts webusrcod and then macsissgl after the two fixed fields.
        assertEquals("|sesnum=3003|usrtip=X|webusrcod=77|macsissgl=NEG|", cookies.formatSessionCookie(
            mapa(new String[] {"usrtip", "X", "sesnum", "3003", "webusrcod", "77", "macsissgl", "NEG"})));
        // Type F puts usrcod and then empcod after the two fixed fields.
        assertEquals("|sesnum=1001|usrtip=F|usrcod=42|empcod=3|", cookies.formatSessionCookie(
            mapa(new String[] {"usrtip", "F", "sesnum", "1001", "usrcod", "42", "empcod", "3"})));
        // pares sem '=' ou com dois '=' ficam de fora
        assertEquals(mapa(new String[] {"a", "1", "b", "2"}), cookies.retrieveSessionCookie(1, "|a=1|malformado|b=2|c=3=4|"));
    }

    @Test
    public void sessionInfoParaStringEVoltaParandoNoParMalformado() {
        SessionInfo info = new SessionInfo();
        info.setSessionItem("usrtip", "F");
        info.setSessionItem("usrcod", "42");
        // Converting to a string and parsing it again must give the same item map.
        assertEquals(info.getSessionInfo(), new SessionInfo(info.toString()).getSessionInfo());
        // Text before the first bar ("x") is ignored, and blanks around the key and value are
        // trimmed, so " c = 4 " becomes c=4.
        assertEquals(mapa(new String[] {"a", "1", "c", "4"}), new SessionInfo("x|a=1| c = 4 |").getSessionInfo());
        // Unlike retrieveSessionCookie, parsing stops at the first pair without '=', so b=2 after
        // it is lost.
        assertEquals(mapa(new String[] {"a", "1"}), new SessionInfo("|a=1|malformado|b=2|").getSessionInfo());
    }

    @Test
    public void identificadorDoUsuarioPorTipoComZerosAEsquerda() {
        Util util = new Util();
        // For type F the company code is padded to two digits and the user code to five: 3 and 42
        // give F + 03 + 00042.
        assertEquals("F0300042", util.getUserId("F", "3", "42"));
        // Codes that are already padded give the same id.
        assertEquals("F0300042", util.getUserId("F", "03", "00042"));
        // For P, T, E and X the company code is ignored and the user code is padded to seven
        // digits.
        assertEquals("P0000042", util.getUserId("P", "3", "42"));
        assertEquals("T0000042", util.getUserId("T", "3", "42"));
        assertEquals("E0000042", util.getUserId("E", "3", "42"));
        assertEquals("X0000077", util.getUserId("X", "0", "77"));
        // For S, the six-digit code 012345 follows the letter unchanged.
        assertEquals("S012345", util.getUserId("S", "0", "012345"));
        // An unknown type returns the user code alone, without padding or a prefix.
        assertEquals("42", util.getUserId("Z", "3", "42"));
    }
}
