package com.tallevex.infra.util;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Classe para encapsulamento da leitura de arquivos de propriedades
 * 
 * <p>
 * Esta classe permite a leitura de propriedades a partir de arquivos de
 * propriedades para ajudar o cliente a usar uma propriedade ler e uma vez que
 * uma chave de propriedade não pode ser um inteiro ela pode ser um boolean ou
 * uma string e fornecer um método que corresponde a estes tipos de dados.
 * 
 * <p>
 * Uso homem exemplo a classe ConfigProperties
 * 
 * <pre>
 *    ConfigProperties configProperties = new ConfigProperties(&quot;c:/temp/mytest.properties&quot;);
 *    String stringValue = configProperties.readString(&quot;string.key&quot;); // Find it &amp; return it 
 *    boolean booleanValue = configProperties.readBoolean(&quot;boolean.key&quot;); // Changed from what it was in the properties file
 *    int intValue = configProperties.readInt(&quot;int.key&quot;); // make sure the value represents an int or zero will be returned
 * </pre>
 * 
 * <p>
 * O uso de classe acima irá ler o arquivo de propriedades C: \ temp \
 * mytest.properties. Se o arquivo não existe ou se ocorrer um erro ao tentar
 * carregar o arquivo o objeto Properties correspondente ficará nulo.
 * 
 */
public final class ConfigProperties {

    /**
     * Commons logging
     */
    private static final LogManager LOGGER = LogManager
            .getLog(ConfigProperties.class);

    /**
     * Instancia de Properties
     */
    private Properties[] properties = null;

    /**
     * Objeto do tipo mapeado
     */
    private Map cache = Collections.synchronizedMap(new HashMap());

    /**
     * Construtor
     * 
     * @param String
     *            filename
     */
    public ConfigProperties(String filename) {
        // Holds a single source; a failed load leaves a null slot, and every reader skips null
        // slots.
        this.properties = new Properties[1]; // Array of one element
        this.properties[0] = loadProperties(filename); // Load the properties
    }

    /**
     * Construtor
     * 
     * @param Properties
     *            prop
     */
    ConfigProperties(Properties prop) {
        this.properties = new Properties[1]; // Array of one element
        this.properties[0] = prop; // Load the properties
    }

    /**
     * Construtor
     * 
     * @param String
     *            filenames
     */
    public ConfigProperties(String[] filenames) {
        // A null array gives zero sources, so every read returns "" and hasProperty returns false.
        int size = ((filenames != null) ? filenames.length : 0); // Cache size
        this.properties = new Properties[size]; // Array of size elements

        for (int i = 0; i < size; i++) {
            this.properties[i] = loadProperties(filenames[i]); // Load the
            // properties
        }
    }

    /**
     * Retorna o valor booleano da chave especificada. A chave será encontrado
     * usando o cache se possível e lido do arquivo se necessário. O valor será
     * convertido em um boolean chamando new Boolean(String).booleanValue().
     * 
     * @param propertyName
     * @return boolean
     */
    public boolean readBoolean(String propertyName) {
        // Anything other than "true" in any letter case, a missing key included, gives false.
        return new Boolean(readString(propertyName)).booleanValue();
    }

    /**
     * Retorna o valor inteiro da chave especificada. A chave será encontrado
     * usando o cache se possível e lido do arquivo se necessário. O valor será
     * convertido em um int chamando Integer.parseInt(String).
     * 
     * @param propertyName
     * @return int
     */
    public int readInt(String propertyName) {
        try {
            // Values are trimmed before parsing; a missing, blank or non-numeric value gives 0.
            return Integer.parseInt(readString(propertyName));
        } catch (Exception e) {

            return 0;
        }
    }

