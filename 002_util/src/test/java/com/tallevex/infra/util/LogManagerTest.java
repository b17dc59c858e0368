/*
 * Tests LogManager, which wraps log4j. The first test attaches a WriterAppender to capture what
 * LogManager writes at its configured level, and which println variants get through. The second
 * test writes log.properties files and uses carregadorIsolado to load fresh copies of LogManager
 * and log4j, so the configuration read at class load is read again. The nested GravadorIsolado
 * runs inside that loader and reports back through reflection as plain strings and booleans, since
 * its classes are not the test's.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogManagerTest {

    @Test
    public void logDaAplicacaoNoNivelDeLogPropertiesComHashDaThread() {
        // Per the test name, the level comes from log.properties: debug output is expected to be
        // dropped and info output kept.
        LogManager log = LogManager.getLog(LogManagerTest.class);
        StringWriter saida = new StringWriter();
        // The pattern prints only the level and the message, so the "[hash] " prefix in the
        // expected text must come from LogManager itself.
        Logger.getLogger(LogManagerTest.class).addAppender(new WriterAppender(new PatternLayout("%p %m%n"), saida));

        log.debug("depuracao");
        log.info("cliente 42 gravado");
        // println with no level is expected to be dropped, while println with DEBUG_INFRASTRUCTURE
        // is written at INFO.
        log.println("println de aplicacao");
        log.println("println de infra", LogManager.DEBUG_INFRASTRUCTURE);

        // The prefix is the current thread's hashCode in hex, for example "[1b6d3586]".
        String hash = Integer.toHexString(Thread.currentThread().hashCode());
        assertEquals("INFO [" + hash + "] cliente 42 gravado\nINFO [" + hash + "] println de infra\n",
            saida.toString());
    }

    @Test
    public void arquivoDeLogComLimitesDaInfra() throws Exception {
        File dir = new File("target/log-arquivo");
        // dir becomes the isolated loader's first URL, so its properties/log.properties is found
        // before any other copy.
        new File(dir, "properties").mkdirs();
        File arquivo = new File(dir, "app.log");
        // Starts with no file, so the content check sees only this run's output.
        arquivo.delete();
        // FileSize=5000 is given, yet gravar is expected to report 2097152 bytes and 5 backups,
        // the infra limits the test name refers to.
        escrever(new File(dir, "properties/log.properties"), "com.tallevex.infrastructure.TraceOn=true\n"
            + "com.tallevex.infrastructure.TraceLevel=2\n"
            + "com.tallevex.infrastructure.TraceFile=" + arquivo.getAbsolutePath() + "\n"
            + "com.tallevex.infrastructure.FileSize=5000\n");

        Class gravador = carregadorIsolado(dir).loadClass(GravadorIsolado.class.getName());
        assertEquals("2097152 5", gravador.getMethod("gravar", null).invoke(null, null));
        // The DEBUG line for the nested class must appear after the start of the file, behind some
        // prefix.
        assertTrue(FileUtils.readFile(arquivo.getPath()).indexOf("DEBUG LogManagerTest$GravadorIsolado [") > 0);
        assertEquals(Boolean.TRUE, gravador.getMethod("umAppenderPorArquivo", null).invoke(null, null));

        // The same file with TraceOn=false: a freshly loaded copy must write nothing to it.
        escrever(new File(dir, "properties/log.properties"), "com.tallevex.infrastructure.TraceOn=false\n"
            + "com.tallevex.infrastructure.TraceFile=" + arquivo.getAbsolutePath() + "\n");
        arquivo.delete();
        gravador = carregadorIsolado(dir).loadClass(GravadorIsolado.class.getName());
        gravador.getMethod("gravar", null).invoke(null, null);
        // Passes if the file is absent or empty.
        assertFalse(arquivo.exists() && arquivo.length() > 0);
    }

    /** Roda dentro de um carregador próprio, com o log.properties do teste. */
    public static class GravadorIsolado {
        public static String gravar() {
            LogManager.getLog(GravadorIsolado.class).debug("gravado no arquivo");
            // The first appender on the class logger; anything other than a RollingFileAppender
            // returns null, which fails the caller's assertEquals.
            Object appender = Logger.getLogger(GravadorIsolado.class).getAllAppenders().nextElement();
            if (!(appender instanceof RollingFileAppender)) {
                return null;
            }
            RollingFileAppender arquivo = (RollingFileAppender) appender;
            // With the configuration above this gives "2097152 5".
            return arquivo.getMaximumFileSize() + " " + arquivo.getMaxBackupIndex();
        }

        /** getLog de novo e de outra classe: um só appender, o mesmo, no arquivo. */
        public static boolean umAppenderPorArquivo() {
            // Calling getLog again, and for a second class, must not add appenders: the first
            // logger must hold exactly one, and it must be the same object as the other logger's
            // first appender.
            LogManager.getLog(GravadorIsolado.class);
            LogManager.getLog(LogManagerTest.class);
            Enumeration appenders = Logger.getLogger(GravadorIsolado.class).getAllAppenders();
            Object appender = appenders.nextElement();
            return !appenders.hasMoreElements()
                && appender == Logger.getLogger(LogManagerTest.class).getAllAppenders().nextElement();
        }
    }

    /**
     * Carregador que lê as classes do infra-util e do log4j de novo, para que o
     * estado fixado na carga das classes (modo, log) seja refeito; recursos de
     * primeiro vêm antes dos do teste.
     */
    static ClassLoader carregadorIsolado(File primeiro) throws Exception {
        Class[] origens = {LogManager.class, LogManagerTest.class, Logger.class,
            org.springframework.util.ClassUtils.class, org.apache.commons.logging.Log.class};
        URL[] urls = new URL[origens.length + 1];
        // A null primeiro falls back to target, so resources there come first.
        urls[0] = (primeiro != null ? primeiro : new File("target")).toURI().toURL();
        for (int i = 0; i < origens.length; i++) {
            // The code source location is the jar or folder each class came from, which lets the
            // loader define those classes itself.
            urls[i + 1] = origens[i].getProtectionDomain().getCodeSource().getLocation();
        }
        // With a null parent only bootstrap classes are shared, so every class here is defined
        // again, with fresh static state.
        return new URLClassLoader(urls, null);
    }

    private static void escrever(File arquivo, String texto) throws Exception {
        FileWriter w = new FileWriter(arquivo);
        w.write(texto);
        w.close();
    }
}
