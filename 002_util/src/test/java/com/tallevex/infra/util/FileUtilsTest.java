/*
 * Checks that FileUtils.readFile returns a file's whole text with its newlines kept, and an empty
 * string for a missing file. It also checks that extractPath keeps the folder part of a path.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void leArquivoEExtraiCaminho() throws Exception {
        File arquivo = pasta.newFile("leia.txt");
        FileOutputStream out = new FileOutputStream(arquivo);
        out.write("linha 1\nlinha 2\n".getBytes());
        out.close();

        assertEquals("linha 1\nlinha 2\n", FileUtils.readFile(arquivo.getPath()));
        // A missing file yields "" and no exception.
        assertEquals("", FileUtils.readFile(new File(pasta.getRoot(), "nao-existe").getPath()));

        // For "a/b/c.txt" the file name is dropped and a leading "/" is added, giving "/a/b"; a
        // name with no separator, such as "c.txt", gives "".
        assertEquals("/a/b", FileUtils.extractPath("a/b/c.txt", "/"));
        assertEquals("", FileUtils.extractPath("c.txt", "/"));
    }
}
