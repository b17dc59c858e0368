/*
 * Tests EnvironmentUtil's resource lookup and its environment mode. Properties files are found by
 * name, and a missing name raises MissingResourceException keyed by that same name. The mode flags
 * follow the PROPERTY_NAME system property. That property is read when the class loads, so the
 * last test loads a fresh copy of the class in an isolated loader after setting it.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Test;

public class EnvironmentUtilTest {

    @Test
    public void carregaDeConfigAntesDeProperties() {
        // Per the test name, config is searched before properties: ambiente.properties must come
        // back with origem=config, and outro.properties, read through loadConfig, must still be
        // found, with its so.properties key equal to "sim".
        assertEquals("config", EnvironmentUtil.loadProperties("ambiente.properties").getProperty("origem"));
        assertEquals("sim", EnvironmentUtil.loadConfig("outro.properties").readString("so.properties"));
        assertTrue(EnvironmentUtil.getResource("properties/outro.properties").getPath()
            .endsWith("properties/outro.properties"));
    }

    @Test
    public void recursoAusente() {
        try {
            // The exception key must be the exact name passed in, not a resolved path.
            EnvironmentUtil.loadConfig("nao-existe.properties");
            fail();
        } catch (MissingResourceException e) {
            assertEquals("nao-existe.properties", e.getKey());
        }
        try {
            // getResource fails the same way, keyed by the full relative name including the
            // properties/ folder.
            EnvironmentUtil.getResource("properties/nao-existe.properties");
            fail();
        } catch (MissingResourceException e) {
            assertEquals("properties/nao-existe.properties", e.getKey());
        }
    }

    @Test
    public void semPortoEnvForaDoWebsphereEhDesenv() {
        // Precondition: the property is unset, which holds only if the other test has cleared it;
        // that test does so in finally.
        assertEquals(null, System.getProperty(EnvironmentUtil.PROPERTY_NAME));
        // With no property and outside WebSphere, only the desenv flag is expected to be true.
        assertTrue(EnvironmentUtil.isDesenv());
        assertFalse(EnvironmentUtil.isTeste() || EnvironmentUtil.isHomolog() || EnvironmentUtil.isProduction());
        assertTrue(EnvironmentUtil.isNotWebsphere());
    }

    @Test
    public void portoEnvFixaOModoAoCarregar() throws Exception {
        // Set before the class is loaded again, because the fresh copy fixes its mode from this
        // value at load time.
        System.setProperty(EnvironmentUtil.PROPERTY_NAME, EnvironmentUtil.HOMOLOG);
        try {
            // A null argument makes target the loader's first URL. The loader has no parent, so
            // EnvironmentUtil is defined again, and its methods must be reached by reflection.
            Class env = LogManagerTest.carregadorIsolado(null).loadClass(EnvironmentUtil.class.getName());
            // getMethod(name, null) and invoke(null, null) pass null arrays: the method takes no
            // parameters and is static.
            assertEquals(Boolean.TRUE, env.getMethod("isHomolog", null).invoke(null, null));
            assertEquals(Boolean.FALSE, env.getMethod("isDesenv", null).invoke(null, null));
            assertEquals(Boolean.FALSE, env.getMethod("isProduction", null).invoke(null, null));
        } finally {
            // Cleared so that semPortoEnvForaDoWebsphereEhDesenv finds no property, whatever order
            // the tests run in.
            System.clearProperty(EnvironmentUtil.PROPERTY_NAME);
        }
    }
}
