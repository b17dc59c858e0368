package com.tallevex.infra.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.ServerException;

import javax.transaction.TransactionRolledbackException;

import org.apache.log4j.FileAppender;

/**
 * Receive the runtime exception. 
 * 
 *
 */
public class PortoRuntimeException extends RuntimeException {

	private UserMessageError error;
	private Throwable cause;
	private String detailCause;
	private String logFile;
	private boolean flagLogger = true;
	public static final int NIVEL_LOG_ERROR = 0;
	public static final int NIVEL_LOG_FATAL = 1;
	public static final int NIVEL_LOG_WARN = 2;
	public static final int NIVEL_LOG_INFO = 3;
	public static final int NIVEL_LOG_DEBUG = 4;

	/**
	 * Constructs a PortoRuntimeException with a central message
	 * 
	 * @param message
	 * @param t
	 */
	public PortoRuntimeException(
		String message,
		Throwable t) {

		super(message, t);
		this.cause = t;
	}

    /**
     *  Constructs a PortoRuntimeException of a Throwable
     * 
     * @param t
     */
    public PortoRuntimeException(
        Throwable t) {
        super(t);
        this.cause = t;
    }
    
	/**
	 * Constructs a PortoRuntimeException with a Log class
	 * and message.
	 * 
	 * @param log
	 * @param message
	 */
	public PortoRuntimeException(String message, LogManager log) {
		super(message);
		initFileAppender(log);
		// Here detailCause is built from this exception's own stack trace, because there is no
		// cause to describe.
		setDetailCause(this); // Propaga o próprio objeto para se dar o
                              // printStackTrace
		logDetailCause(log, message, NIVEL_LOG_ERROR);
	}

	/**
	 * Constructs a PortoRuntimeException with a Log class
	 * and message.
	 * 
	 * @param log
	 * @param message
	 * @param nivelLog
	 */
	public PortoRuntimeException(String message, LogManager log, int nivelLog) {
		super(message);
		initFileAppender(log);
		setDetailCause(this);
		logDetailCause(log, message, nivelLog);
	}

	/**
	 * Constructs a PortoRuntimeException with a Log class and Throwable
	 * 
	 * @param log
	 * @param t
	 */
	public PortoRuntimeException(Throwable t, LogManager log) {
		// The empty message means the log line holds only the class name and the cause detail,
		// with no "message - " prefix.
		this("", t, log);
	}

	/**
	 * Constructs a PortoRuntimeException with a Log class and Throwable
	 * 
	 * @param log
	 * @param t
	 * @param nivelLog
	 */
	public PortoRuntimeException(Throwable t, LogManager log, int nivelLog) {
		this("", t, log, nivelLog);
	}

	/**
	 * Constructs a PortoRuntimeException with a central message, Log class and Throwable
	 * 
	 * @param message
	 * @param t
	 * @param log
	 */
	public PortoRuntimeException(String message, Throwable t, LogManager log) {
		// Calls getMessage() on the given Throwable before any null check, so a null Throwable
		// fails here with a NullPointerException. The message shown by getMessage() is the
		// wrapper's, taken before unwrapping, not the message argument.
		super(t.getMessage());
		initFileAppender(log);
		// Unwraps invocation and remote wrappers until the real cause is reached
		while (true) {
			if (t instanceof InvocationTargetException) {
				t = ((InvocationTargetException) t).getTargetException();
			} else if (t instanceof ServerException) {
				t = ((ServerException) t).detail;
			} else if (t instanceof RemoteException) {
				t = ((RemoteException) t).detail;
			} else if (t instanceof TransactionRolledbackException) {
				t = ((TransactionRolledbackException) t).detail;
			} else {
				break;
			}
		}
		// A wrapped PortoException or PortoRuntimeException has already built its stack text, so
		// that text and its UserMessageError are reused instead of printing a new trace.
		if ((t instanceof PortoException)) {
                   detailCause = ((PortoException) t).getDetailCause();
                   // Logging is skipped when the inner exception already wrote to the same log
                   // file as this one, so one failure is not logged twice in the same file.
                   flagLogger = isLogger((PortoException)t);
                   error = ((PortoException) t).getUserMessageError();
        } else if ((t instanceof PortoRuntimeException)) {
            	   detailCause = ((PortoRuntimeException) t).getDetailCause();
            	   flagLogger = isLogger((PortoRuntimeException)t);
            	   error = ((PortoRuntimeException) t).getUserMessageError();
        } else if (t != null) {
                   setDetailCause(t);
        }
        // Stores the unwrapped exception, not the one passed in. getCause() returns this field, so
        // callers see the innermost cause, which may be null.
        cause = t;
        if (flagLogger) {
            logDetailCause(log, message, NIVEL_LOG_ERROR);
        }
	}

