package com.tallevex.infra.util;

import java.util.StringTokenizer;

/**
 * Classe responsável pela fonetização de um nome
 */
public final class Phonetics {
    /**
     * Created eagerly when the class loads, so a failure in Fon construction surfaces as a class
     * initialization error.
     */
    private static Phonetics phonetics = new Phonetics();
    private Fon fon = null;
    private static final String PHONETICS_FILE_PROPERTIES =
        "properties/fonhosts.ini";
    public static final String PESSOA_FISICA = "1";
    public static final String PESSOA_JURIDICA = "2";
    public static final String ENDERECO = "3";
    public static final String NORMALIZA_PESSOA_FISICA = "a";
    public static final String NORMALIZA_PESSOA_JURIDICA = "b";
    public static final String NORMALIZA_ENDERECO = "c";
	private static final int NUMERO_STRINGS_FONETIZACAO = 3;

    private static LogManager log =
        LogManager.getLog(Phonetics.class);

    private Phonetics() {
        fon = new Fon(PHONETICS_FILE_PROPERTIES);
    }

    public static Phonetics getInstance() {
        return phonetics;
    }

    /**
     * Retorna os três Strings fonetizados de uma string
     *
     * @param aString a string original que irá ser fonetizada
     * @param stringType o tipo de string dentre PESSOA_FISICA, PESSOA_JURIDICA e ENDERECO
     * @return os Strings fonetizados, ou null em caso de erro na fonetização
     */
    public String[] getPhonograms(String aString, String stringType) {
        // The type code goes before the text, so "1" with "JOSE" is sent as "1JOSE".
        return getPhonograms(stringType + aString);
    }

    private String[] getPhonograms(String aString) {
        String[] ret = new String[NUMERO_STRINGS_FONETIZACAO ];
        StringTokenizer st = null;
        try {
            // A failure in fonetiza is logged and turned into a null return, so callers must check
            // for null.
            st = new StringTokenizer(fon.fonetiza(aString), " ");
        } catch (Exception e) {
            log.error("Erro na fonetização do String: " + aString, e);
            return null;
        }

        // Assumes at least three space separated tokens; fewer throws NoSuchElementException,
        // which is not caught here.
        for (int i = 0; i < NUMERO_STRINGS_FONETIZACAO ; i++) {
            ret[i] = st.nextToken();
        }

        // Fonogramas curtos são substituídos pelo anterior quando o primeiro tem 15 caracteres
        if (ret[0].length() == 15) {
            if (ret[1].length() < 15) {
                ret[1] = ret[0];
            }
            if (ret[2].length() < 15) {
                ret[2] = ret[1];
            }
        }
        return ret;
    }
    
    public String[] getPhonogramsByDll(String aString, String stringType)
    {
    	// stringType must be numeric, otherwise parseInt throws NumberFormatException before the
    	// try block.
    	String fonetica = Fonet.getInstance().fonetiza(aString, "", "", Integer.parseInt(stringType));
    	
        String[] ret = new String[NUMERO_STRINGS_FONETIZACAO ];
        StringTokenizer st = null;
        try {
            st = new StringTokenizer(fonetica, " ");
        } catch (Exception e) {
            log.error("Erro na fonetização do String: " + aString, e);
            return null;
        }

        for (int i = 0; i < NUMERO_STRINGS_FONETIZACAO ; i++) {
            ret[i] = st.nextToken();
        }

        // The same 15 character fill-in rule as getPhonograms applies to the result from Fonet.
        if (ret[0].length() == 15) {
            if (ret[1].length() < 15) {
                ret[1] = ret[0];
            }
            if (ret[2].length() < 15) {
                ret[2] = ret[1];
            }
        }
        return ret;    	
    }
}
