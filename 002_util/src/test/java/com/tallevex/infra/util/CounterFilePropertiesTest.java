/*
 * Checks that each construction of CounterFileProperties with a name adds one to today's count in
 * log/<name>.log, a properties file keyed by yyyyMMdd dates, and leaves the other days' entries as
 * they were.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;

public class CounterFilePropertiesTest {

    @Test
    public void contaAcessosDoDiaEmLog() throws Exception {
        File pastaLog = new File("log");
        // mkdir returns false when "log" already exists, so the flag lets cleanup remove the
        // folder only if this test made it.
        boolean criada = pastaLog.mkdir();
        File arquivo = new File(pastaLog, "contador-teste.log");
        try {
            FileOutputStream out = new FileOutputStream(arquivo);
            // Seeds another day with 7, so the test can show that existing keys survive the
            // rewrite.
            out.write("20200101=7\n".getBytes());
            out.close();

            // The file has no entry for today, so two constructions are expected to leave "2".
            new CounterFileProperties("contador-teste");
            new CounterFileProperties("contador-teste");

            Properties p = new Properties();
            FileInputStream in = new FileInputStream(arquivo);
            p.load(in);
            in.close();
            // The key is today's date in yyyyMMdd form, such as 20200101 for the seeded entry, so
            // a run that crosses midnight would look up a different key.
            assertEquals("2", p.getProperty(new SimpleDateFormat("yyyyMMdd").format(new Date())));
            assertEquals("7", p.getProperty("20200101"));
        } finally {
            arquivo.delete();
            if (criada) {
                pastaLog.delete();
            }
        }
    }
}
