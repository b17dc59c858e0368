package com.tallevex.infra.util;

import java.io.File;
import java.io.FileFilter;
import java.util.StringTokenizer;

class AsteriscoFilter implements FileFilter {

    /**
     * Commons logging
     */
    private static final LogManager LOGGER = LogManager
            .getLog(AsteriscoFilter.class);

    /**
     * Padrao
     */
    private String pattern;

    private AsteriscoFilter() {
    }

    /**
     * Construtor
     * 
     * @param pattern
     * @return void
     */
    public AsteriscoFilter(String pattern) {

        this.setPattern(pattern);
    }

    /**
     * Tenta de acordo com o Asterisco
     * 
     * @param file
     * @return boolean
     */
    public boolean accept(File file) {

        String nomeFile = file.getName();
        // Padding with spaces keeps a leading or trailing asterisk from leaving the first or last
        // token out; every token is trimmed before matching.
        StringTokenizer st = new StringTokenizer(" " + pattern + " ", "*");
        boolean retorno = true;
        String sToken = "";

        while (st.hasMoreElements()) {

            sToken = st.nextToken().trim();
            // Each token is searched only in what is left of the name after the previous match, so
            // tokens must appear in pattern order.
            int ind = nomeFile.indexOf(sToken);

            // With a leading asterisk any position matches; otherwise every token must sit at the
            // start of the remaining name, e.g. "a*b" rejects "xab".
            if (pattern.startsWith("*")) {
                if (ind == -1) {
                    retorno = false;
                    break;
                }
            } else if (ind != 0) {
                retorno = false;
                break;
            }

            // The name's tail is not checked, so "a*b" also accepts "abc".
            nomeFile = nomeFile.substring(ind + sToken.length(), nomeFile
                    .length());
        }

        return retorno;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String newPattern) {
        this.pattern = newPattern;
    }
}
