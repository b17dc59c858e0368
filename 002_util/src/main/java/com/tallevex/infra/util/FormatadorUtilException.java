package com.tallevex.infra.util;

/**
 * Encapsula exceções de formatacao da classe FormatadorUtil.
 */
public class FormatadorUtilException extends Exception {

    /**
     * Checked exception raised by FormatadorUtil for null or zero document parts.
     */
    public FormatadorUtilException() {
        super();
    }

    public FormatadorUtilException(String message) {
        super(message);
    }

}
