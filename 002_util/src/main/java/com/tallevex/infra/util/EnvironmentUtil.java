package com.tallevex.infra.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.Properties;

import org.springframework.util.ClassUtils;

/**
 * Resolves the execution environment once, at class load, from the porto.env system property, and
 * loads property files from the thread context classloader.
 */
public class EnvironmentUtil {
    /** Logger*/
    private static final LogManager logger = LogManager.getLog(EnvironmentUtil.class);
    
    /** Indica se a classe UOWManager do Websphere, está presente */
    private static final boolean webspherePresent = ClassUtils.isPresent("com.ibm.wsspi.uow.UOWManager", EnvironmentUtil.class.getClassLoader());

    /**
     * Nome da propriedade de sistema que indica o ambiente atual de
     * execução.<br> Esta propriedade pode ser setada pela linha de comando do
     * JVM, p.e.: -Dporto.env=homolog
     */
    public static final String PROPERTY_NAME = "porto.env";

    /** Valor possivel para identificação do ambiente de desenvolvimento */
    public static final String DESENV = "desenv";

    /** Valor possivel para identificação do ambiente de teste */
    public static final String TESTE = "teste";

    /** Valor possível para identificação do ambiente de homologação */
    public static final String HOMOLOG = "homolog";

    /**
     * Each flag is true only for an exact, case-sensitive match; any other or absent value leaves
     * all three false.
     */
    private static boolean isDesenv = DESENV.equals(System.getProperty(PROPERTY_NAME));
    private static boolean isTeste = TESTE.equals(System.getProperty(PROPERTY_NAME));
    private static boolean isHomolog = HOMOLOG.equals(System.getProperty(PROPERTY_NAME));
    private static boolean isProduction;

    private static String[] defaultSearchPaths = new String[]{"config", "properties"};

    
    static {
        logger.info("Ambiente atual de execução (-Dporto.env=" + System.getProperty(PROPERTY_NAME, "NÃO CONFIGURADO"));

        // When porto.env names a known environment, production stays false even on Websphere.
        boolean varSet = isTeste || isDesenv || isHomolog;
        if (!varSet) {
            // Without porto.env, the presence of the Websphere UOWManager class decides: present
            // means production, absent forces desenv.
            if (webspherePresent) {
                isProduction = true;
                logger.info("Ambiente de execução atual identificado como produção (websphere, sem porto.env): " + isProduction);
            } else {
                //verifica pela inexistencia do UOWManager
                isProduction = false;
                isDesenv = true;
                logger.info("Ambiente de execução atual identificado como desenv (JBoss, sem porto.env): " + isDesenv);
            }
        }
    }

    /**
     * Utilitário. Carrega e retorna as propriedades do arquivo especificado
     * por 'propertyFileName', procurando-o nos paths padrão ("config" e
     * "properties") de acordo com getResource(String[], String).
     *
     * @param propertyFileName
     *            The contextual path that should be used to find the resource
     *            to be loaded.
     *
     * @return Properties do recurso.
     *
     * @see EnvironmentUtil#getResource(String[], String)
     * @exception MissingResourceException
     */
    public static Properties loadProperties(String propertyFileName) throws MissingResourceException {
        Properties props = new Properties();
        // Throws MissingResourceException before any stream is opened when neither "config/" nor
        // "properties/" holds the file.
        URL file = getResource(defaultSearchPaths, propertyFileName);
        InputStream in = null;
        try {
            in = file.openStream();
            props.load(in);
        } catch (IOException e) {
            logger.error("Não foi possível abir a stream", e);
            throw new IllegalArgumentException("Não foi possível abir a stream: " + file.getPath(), e);
        } finally {
            // A failure while closing is also turned into IllegalArgumentException, so it can
            // replace an exception already thrown from the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("Não foi possível fechar a stream", e);
                    throw new IllegalArgumentException("Não foi fechar abir a stream: " + file.getPath(), e);
                }
            }
        }
        return props;
    }

    /**
     * Utility. Find a resource given its contextual path.
     *
     * <p>
     * This method finds a resource based on the context classloader that is
     * obtained from the thread the object is running in.
     * </p>
     *
     * @param resourceName
     *            The contextual name that should be used to find the resource
     *            to be loaded.
     *
     * @return An URL pointing to the resource to be loaded.
     *
     * @exception MissingResourceException
     *                if no resource can be found matching the given
     *                contextual name.
     */
    public static URL getResource(String resourceName) throws MissingResourceException {
        // Uses the context classloader rather than this class's loader, so resources visible only
        // to the calling application are found.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        URL url = classLoader.getResource(resourceName);
        if (url == null) {
            throw new MissingResourceException("Arquivo de resources não encontrado: ", EnvironmentUtil.class.getName(), resourceName);
        }
        return url;
    }

    /**
     * Verifica a disponibilidade do recurso desejado em diferentes paths,
     * retornando o primeiro encontrado. O método utiliza o mesmo padrão de
     * getResource() para a busca, ou seja, o classLoader associado a thread
     * corrente.
     *
     * @param searchPaths
     *            Lista de diferentes paths onde buscar os recursos
     * @param resourceName
     *            Nome do recurso a ser carregado.
     * @return URL referenciando o arquivo encontrado.
     * @throws MissingResourceException
     */
    public static URL getResource(String[] searchPaths, String resourceName) throws MissingResourceException {
        // Paths are tried in array order and the first hit wins, so "config" overrides
        // "properties" for the default list.
        for (int i = 0; i < searchPaths.length; i++) {
            // A "/" is always inserted, e.g. "config" and "app.properties" give
            // "config/app.properties".
            String currentFile = searchPaths[i] + "/" + resourceName;
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            URL url = classLoader.getResource(currentFile);
            if (url != null) {
                return url;
            }
        }

        // Reached on an empty searchPaths array as well, which then always throws.
        logger.error("Não foi possível encontrar o arquivo : " + resourceName + " em nenhum dos paths especificados: " + Arrays.asList(searchPaths));
        throw new MissingResourceException("Arquivo de propriedades não encontrado: ", EnvironmentUtil.class.getName(), resourceName);
    }

    /**
     * Propagates MissingResourceException and IllegalArgumentException from loadProperties.
     */
    public static ConfigProperties loadConfig(String propertyFileName) throws MissingResourceException {
        return new ConfigProperties(loadProperties(propertyFileName));
    }

    public static boolean isTeste() {
        return isTeste;
    }

    public static boolean isHomolog() {
        return isHomolog;
    }

    public static boolean isDesenv() {
        return isDesenv;
    }

    /**
     * False whenever porto.env is set, regardless of the container.
     */
    public static boolean isProduction() {
        return isProduction;
    }

    public static boolean isWebsphere() {
        return webspherePresent;
    }

    public static boolean isNotWebsphere() {
        return !webspherePresent;
    }

}
