/*
 * Reads the properties/infrastructure configuration once, in the static initializer, and answers
 * every lookup from that single shared instance.
 */
package com.tallevex.infra.util;

public class InfrastructureParameters {
    private static final String INFRASTRUCTURE_PROPERTIES_FILE = "properties/infrastructure";

    private static ConfigProperties properties;

    static {
        properties = new ConfigProperties(INFRASTRUCTURE_PROPERTIES_FILE);
    }

    public static String getProperty(String key) {
        String value = properties.readString(key);
        // An empty string from readString is returned as null.
        return (value.equals(""))? null : value;
    }

    public static int getIntProperty(String key) {
        return properties.readInt(key);
    }

    public static boolean hasProperty(String key) {
        return properties.hasProperty(key);
    }
}
