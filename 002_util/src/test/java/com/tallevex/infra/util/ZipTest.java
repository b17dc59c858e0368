/*
 * Checks that compressing and then decompressing returns the same bytes, including for empty
 * input, and that a truncated compressed array decompresses to null.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZipTest {

    @Test
    public void compactaEDescompacta() throws Exception {
        StringBuffer texto = new StringBuffer();
        // Three hundred near-identical lines make the text compress well, and the quarter-size
        // check below depends on that.
        for (int i = 0; i < 300; i++) {
            texto.append("linha ").append(i).append(" de um relatório repetitivo\n");
        }
        byte[] dados = texto.toString().getBytes("UTF-8");

        Zip zip = new Zip();
        byte[] compactado = zip.zip(dados);
        assertTrue(compactado.length < dados.length / 4);
        assertArrayEquals(dados, zip.unzip(compactado));
        assertEquals(0, zip.unzip(zip.zip(new byte[0])).length);
        // dados truncados não voltam como se descompactados
        byte[] truncado = new byte[compactado.length / 2];
        System.arraycopy(compactado, 0, truncado, 0, truncado.length);
        // Half of the compressed bytes give null, not partial output and not an exception.
        assertNull(zip.unzip(truncado));
    }
}
