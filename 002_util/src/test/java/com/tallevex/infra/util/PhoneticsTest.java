/*
 * Tests phonetic encoding through Phonetics and Fon. Before the tests, the UDP server class
 * ServidorFonetico is loaded by name and run on a daemon thread at PORTA. A socket bound to 17011
 * on loopback plays a server that receives requests but never answers. The tests check several
 * things: spelling variants give the same three phonograms, short phonograms are filled from a
 * first phonogram of 15 characters, and Fon moves on from the silent server to the next one on
 * every call. They also check that Fon fails when no server answers, and that the native library
 * path gives the same results.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fonetização pelo servidor UDP substituto (stubs/fonetica, na porta de properties/fonhosts.ini)
 * e pela biblioteca nativa substituta (target/libfonetica.so, no java.library.path do surefire).
 */
public class PhoneticsTest {
    /**
     * Port the server is started on; it must be the port the class comment places in
     * properties/fonhosts.ini.
     */
    private static final int PORTA = 17010;
    // primeiro servidor de properties/fonhosts-failover.ini: recebe e não responde
    private static DatagramSocket mudo;

    @BeforeClass
    public static void iniciaServidor() throws Exception {
        try {
            // Loaded by name from the default package and built with the port; newInstance wraps
            // any constructor failure in InvocationTargetException.
            Runnable servidor = (Runnable) Class.forName("ServidorFonetico")
                    .getConstructor(int.class).newInstance(PORTA);
            Thread t = new Thread(servidor);
            // Daemon, so the server thread does not keep the JVM alive after the tests.
            t.setDaemon(true);
            t.start();
        } catch (InvocationTargetException e) {
            // porta ocupada: usa o servidor substituto já iniciado pelo comando do README
            if (!(e.getCause() instanceof BindException))
                throw e;
        }
        // Bound to loopback only; if the port is taken, setup fails and no test in the class runs.
        mudo = new DatagramSocket(17011, InetAddress.getLoopbackAddress());
    }

    @AfterClass
    public static void fechaMudo() {
        // Released after all tests, so a later run can bind the port again.
        mudo.close();
    }

    /**
     * Each of the three phonograms must be non-empty, at most 15 characters and free of leading or
     * trailing spaces.
     */
    private static void assertFonogramas(String[] f) {
        assertEquals(3, f.length);
        for (int i = 0; i < f.length; i++)
            assertTrue("[" + f[i] + "]", f[i].length() > 0 && f[i].length() <= 15 && f[i].equals(f[i].trim()));
    }

    @Test
    public void fonetizaPessoaEmpresaEEndereco() {
        Phonetics p = Phonetics.getInstance();
        String[] pessoa = p.getPhonograms("JOSÉ CARLOS DA SILVA", Phonetics.PESSOA_FISICA);
        assertFonogramas(pessoa);
        // Variants such as JOSÉ/JOZE, C/K and I/Y must map to identical phonograms.
        assertArrayEquals(pessoa, p.getPhonograms("JOZE KARLOS DA SYLVA", Phonetics.PESSOA_FISICA));
        // The first and third phonograms differ for this name, so the equal-array check above is
        // not passing on one repeated value.
        assertFalse(pessoa[0].equals(pessoa[2]));
        assertFonogramas(p.getPhonograms("PHARMACIA SAO JOAO LTDA", Phonetics.PESSOA_JURIDICA));
        assertFonogramas(p.getPhonograms("RUA DAS FLORES 123 APTO 4", Phonetics.ENDERECO));
    }

    @Test
    public void preencheFonogramasCurtosQuandoOPrimeiroTem15() {
        String[] f = Phonetics.getInstance().getPhonograms(
                "JOAO BATISTA FIGUEIREDO CAVALCANTI ALBUQUERQUE", Phonetics.PESSOA_FISICA);
        // This long name fills the first phonogram to 15 characters, and the other two are
        // expected to be copies of it.
        assertEquals(15, f[0].length());
        assertEquals(f[0], f[1]);
        assertEquals(f[0], f[2]);
    }

    @Test
    public void passaAoProximoServidorQuandoOPrimeiroNaoResponde() throws Exception {
        // The failover host file lists the silent server first; the answer must equal the direct
        // one, so Fon went on to the next server.
        String resp = new Fon("properties/fonhosts-failover.ini").fonetiza("1JOSE DA SILVA");
        assertEquals(new Fon("properties/fonhosts.ini").fonetiza("1JOSE DA SILVA"), resp);
        DatagramPacket p = new DatagramPacket(new byte[256], 256);
        // Waits up to one second: the silent socket must have received the exact request text,
        // which proves Fon tried it first.
        mudo.setSoTimeout(1000);
        mudo.receive(p);
        assertEquals("1JOSE DA SILVA", new String(p.getData(), 0, p.getLength()));
    }

    @Test
    public void cadaChamadaTentaTodosOsServidores() throws Exception {
        // The reference answer comes from the host file that reaches the answering server
        // directly.
        String esperado = new Fon("properties/fonhosts.ini").fonetiza("1JOSE DA SILVA");
        // cada chamada passa do servidor mudo ao seguinte; as tentativas não se somam entre chamadas
        for (int i = 0; i < 4; i++)
            assertEquals(esperado, new Fon("properties/fonhosts-failover.ini").fonetiza("1JOSE DA SILVA"));
        // sem servidor que responda, falha em vez de devolver o aviso como fonogramas
        try {
            // With no server that answers, the expected RuntimeException carries a fixed message
            // rather than the failure text being returned as phonograms.
            new Fon("properties/fonhosts-mudo.ini").fonetiza("1JOSE DA SILVA");
            fail();
        } catch (RuntimeException e) {
            assertEquals("nenhum servidor pode ser contatado", e.getMessage());
        }
        // descarta o que chegou ao mudo
        mudo.setSoTimeout(100);
        // Reads until a 100 ms timeout, draining what the silent socket got, so a later receive
        // sees only its own request.
        try {
            while (true)
                mudo.receive(new DatagramPacket(new byte[256], 256));
        } catch (SocketTimeoutException e) {
        }
    }

    @Test
    public void fonetizaPelaBibliotecaNativa() {
        Phonetics p = Phonetics.getInstance();
        // Same inputs through the native library; the results must meet the same shape rules and
        // agree across spellings.
        String[] f = p.getPhonogramsByDll("JOSÉ CARLOS DA SILVA", Phonetics.PESSOA_FISICA);
        assertFonogramas(f);
        assertArrayEquals(f, p.getPhonogramsByDll("JOZE KARLOS DA SYLVA", Phonetics.PESSOA_FISICA));
    }
}
