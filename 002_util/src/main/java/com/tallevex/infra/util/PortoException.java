package com.tallevex.infra.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.ServerException;

import javax.transaction.TransactionRolledbackException;

import org.apache.log4j.FileAppender;

/**
 * Classe base responsável por lançar exceções nas camadas superiores.
 */
public class PortoException extends Exception {
    /**
     * The cause is kept in its own field, separate from Exception's, and getCause returns this
     * field.
     */
    private UserMessageError error;
    private Throwable cause;
    private String detailCause;
    private String logFile;
    /**
     * Becomes false when the wrapped exception already logs to the same file, so the same error is
     * not written twice.
     */
    private boolean flagLogger = true;
    public static final int NIVEL_LOG_ERROR = 0;
    public static final int NIVEL_LOG_FATAL = 1;
    public static final int NIVEL_LOG_WARN = 2;
    public static final int NIVEL_LOG_INFO = 3;
    public static final int NIVEL_LOG_DEBUG = 4;

    /**
     * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
     *          hierarquia de laçamento de exceções (não perdendo com isso
     *          o rastro da classe onde ocorreu a exceção)
     */
    public PortoException(String message, LogManager log) {
        super(message);
        initFileAppender(log);
        setDetailCause(this);
        logDetailCause(log, message, PortoException.NIVEL_LOG_ERROR);
    }

    /**
     * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
     *          hierarquia de laçamento de exceções (não perdendo com isso
     *          o rastro da classe onde ocorreu a exceção).
     *
     * nivelLog pode ser uma entre PortoException.NIVEL_LOG_ERROR,
     * PortoException.NIVEL_LOG_FATAL, PortoException.NIVEL_LOG_WARN,
     * PortoException.NIVEL_LOG_INFO,PortoException.NIVEL_LOG_DEBUG.
     * O default é PortoException.NIVEL_LOG_ERROR.
     */
    public PortoException(String message, LogManager log, int nivelLog) {
        super(message);
        initFileAppender(log);
        setDetailCause(this);
        logDetailCause(log, message, nivelLog);
    }


    public PortoException(Throwable t, LogManager log) {
        this("", t, log);
    }

    /**
     * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
     *          hierarquia de laçamento de exceções (não perdendo com isso
     *          o rastro da classe onde ocorreu a exceção).
     *
     * nivelLog pode ser uma entre PortoException.NIVEL_LOG_ERROR,
     * PortoException.NIVEL_LOG_FATAL, PortoException.NIVEL_LOG_WARN,
     * PortoException.NIVEL_LOG_INFO,PortoException.NIVEL_LOG_DEBUG.
     * O default é PortoException.NIVEL_LOG_ERROR.
     */
    public PortoException(Throwable t, LogManager log, int nivelLog) {
        this("", t, log,nivelLog);
    }


    /**
     * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
     *          hierarquia de laçamento de exceções (não perdendo com isso
     *          o rastro da classe onde ocorreu a exceção).
     */
    public PortoException(String message, Throwable t, LogManager log) {
        // Throws NullPointerException when t is null, before the null check further down.
        super(t.getMessage());
        initFileAppender(log);

        // Unwraps reflection, RMI and transaction wrappers until the real cause is reached; a null
        // detail ends the loop with t set to null.
        while (true) {
            if (t instanceof InvocationTargetException) {
                t = ((InvocationTargetException)t).getTargetException();
                continue;
            }

            if (t instanceof ServerException) {
                t = ((ServerException)t).detail;
                continue;
            }

            if (t instanceof RemoteException) {
                t = ((RemoteException)t).detail;
                continue;
            }

            if (t instanceof TransactionRolledbackException) {
                t = ((TransactionRolledbackException)t).detail;
                continue;
            }
            break;
        }

        // For a nested PortoException the original stack trace text and user message are reused,
        // not the stack trace of the wrapper.
        if (t instanceof PortoException) {
            this.detailCause = ((PortoException)t).getDetailCause();
            this.flagLogger = this.isLogger((PortoException)t);
            this.error = ((PortoException)t).getUserMessageError();
        } else if (t instanceof PortoRuntimeException) {
            this.detailCause = ((PortoRuntimeException)t).getDetailCause();
            this.flagLogger = this.isLogger((PortoRuntimeException)t);
            this.error = ((PortoRuntimeException)t).getUserMessageError();
        } else if (t != null) {
            setDetailCause(t);
        }

        this.cause = t;
        if (this.flagLogger) {
            logDetailCause(log, message, PortoException.NIVEL_LOG_ERROR);
        }
    }

    /**
      * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
      *          hierarquia de laçamento de exceções (não perdendo com isso
      *          o rastro da classe onde ocorreu a exceção).
      *
      * nivelLog pode ser uma entre PortoException.NIVEL_LOG_ERROR,
      * PortoException.NIVEL_LOG_FATAL, PortoException.NIVEL_LOG_WARN,
      * PortoException.NIVEL_LOG_INFO,PortoException.NIVEL_LOG_DEBUG.
      * O default é PortoException.NIVEL_LOG_ERROR.
      */
     public PortoException(String message, Throwable t, LogManager log,int nivelLog) {
         // Same unwrapping and logging as the constructor above, but at the given nivelLog.
         super(t.getMessage());
         initFileAppender(log);

         while (true) {
             if (t instanceof InvocationTargetException) {
                 t = ((InvocationTargetException)t).getTargetException();
                 continue;
             }

             if (t instanceof ServerException) {
                 t = ((ServerException)t).detail;
                 continue;
             }

             if (t instanceof RemoteException) {
                 t = ((RemoteException)t).detail;
                 continue;
             }

             if (t instanceof TransactionRolledbackException) {
                 t = ((TransactionRolledbackException)t).detail;
                 continue;
             }
             break;
         }

         if (t instanceof PortoException) {
             this.detailCause = ((PortoException)t).getDetailCause();
             this.flagLogger = this.isLogger((PortoException)t);
             this.error = ((PortoException)t).getUserMessageError();
         } else if (t instanceof PortoRuntimeException) {
             this.detailCause = ((PortoRuntimeException)t).getDetailCause();
             this.flagLogger = this.isLogger((PortoRuntimeException)t);
             this.error = ((PortoRuntimeException)t).getUserMessageError();
         } else if (t != null) {
             setDetailCause(t);
         }

         this.cause = t;
         if (this.flagLogger) {
             logDetailCause(log, message,nivelLog);
         }
     }


