package com.tallevex.infra.util;

/**
 * Esta classe é uma classe utilitária usada para ler e fornecer acesso aos
 * parâmetros aplicação.
 * 
 * <p>
 * Os parâmetros que podem ser lidos a partir do centro da nossa sistema devem
 * ser lido usando esta classe
 * 
 */
public final class ApplicationParameters {

    /**
     * Nome do arquivo de Propriedades
     */
    private static final String APPLICATION_PROPERTIES_FILE = "properties/application";

    /**
     * Instancia de Properties
     */
    private static ConfigProperties properties = new ConfigProperties(
            APPLICATION_PROPERTIES_FILE);

    /**
     * Metodo Construtor
     * 
     */
    private ApplicationParameters() {
    }

    /**
     * Retornar a propriedade selecionada
     * 
     * @param key
     * @return String
     */
    public static String getProperty(String key) {
        // readString never returns null, since a missing key comes back as "".
        String value = properties.readString(key);
        // A missing key and a key set to an empty or blank value both become null here, so callers
        // cannot tell the two apart.
        if (value.equals("")) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * Retornar a propriedade selecionada
     * 
     * @param key
     * @return int
     */
    public static int getIntProperty(String key) {
        // Returns 0 for a missing or non-numeric value, so a real 0 cannot be told apart from an
        // error.
        return properties.readInt(key);
    }

    /**
     * Verifica se chave da propriedade existe
     * 
     * @param key
     * @return boolean
     */
    public static boolean hasProperty(String key) {
        // Checks the raw key set, so a key present with a blank value still returns true although
        // getProperty gives null.
        return properties.hasProperty(key);
    }
}
