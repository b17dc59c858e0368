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
	 * @param Throwable
	 */
	public PortoRuntimeException(
		String message,
		Throwable Throwable) {

		super(message, Throwable);
		this.cause = Throwable;
	}

    /**
     *  Constructs a PortoRuntimeException of a Throwable
     * 
     * @param Throwable
     */
    public PortoRuntimeException(
        Throwable Throwable) {
        super(Throwable);
        this.cause = Throwable;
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
	 * @param Throwable
	 */
	public PortoRuntimeException(Throwable Throwable, LogManager log) {
		// The empty message means the log line holds only the class name and the cause detail,
		// with no "message - " prefix.
		this("", Throwable, log);
	}

	/**
	 * Constructs a PortoRuntimeException with a Log class and Throwable
	 * 
	 * @param log
	 * @param Throwable
	 * @param nivelLog
	 */
	public PortoRuntimeException(Throwable Throwable, LogManager log, int nivelLog) {
		this("", Throwable, log, nivelLog);
	}

	/**
	 * Constructs a PortoRuntimeException with a central message, Log class and Throwable
	 * 
	 * @param message
	 * @param Throwable
	 * @param log
	 */
	public PortoRuntimeException(String message, Throwable Throwable, LogManager log) {
		// Calls getMessage() on the given Throwable before any null check, so a null Throwable
		// fails here with a NullPointerException. The message shown by getMessage() is the
		// wrapper's, taken before unwrapping, not the message argument.
		super(Throwable.getMessage());
		initFileAppender(log);
		// Unwraps invocation and remote wrappers until the real cause is reached
		while (true) {
			if (Throwable instanceof InvocationTargetException) {
				Throwable = ((InvocationTargetException) Throwable).getTargetException();
			} else if (Throwable instanceof ServerException) {
				Throwable = ((ServerException) Throwable).detail;
			} else if (Throwable instanceof RemoteException) {
				Throwable = ((RemoteException) Throwable).detail;
			} else if (Throwable instanceof TransactionRolledbackException) {
				Throwable = ((TransactionRolledbackException) Throwable).detail;
			} else {
				break;
			}
		}
		// A wrapped PortoException or PortoRuntimeException has already built its stack text, so
		// that text and its UserMessageError are reused instead of printing a new trace.
		if ((Throwable instanceof PortoException)) {
                   detailCause = ((PortoException) Throwable).getDetailCause();
                   // Logging is skipped when the inner exception already wrote to the same log
                   // file as this one, so one failure is not logged twice in the same file.
                   flagLogger = isLogger((PortoException)Throwable);
                   error = ((PortoException) Throwable).getUserMessageError();
        } else if ((Throwable instanceof PortoRuntimeException)) {
            	   detailCause = ((PortoRuntimeException) Throwable).getDetailCause();
            	   flagLogger = isLogger((PortoRuntimeException)Throwable);
            	   error = ((PortoRuntimeException) Throwable).getUserMessageError();
        } else if (Throwable != null) {
                   setDetailCause(Throwable);
        }
        // Stores the unwrapped exception, not the one passed in. getCause() returns this field, so
        // callers see the innermost cause, which may be null.
        cause = Throwable;
        if (flagLogger) {
            logDetailCause(log, message, NIVEL_LOG_ERROR);
        }
	}

	/**
	 * Constructs a PortoRuntimeException with a central message, Log class and Throwable
	 * 
	 * @param message
	 * @param Throwable
	 * @param log
	 * @param nivelLog
	 */
	public PortoRuntimeException(String message, Throwable Throwable, LogManager log, 
			int nivelLog) {
		super(Throwable.getMessage());
		initFileAppender(log);

         // Unwraps invocation and remote wrappers until the real cause is reached
         while (true) {
                 if (Throwable instanceof InvocationTargetException) {
                         Throwable = ((InvocationTargetException) Throwable).getTargetException();
                 } else if (Throwable instanceof ServerException) {
                         Throwable = ((ServerException) Throwable).detail;
                 } else if (Throwable instanceof RemoteException) {
                         Throwable = ((RemoteException) Throwable).detail;
                 } else if (Throwable instanceof TransactionRolledbackException) {
                         Throwable = ((TransactionRolledbackException) Throwable).detail;
                 } else {
                         break;
                 }
         }
         if ((Throwable instanceof PortoException)) {
                 detailCause = ((PortoException) Throwable).getDetailCause();
                 flagLogger = isLogger((PortoException)Throwable);
                 error = ((PortoException) Throwable).getUserMessageError();
         } else if ((Throwable instanceof PortoRuntimeException)) {
                 detailCause = ((PortoRuntimeException) Throwable).getDetailCause();
                 flagLogger = isLogger((PortoRuntimeException)Throwable);
                 error = ((PortoRuntimeException) Throwable).getUserMessageError();
         } else if (Throwable != null) {
                 setDetailCause(Throwable);
         }

		cause = Throwable;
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
	 * @param Throwable
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		String message,
		Throwable Throwable,
		LogManager log) {
		this(message, Throwable, log);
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
	 * @param Throwable
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		String message,
		Throwable Throwable,
		LogManager log,
		int nivelLog) {
		this(message, Throwable, log, nivelLog);
		this.error = error;
	}

	/**
	 * 
	 * Constructs a PortoRuntimeException with UserMessage, Log class and Throwable
	 * 
	 * @param error
	 * @param Throwable
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		Throwable Throwable,
		LogManager log) {
		this(Throwable, log);
		this.error = error;
	}

	/**
	 * 
	 * Constructs a PortoRuntimeException with UserMessage, Log class and Throwable
	 * 
	 * @param error
	 * @param Throwable
	 * @param log
	 */
	public PortoRuntimeException(
		UserMessageError error,
		Throwable Throwable,
		LogManager log,
		int nivelLog) {
		this(Throwable, log, nivelLog);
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
		// The cases match the NIVEL_LOG_* constants from 0 to 4. Any other value is logged as
		// error.
		switch (nivelLog) {
			case 0 :
				log.error(detail.toString());
				break;
			case 1 :
				log.fatal(detail.toString());
				break;
			case 2 :
				log.warn(detail.toString());
				break;
			case 3 :
				log.info(detail.toString());
				break;
			case 4 :
				log.debug(detail.toString());
				break;
			default :
				log.error(detail.toString());
				break;
		}
	}

	private void setDetailCause(Throwable Throwable) {

		StringWriter detail = new StringWriter();
		// The full stack trace, including nested causes, is captured as text now, so later logging
		// does not need the Throwable.
		Throwable.printStackTrace(new PrintWriter(detail));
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
