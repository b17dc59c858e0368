/*
 * Reports errors in model objects; each constructor forwards to PortoException, which logs while
 * the exception is built, at error level unless an nivelLog argument picks another.
 */
package com.tallevex.infra.util;

/**
 * Classe que descreve os erros no nível de objetos do Modelo
 */
public class ModelException extends PortoException {
    public ModelException(String message, LogManager log) {
        super(message, log);
    }

    /**
     * nivelLog takes one of the NIVEL_LOG_* constants; any other value, such as 7, falls to the
     * default branch and is logged at error level.
     */
    public ModelException(String message, LogManager log, int nivelLog) {
        super(message, log, nivelLog);
    }

    public ModelException(Throwable t, LogManager log) {
        super(t, log);
    }

    /**
     * Reflection and remote wrappers around t are unwrapped first, and nothing is logged when t is
     * a PortoException whose log file matches this one.
     */
    public ModelException(Throwable t, LogManager log, int nivelLog) {
        super(t, log, nivelLog);
    }

    public ModelException(String message, Throwable t, LogManager log) {
        super(message, t, log);
    }

    public ModelException(String message, Throwable t, LogManager log, int nivelLog) {
        super(message, t, log, nivelLog);
    }

    public ModelException(UserMessageError userMessage, String message, Throwable t,
                          LogManager log)
    {
        super(userMessage, message, t, log);
    }

    public ModelException(UserMessageError userMessage, String message, Throwable t,
                          LogManager log, int nivelLog)
    {
        super(userMessage, message, t, log, nivelLog);
    }

    /**
     * userMessage replaces any user message copied from the cause, because it is assigned after
     * the delegated constructor runs.
     */
    public ModelException(UserMessageError userMessage, Throwable t, LogManager log) {
        super(userMessage, t, log);
    }

    public ModelException(UserMessageError userMessage, Throwable t, LogManager log, int nivelLog) {
        super(userMessage, t, log, nivelLog);
    }

    public ModelException(UserMessageError userMessage, String message, LogManager log) {
        super(userMessage, message, log);
    }

    public ModelException(UserMessageError userMessage, String message, LogManager log,
                          int nivelLog)
    {
        super(userMessage, message, log, nivelLog);
    }
}
