/*
 * Signals that the authenticated registration could not be recovered; every constructor only
 * forwards to PortoException, which writes the log entry while the exception is being built, so
 * callers need no separate logging.
 */
package com.tallevex.infra.util;

/**
 *
 * Classe que descreve exceção lançada quando não foi possível recuperar a matrícula autenticada.
 *
 */
public class MatriculaNaoRecuperadaException extends PortoException {

    public MatriculaNaoRecuperadaException(String message, LogManager log) {
        super(message, log);
    }

    /**
     * The cause must be non-null, since its message is read; a wrapped PortoException passes on
     * its recorded stack-trace detail.
     */
    public MatriculaNaoRecuperadaException(Throwable t, LogManager log) {
        super(t, log);
    }

    public MatriculaNaoRecuperadaException(String message, Throwable t, LogManager log) {
        super(message, t, log);
    }

    public MatriculaNaoRecuperadaException(UserMessageError userMessage, String message, Throwable t, LogManager log) {
        super(userMessage, message, t, log);
    }

    public MatriculaNaoRecuperadaException(UserMessageError userMessage, Throwable t, LogManager log) {
        super(userMessage, t, log);
    }

    public MatriculaNaoRecuperadaException(UserMessageError userMessage, String message, LogManager log) {
        super(userMessage, message, log);
    }

}
