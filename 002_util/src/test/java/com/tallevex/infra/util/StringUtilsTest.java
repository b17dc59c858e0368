/*
 * Checks two text conversions: folding text to upper case without accents, and turning substitute
 * characters back into accented letters.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void caixaAltaSemAcento() {
        // The ñ loses its tilde just as the Portuguese marks are dropped; plain text passes
        // through unchanged and null gives null.
        assertEquals("ACAO JOAO PAO NANDU EXCECAO", StringUtils.escapeUpperCaseWithoutAccent("Ação João pão ñandu exceção"));
        assertEquals("true", StringUtils.escapeUpperCaseWithoutAccent("true"));
        assertNull(StringUtils.escapeUpperCaseWithoutAccent(null));
    }

    @Test
    public void textoLaserVoltaAcentuado() {
        // Case is kept for each substitute: + gives Ã while @ gives ã.
        assertEquals("SÃO PAULO - AV. SãO JOÃO - CONCEIÇÃO - ÉDIPO - APÁ",
            StringUtils.unescapeLaser("S+O PAULO - AV. S@O JO+O - CONCEI|+O - ?DIPO - AP!"));
        assertEquals("çáâóúíÓéÊÕõ", StringUtils.unescapeLaser("#[\\^`{~}<>]"));
        assertEquals("false", StringUtils.unescapeLaser("false"));
    }
}
