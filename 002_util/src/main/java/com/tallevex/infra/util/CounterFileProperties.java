/*
 * Counts uses per calendar day in a properties file at "log/<name>.log", one entry per day. Each
 * construction loads the file, adds one to the entry keyed by today's date and writes every entry
 * back, so earlier days' counts are kept. An input or output error is logged and that call's count
 * is lost. The path is relative to the working directory.
 */
package com.tallevex.infra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CounterFileProperties {

    /**
     * Commons logging
     */
    private static final LogManager LOGGER = LogManager
            .getLog(CounterFileProperties.class);

    /**
     * data
     */
    private static final SimpleDateFormat date = new SimpleDateFormat(
            "yyyyMMdd");

    /**
     * Construtor
     * 
     * @param nomeArquivo
     * @return void
     */
    public CounterFileProperties(String nomeArquivo) {
        // Counting happens as a side effect of construction, so each new instance is one counted
        // access.
        this.contarAcesso(nomeArquivo);
    }

    /**
     * Faz a contagem
     * 
     * @param nomeArquivo
     * @return void
     */
    private static synchronized void contarAcesso(String nomeArquivo) {

        // Synchronized on the class, so instances counting the same file, and the shared
        // formatter, are used one at a time.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Iniciando o método contarAcesso ...");
        }

        FileInputStream file = null;
        FileOutputStream out = null;
        File arq = null;
        Properties p = null;
        String arquivo = "log/" + nomeArquivo + ".log";

        try {

            arq = new File(arquivo);

            if (!arq.exists()) {

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Criando novo arquivo ...");
                }

                // The file is created empty so the load below finds it on first use; if the "log"
                // directory does not exist this throws an IOException, which is logged below.
                arq.createNewFile();
            }

            file = new FileInputStream(arquivo);
            p = new Properties();
            p.load(file);

            // The default of 1 is kept only when today has no entry yet; for example, a stored "4"
            // for today becomes "5".
            Long valorGravado = new Long("1");
            String chave = date.format(new Date());

            if (p.containsKey(chave)) {
                long valorLido = new Integer(p.getProperty(chave))
                        .longValue();
                valorGravado = new Long(valorLido + 1);
            }

            p.put(chave, valorGravado.toString());
            // The output stream is opened only after the input has been fully read, because
            // opening it empties the file.
            out = new FileOutputStream(arquivo);
            p.store(out, "ultima atualizacao em");

        } catch (FileNotFoundException e) { 
            LOGGER.error(e, e);
        } catch (IOException e) {
            LOGGER.error(e, e);
        } finally {

            if (file != null) {

                try {
                    file.close();
                } catch (IOException e) {
                    LOGGER.error(e, e);
                }
                file = null;
            }

            if (out != null) {

                try {
                    out.close();
                } catch (IOException e) {
                    LOGGER.error(e, e);
                }
                out = null;
            }

            arq = null;
            p = null;
        }
    }
}
