/*
 * Tests ListarArquivos.listarArquivos, which takes a path whose last part may hold "*" wildcards
 * and returns the matching files in that folder. Fixture files are created once in a class-level
 * temporary folder. The listar helper turns each result into a sorted set of names, so file system
 * order does not matter. The cases cover literal names, where stars can go, an empty name, a name
 * with no folder and a missing folder.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListarArquivosTest {

    @ClassRule
    public static TemporaryFolder pasta = new TemporaryFolder();
    /**
     * Root of the temporary folder with a trailing separator, so a pattern can be appended
     * directly.
     */
    private static String dir;

    @BeforeClass
    public static void criarArquivos() throws Exception {
        // The names are near misses, such as app.log, xapp.txt, notas.txt.bak and
        // relatorio_2024.csv.tmp, which show that a pattern must match the whole name and not a
        // prefix or substring.
        String[] nomes = {"app.txt", "app1.txt", "app22.txt", "app.log", "xapp.txt", "notas.txt.bak",
            "relatorio.csv", "relatorio_2024.csv", "relatorio_2024.csv.tmp"};
        for (int i = 0; i < nomes.length; i++) {
            pasta.newFile(nomes[i]);
        }
        dir = pasta.getRoot().getPath() + File.separator;
    }

    private static String listar(String padrao) {
        File[] arquivos = ListarArquivos.listarArquivos(dir + padrao);
        // TreeSet sorts the names, so the string form is stable, for example "[app.txt, app1.txt,
        // app22.txt]".
        Set nomes = new TreeSet();
        for (int i = 0; i < arquivos.length; i++) {
            nomes.add(arquivos[i].getName());
        }
        return nomes.toString();
    }

    @Test
    public void listaPorNomeOuPadrao() {
        assertEquals("[app.txt]", listar("app.txt"));
        // "relatorio*.csv" matches relatorio.csv, where the star is empty, and relatorio_2024.csv,
        // but not the .tmp file, so matching is anchored at the end.
        assertEquals("[relatorio.csv, relatorio_2024.csv]", listar("relatorio*.csv"));
        // sem pasta no nome, procura na pasta de trabalho (a do módulo)
        assertEquals("pom.xml", ListarArquivos.listarArquivos("pom*.xml")[0].getName());
    }

    @Test
    public void regrasDoAsterisco() {
        assertEquals("[app.txt, app1.txt, app22.txt]", listar("app*.txt"));
        // "*.txt" leaves out notas.txt.bak, because the name must end in .txt.
        assertEquals("[app.txt, app1.txt, app22.txt, xapp.txt]", listar("*.txt"));
        assertEquals("[app.log, app.txt, app1.txt, app22.txt, xapp.txt]", listar("*app*"));
        assertEquals("[app.log, app.txt, app1.txt, app22.txt]", listar("a*"));
        // For app22.txt: "a", then "*" matches "", "p" matches, "*" matches "p", "2" matches, "*"
        // matches "2", and ".txt" closes the name; no other fixture has a 2.
        assertEquals("[app22.txt]", listar("a*p*2*.txt"));
        // No match gives an empty array, not null, because listar reads its length.
        assertEquals("[]", listar("nada*"));
    }

    @Test
    public void pastaAusenteOuNomeVazio() {
        // An empty name gives null rather than an empty array.
        assertNull(ListarArquivos.listarArquivos(""));
        try {
            // A missing folder throws PortoRuntimeException whose message ends with the folder
            // part of the path, trailing separator included.
            ListarArquivos.listarArquivos(dir + "nao-existe" + File.separator + "*.txt");
            fail();
        } catch (PortoRuntimeException e) {
            assertEquals("O diretório não existe: " + dir + "nao-existe" + File.separator, e.getMessage());
        }
    }
}
