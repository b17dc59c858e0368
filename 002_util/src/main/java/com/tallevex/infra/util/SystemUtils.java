package com.tallevex.infra.util;

/**
 * Utilitários de sistema.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * Retorna o hashcode da thread atual em hexadecimal.
     *
     * @return String
     */
    public static String getCurrentThreadHashCodeHexadecimal() {
        // This is an identity hash, not a unique id: two live threads can print the same value.
        return Integer.toHexString(Thread.currentThread().hashCode());
    }
}
