/*
 * Checks that ConfigProperties reads a properties resource by base name: as text, as int and as
 * boolean. Absent, empty, non-numeric and missing-file cases fall back to empty, 0, false or null.
 * The static ApplicationParameters and InfrastructureParameters accessors are checked on the same
 * keys. When several base names are given, they are read as one set.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ConfigPropertiesTest {

    @Test
    public void aplicacaoLeSeusParametrosDeProperties() {
        // The name carries no extension or locale; the same base name is also read by
        // ApplicationParameters below.
        ConfigProperties config = new ConfigProperties("properties/application");

        assertEquals("Portal de Teste", config.readString("app.nome"));
        assertEquals(8080, config.readInt("app.porta"));
        assertTrue(config.readBoolean("app.ativo"));

        assertEquals("Portal de Teste", ApplicationParameters.getProperty("app.nome"));
        assertEquals(8080, ApplicationParameters.getIntProperty("app.porta"));
        assertEquals("localhost", InfrastructureParameters.getProperty("infra.servidor"));
        assertEquals(2048, InfrastructureParameters.getIntProperty("com.tallevex.infrastructure.MaxFileSize"));
    }

    @Test
    public void chaveAusenteOuVaziaLidaComoVaziaOuNull() {
        ConfigProperties config = new ConfigProperties("properties/application");
        // An absent key reads as an empty string, not null.
        assertEquals("", config.readString("nao.existe"));
        // app.nome holds text, so the int read falls back to 0 instead of throwing.
        assertEquals(0, config.readInt("app.nome"));
        assertFalse(config.readBoolean("nao.existe"));

        // The key exists but is empty: getProperty returns null while hasProperty still reports
        // it. InfrastructureParameters does not see this key.
        assertNull(ApplicationParameters.getProperty("app.vazio"));
        assertTrue(ApplicationParameters.hasProperty("app.vazio"));
        assertFalse(InfrastructureParameters.hasProperty("app.vazio"));

        // A base name with no file behind it is accepted without an exception and behaves as an
        // empty set.
        ConfigProperties semArquivo = new ConfigProperties("properties/nao-existe");
        assertEquals("", semArquivo.readString("app.nome"));
        assertFalse(semArquivo.hasProperty("app.nome"));
    }

    @Test
    public void variosArquivosPrimeiroVence() {
        // The missing first name is skipped, and the remaining two files are searched in the order
        // given.
        ConfigProperties config = new ConfigProperties(new String[] {
            "properties/nao-existe", "properties/log", "properties/application"});

        // origem is expected to read "log": when more than one file defines a key, the earliest
        // listed file wins.
        assertEquals("log", config.readString("origem"));
        assertEquals(8080, config.readInt("app.porta"));
        assertTrue(config.hasProperty("app.porta"));
        // Copied into a set so that neither order nor duplicates matter; the names come from all
        // the files together.
        assertTrue(new HashSet(config.getPropertyNames()).containsAll(
            Arrays.asList(new String[] {"origem", "app.porta", "com.tallevex.infrastructure.TraceOn"})));
    }
}