    /**
     * Retorna o valor da chave especificada. A chave será encontrada usando o
     * cache se possível e lido do arquivo se necessário. O valor será retornado
     * como uma String.
     * 
     * @param propertyName
     * @return String
     */
    public String readString(String propertyName) {
        // The cache is filled on first read and never cleared, so changes to the sources after the
        // first read are not seen.
        String value = (String) this.cache.get(propertyName); // Look the
        // property
        // up in the
        // cache

        if (value == null) { // If not in the cache
            // loadString never returns null, so misses are cached as "" and later reads skip the
            // lookup.
            value = loadString(propertyName); // then look in the properties
            // file
            this.cache.put(propertyName, value); // and cache it
        }

        return value;
    }

    /**
     * Retorna verdadeiro se a chave especificada já existe no arquivo de
     * propriedades.
     * 
     * @param key
     * @return boolean
     */
    public boolean hasProperty(String key) {
        boolean exists = false;

        // Sources are checked in array order and the first one holding the key wins.
        for (int i = 0; i < this.properties.length; i++) {
            if (this.properties[i] != null) {
                exists = this.properties[i].containsKey(key);
                if (exists) {
                    return exists;
                }
            }
        }

        return false;
    }

    /**
     * Retornar a coleção de nomes de propriedade (Chaves) presentes nas
     * propriedades. Configurar este não afeta o objeto de propriedades.
     * 
     * @return Collection
     */
    public Collection getPropertyNames() {
        Map localCache = new HashMap();

        for (int i = 0; i < this.properties.length; i++) {// For each Properties
            // object
            if (this.properties[i] == null) {
                continue;
            }
            Enumeration en = this.properties[i].keys(); // Enumerate the
            // property names
            while (en.hasMoreElements()) {
                String name = (String) en.nextElement(); // Get the next name
                if (!localCache.containsKey(name)) {
                    // Only the keys matter; the map removes duplicates across sources.
                    localCache.put(name, "value"); // Cache it
                }
            }
        }

        // Returns a key view of a local map, so changing it does not affect the loaded properties.
        return localCache.keySet(); // Set of keys from the cache
    }

    /**
     * Carregar e retornar um objeto Propriedades para o arquivo de propriedades
     * especificada. Este objeto podem então ser lidas para encontrar um valor
     * de propriedade específica. A procura do objeto propriedades pesquisada por
     * utilizar o classloader usado para carregar o ConfigProperties classe.
     * ConfigProperties.class.getClassLoader().getResourceAsStream()
     * 
     * @param filename
     * @return Properties
     */
    private Properties loadProperties(String filename) {
        Properties prop;
        InputStream is = null;

        try {
            prop = new Properties();

            // Resources are looked up through this class's loader, or the system loader when there
            // is none, by appending ".properties" to the name.
            ClassLoader classLoader = getClass().getClassLoader();

            if (classLoader == null) {

                classLoader = ClassLoader.getSystemClassLoader();
            }

            classLoader.getResource(filename + ".properties");

            is = classLoader.getResourceAsStream(filename
                    + ".properties");
            // A missing resource gives a null stream; the exception that follows is caught and the
            // source becomes null instead of failing construction.
            prop.load(is);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }

        return prop;
    }

    /**
     * Retorna o valor da chave especificada como uma string e em um dos
     * objetos Propriedades (fin o primeiro poder). Este método não usa o cache.
     * 
     * @param propertyName
     * @return String
     */
    private String loadString(String propertyName) {
        String value = null;

        // Stops at the first source with a non-null value, so earlier files take precedence over
        // later ones with the same key.
        for (int i = 0; i < this.properties.length; i++) {
            Properties props = this.properties[i];

            if (props != null) {

                try {
                    value = this.properties[i].getProperty(propertyName);
                } catch (Exception e) {
                    value = null;
                    LOGGER.error(e, e);
                }
                if (value != null) {
                    break;
                }
            }
        }

        // A missing key is returned as "" rather than null; values are trimmed, so a blank value
        // is also "".
        if (value == null) {
            value = "";
        }

        return value.trim();
    }
}
