/*
 * Marks failures raised by helper code as a PortoException subtype. Each constructor passes its
 * arguments unchanged to the PortoException constructor with the same parameter list, so logging
 * and message handling all happen there.
 */
package com.tallevex.infra.util;

public class HelperException
    extends
        PortoException {
    
    public HelperException(String message, LogManager log) {
        super(message, log);
    }

    /**
     * Variants ending in nivelLog forward that int as given, alongside the same message, cause and
     * log as the shorter form.
     */
    public HelperException(String message, LogManager log, int nivelLog) {
        super(message, log, nivelLog);
    }
    
    public HelperException(Throwable t, LogManager log) {
        super(t, log);
    }
    
    public HelperException(Throwable t, LogManager log, int nivelLog) {
        super(t, log, nivelLog);
    }

    public HelperException(String message, Throwable t, LogManager log) {
        super(message, t, log);
    }

    public HelperException(String message, Throwable t, LogManager log, int nivelLog) {
        super(message, t, log, nivelLog);
    }

    /**
     * Forms taking a UserMessageError forward it together with a message, a cause or both,
     * matching the PortoException overloads one to one.
     */
    public HelperException(UserMessageError userMessage, String message, Throwable t, LogManager log) {
        super(userMessage, message, t, log);
    }

    public HelperException(UserMessageError userMessage, String message, Throwable t, LogManager log, int nivelLog) {
        super(userMessage, message, t, log, nivelLog);
    }

    public HelperException(UserMessageError userMessage, Throwable t, LogManager log) {
        super(userMessage, t, log);
    }

    public HelperException(UserMessageError userMessage, Throwable t, LogManager log, int nivelLog) {
        super(userMessage, t, log, nivelLog);
    }

    public HelperException(UserMessageError userMessage, String message, LogManager log) {
        super(userMessage, message, log);
    }

    public HelperException(UserMessageError userMessage, String message, LogManager log, int nivelLog) {
        super(userMessage, message, log, nivelLog);
    }
}