    /**
     * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
     *          hierarquia de laçamento de exceções (não perdendo com isso
     *          o rastro da classe onde ocorreu a exceção).
     */
    public PortoException(UserMessageError userMessage, String message,
                          Throwable t, LogManager log)
    {
        this(message, t, log);
        // Set after the delegated constructor, so the user message given here replaces any one
        // taken from the cause.
        error = userMessage;
    }


    /**
     * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
     *          hierarquia de laçamento de exceções (não perdendo com isso
     *          o rastro da classe onde ocorreu a exceção).
     *
     * nivelLog pode ser uma entre PortoException.NIVEL_LOG_ERROR,
     * PortoException.NIVEL_LOG_FATAL, PortoException.NIVEL_LOG_WARN,
     * PortoException.NIVEL_LOG_INFO,PortoException.NIVEL_LOG_DEBUG.
     * O default é PortoException.NIVEL_LOG_ERROR.
     */
    public PortoException(UserMessageError userMessage, String message,
                          Throwable t, LogManager log, int nivelLog)
    {
        this(message, t, log,nivelLog);
        error = userMessage;
    }

    /**
     * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
     *          hierarquia de laçamento de exceções (não perdendo com isso
     *          o rastro da classe onde ocorreu a exceção).
     */
    public PortoException(UserMessageError userMessage, Throwable t,
                          LogManager log)
    {
        this(t, log);
        error = userMessage;
    }

    /**
     * ATENÇÃO: Os dados guardados do objeto throwable mantem toda a sua
     *          hierarquia de laçamento de exceções (não perdendo com isso
     *          o rastro da classe onde ocorreu a exceção).
     *
     * nivelLog pode ser uma entre PortoException.NIVEL_LOG_ERROR,
     * PortoException.NIVEL_LOG_FATAL, PortoException.NIVEL_LOG_WARN,
     * PortoException.NIVEL_LOG_INFO,PortoException.NIVEL_LOG_DEBUG.
     * O default é PortoException.NIVEL_LOG_ERROR.
     */
    public PortoException(UserMessageError userMessage, Throwable t,
                          LogManager log, int nivelLog)
    {
        this(t, log, nivelLog);
        error = userMessage;
    }

    public PortoException(UserMessageError userMessage, String message,
                          LogManager log)
    {
        this(message, log);
        error = userMessage;
    }

    public PortoException(UserMessageError userMessage, String message,
                          LogManager log, int nivelLog)
    {
        this(message, log,nivelLog);
        error = userMessage;
    }

    public UserMessageError getUserMessageError() {
        return error;
    }

    /**
     * Returns false only when both exceptions log to the same file that is not null.
     */
    private boolean isLogger(PortoException e) {
        if (this.logFile != null) {
            if (this.logFile.equals(e.getFile())) {
                return false;
            }
        }

        return true;
    }

    private boolean isLogger(PortoRuntimeException e) {
        if (this.logFile != null) {
            if (this.logFile.equals(e.getFile())) {
                return false;
            }
        }

        return true;
    }

    protected String getFile() {
        return this.logFile;
    }

    /**
     * When the log has no FileAppender, logFile stays null and the nested exception is always
     * logged again.
     */
    private void initFileAppender(LogManager log) {
        FileAppender appender = log.getFileAppender();
        if (appender != null) {
            this.logFile = appender.getFile();
        }
    }

    private void logDetailCause(LogManager log, String message,int nivelLog) {
        // Log format: a newline, the class name, "Origem: ", the message when not empty, then the
        // stored stack trace.
        StringBuffer detail = new StringBuffer("\n");
        detail.append(this.getClass().getName()).append("\nOrigem: ");

        if ((message != null) && (!message.equals(""))) {
            detail.append(message).append(" - ");
        }

        detail.append(this.detailCause);

        switch (nivelLog) {
            case PortoException.NIVEL_LOG_ERROR: {
                log.error(detail.toString());
                break;
            }
            case PortoException.NIVEL_LOG_FATAL: {
                log.fatal(detail.toString());
                break;
            }
            case PortoException.NIVEL_LOG_WARN: {
                log.warn(detail.toString());
                break;
            }
            case PortoException.NIVEL_LOG_INFO: {
                log.info(detail.toString());
                break;
            }
            case PortoException.NIVEL_LOG_DEBUG: {
                log.debug(detail.toString());
                break;
            }
            // Unknown levels are logged as error.
            default : {
                log.error(detail.toString());
                break;
            }
        }

    }

    /*
     * Guarda o stack trace do throwable como detalhe da causa
     */
    private void setDetailCause(Throwable t) {
        StringWriter detail = new StringWriter();
        t.printStackTrace(new PrintWriter(detail));

        this.detailCause = detail.toString();
    }

    protected String getDetailCause() {
        return this.detailCause;
    }

    public Throwable getCause() {
        return this.cause;
    }
}
