/*
 * Tests that formatarCPF and formatarCNPJ format Brazilian tax ids, padding with zeros on the
 * left. A CPF can be given as one whole number or as a base plus check digits; a CNPJ is given as
 * three parts. A zero or null part is refused with a FormatadorUtilException that carries a fixed
 * message.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FormatadorUtilTest {

    @Test
    public void formataCpfECnpjComZerosAEsquerda() throws Exception {
        assertEquals("123.456.789-09", FormatadorUtil.formatarCPF(new Long(12345678909L)));
        // 1234567890 has ten digits, so it is padded to eleven, 01234567890, which formats as
        // 012.345.678-90.
        assertEquals("012.345.678-90", FormatadorUtil.formatarCPF(new Long(1234567890L)));
        // Base 123456789 plus check digit 9: the digit is padded to two places, giving
        // 123.456.789-09.
        assertEquals("123.456.789-09", FormatadorUtil.formatarCPF(new Long(123456789L), new Short((short) 9)));
        // Base 1234567 is padded to nine digits, 001234567, and check 80 is appended, giving
        // 001.234.567-80.
        assertEquals("001.234.567-80", FormatadorUtil.formatarCPF(new Long(1234567L), new Short((short) 80)));
        // The CNPJ base 1234567 is padded to eight digits (01234567), the branch 1 to four (0001)
        // and the check 5 to two (05).
        assertEquals("01.234.567/0001-05",
            FormatadorUtil.formatarCNPJ(new Long(1234567L), new Short((short) 1), new Short((short) 5)));
        assertEquals("12.345.678/1234-95",
            FormatadorUtil.formatarCNPJ(new Long(12345678L), new Short((short) 1234), new Short((short) 95)));
    }

    @Test
    public void documentoNuloOuZeradoEhRecusado() {
        try {
            // A zero CPF is refused just like a null check digit.
            FormatadorUtil.formatarCPF(new Long(0));
            fail();
        } catch (FormatadorUtilException e) {
            assertEquals("Número de CPF incorreto", e.getMessage());
        }
        try {
            FormatadorUtil.formatarCPF(new Long(123456789L), null);
            fail();
        } catch (FormatadorUtilException e) {
            assertEquals("Número de CPF incorreto", e.getMessage());
        }
        try {
            // A zero branch makes the CNPJ invalid even when the other parts are set.
            FormatadorUtil.formatarCNPJ(new Long(1234567L), new Short((short) 0), new Short((short) 5));
            fail();
        } catch (FormatadorUtilException e) {
            assertEquals("Número de CNPJ incorreto", e.getMessage());
        }
    }
}
