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
        boolean primeiro = true;
        String sToken = "";

        while (st.hasMoreElements()) {

            sToken = st.nextToken().trim();
            // Each token is searched only in what is left of the name after the previous match, so
            // tokens must appear in pattern order.
            int ind = nomeFile.indexOf(sToken);

            // Without a trailing asterisk the last token must end the name, e.g. "*.txt" rejects
            // "a.txt.bak".
            if (!st.hasMoreElements() && !pattern.endsWith("*")) {
                ind = nomeFile.endsWith(sToken) ? nomeFile.length() - sToken.length() : -1;
            }

            // Without a leading asterisk the first token must start the name, e.g. "a*b" rejects
            // "xab"; the tokens after an asterisk may sit anywhere in the rest.
            if (ind == -1 || (primeiro && ind != 0 && !pattern.startsWith("*"))) {
                retorno = false;
                break;
            }
            primeiro = false;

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