	/**
	 * Constructs a PortoRuntimeException with a central message, Log class and Throwable
	 * 
	 * @param message
	 * @param t
	 * @param log
	 * @param nivelLog
	 */
	public PortoRuntimeException(String message, Throwable t, LogManager log, 
			int nivelLog) {
		super(t.getMessage());
		initFileAppender(log);

         // Unwraps invocation and remote wrappers until the real cause is reached
         while (true) {
                 if (t instanceof InvocationTargetException) {
                         t = ((InvocationTargetException) t).getTargetException();
                 } else if (t instanceof ServerException) {
                         t = ((ServerException) t).detail;
                 } else if (t instanceof RemoteException) {
                         t = ((RemoteException) t).detail;
                 } else if (t instanceof TransactionRolledbackException) {
                         t = ((TransactionRolledbackException) t).detail;
                 } else {
                         break;
                 }
         }
         if ((t instanceof PortoException)) {
                 detailCause = ((PortoException) t).getDetailCause();
                 flagLogger = isLogger((PortoException)t);
                 error = ((PortoException) t).getUserMessageError();
         } else if ((t instanceof PortoRuntimeException)) {
                 detailCause = ((PortoRuntimeException) t).getDetailCause();
                 flagLogger = isLogger((PortoRuntimeException)t);
                 error = ((PortoRuntimeException) t).getUserMessageError();
         } else if (t != null) {
                 setDetailCause(t);
         }

		cause = t;
		if(flagLogger){
			logDetailCause(log, message, nivelLog);
		}
	}

	/**
	 * 
	 * Constructs a PortoRuntimeException with UserMessage, central message, Log class and Throwable
	 * 
	 * @param error
	 * @param message
	 * @param t
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		String message,
		Throwable t,
		LogManager log) {
		this(message, t, log);
		// Set after the delegated constructor has run, so it replaces any UserMessageError copied
		// from a wrapped Porto exception.
		this.error = error;
	}

	/**
	 * 
	 * Constructs a PortoRuntimeException with UserMessage, central message, Log class and Throwable
	 * 
	 * @param error
	 * @param message
	 * @param t
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		String message,
		Throwable t,
		LogManager log,
		int nivelLog) {
		this(message, t, log, nivelLog);
		this.error = error;
	}

	/**
	 * 
	 * Constructs a PortoRuntimeException with UserMessage, Log class and Throwable
	 * 
	 * @param error
	 * @param t
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		Throwable t,
		LogManager log) {
		this(t, log);
		this.error = error;
	}

	/**
	 * 
	 * Constructs a PortoRuntimeException with UserMessage, Log class and Throwable
	 * 
	 * @param error
	 * @param t
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		Throwable t,
		LogManager log,
		int nivelLog) {
		this(t, log, nivelLog);
		this.error = error;
	}

	/**
	 * Constructs a PortoRuntimeException with UserMessage, central message and Log class
	 * 
	 * @param error
	 * @param message
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		String message,
		LogManager log) {
		this(message, log);
		this.error = error;
	}

	/**
	 * Constructs a PortoRuntimeException with UserMessage, central message and Log class
	 * 
	 * @param error
	 * @param message
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		String message,
		LogManager log,
		int nivelLog) {
		this(message, log, nivelLog);
		this.error = error;
	}

	/**
	 * Returns a UserMessageError instance
	 * 
	 */
	public UserMessageError getUserMessageError() {
		return this.error;
	}

	private boolean isLogger(PortoException e) {

		// Returns true when either file is unknown, so logging only stops when both exceptions
		// write to the same known file.
		if (logFile != null && logFile.equals(e.getFile())) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isLogger(PortoRuntimeException e) {

		if (logFile != null && logFile.equals(e.getFile())) {
			return false;
		} else {
			return true;
		}
	}

	protected String getFile() {
		return logFile;
	}

	// Este método privado seta o arquivo de log default do Log
	// para que outros objetos possam fazer referência a este mesmo
	// arquivo a fim de evitar a duplicidade de log.

	private void initFileAppender(LogManager log) {

		// Keeps the appender's file name for isLogger. The log itself must not be null, because
		// getFileAppender is called on it.
		FileAppender appender = log.getFileAppender();
		if (appender != null) {
			logFile = appender.getFile();
		}
	}

	private void logDetailCause(LogManager log, String message, int nivelLog) {

		// Message layout is newline, class name, "\nOrigem: ", then the optional "message - ",
		// then detailCause, which may print as "null" if it was never set.
		StringBuffer detail = new StringBuffer("\n");
		detail.append(this.getClass().getName()).append("\nOrigem: ");

		if (message != null && !message.equals("")) {
			detail.append(message).append(" - ");
		}
		detail.append(detailCause);
		// Any value other than the NIVEL_LOG_* constants is logged as error.
		switch (nivelLog) {
			case NIVEL_LOG_ERROR :
				log.error(detail.toString());
				break;
			case NIVEL_LOG_FATAL :
				log.fatal(detail.toString());
				break;
			case NIVEL_LOG_WARN :
				log.warn(detail.toString());
				break;
			case NIVEL_LOG_INFO :
				log.info(detail.toString());
				break;
			case NIVEL_LOG_DEBUG :
				log.debug(detail.toString());
				break;
			default :
				log.error(detail.toString());
				break;
		}
	}

	private void setDetailCause(Throwable t) {

		StringWriter detail = new StringWriter();
		// The full stack trace, including nested causes, is captured as text now, so later logging
		// does not need the Throwable.
		t.printStackTrace(new PrintWriter(detail));
		detailCause = detail.toString();

	}

	protected String getDetailCause() {
		return detailCause;
	}

	/**
	 * Overrides Throwable.getCause() with the field set by the constructors.
	 */
	public Throwable getCause() {
		return this.cause;
	}

}
