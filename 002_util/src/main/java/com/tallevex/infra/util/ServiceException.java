package com.tallevex.infra.util;

/**
 * Receive the exception service. 
 */
public class ServiceException extends PortoException {

	/**
	 * Constructs a ServiceException with a central message
	 * and Log class
	 * 
	 * @param message
	 * @param log
	 */
	public ServiceException(String message, LogManager log) {

		// Every constructor here only passes its arguments to PortoException. The unwrapping, the
		// duplicate-log check and the level selection all happen in that class.
		super(message, log);
	}

	/**
	 * Constructs a ServiceException with a central message
	 * and Log class
	 * 
	 * @param message
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(String message, LogManager log, int nivelLog) {

		// nivelLog takes the NIVEL_LOG_* values from PortoRuntimeException, 0 (error) to 4
		// (debug).
		super(message, log, nivelLog);
	}
    
	/**
	 * Constructs a ServiceException with a Throwable and Log class
	 * 
	 * @param Throwable
	 * @param log
	 */
	public ServiceException(Throwable Throwable, LogManager log) {

		// The LogManager must not be null on any path that reaches the superclass logging.
		super(Throwable, log);
	}

	/**
	 * Constructs a ServiceException with a Throwable and Log class
	 * 
	 * @param Throwable
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(Throwable Throwable, LogManager log, int nivelLog) {

		super(Throwable, log, nivelLog);
	}
    
	/**
	 * Constructs a ServiceException with a central message, Throwable and Log class
	 * 
	 * @param message
	 * @param Throwable
	 * @param log
	 */
	public ServiceException(String message, Throwable Throwable, LogManager log) {

		super(message, Throwable, log);
	}

	/**
	 * Constructs a ServiceException with a central message, Throwable and Log class
	 * 
	 * @param message
	 * @param Throwable
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(String message, Throwable Throwable, LogManager log, int nivelLog) {

		super(message, Throwable, log, nivelLog);
	}

    /**
	 * Constructs a ServiceException with a UserMessage, central message, Throwable and Log class
	 * 
	 * @param error
	 * @param message
	 * @param Throwable
	 * @param log
	 */
	public ServiceException(
	    UserMessageError error,
		String message,
		Throwable Throwable,
		LogManager log) {

		// The error given here is applied after the superclass has built the exception, so it
		// takes precedence over any UserMessageError carried by a wrapped cause.
		super(error, message, Throwable, log);
	}

	/**
	 * Constructs a ServiceException with a UserMessage, central message, Throwable and Log class
	 * 
	 * @param error
	 * @param message
	 * @param Throwable
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(
	    UserMessageError error,
		String message,
		Throwable Throwable,
		LogManager log,
		int nivelLog) {

		super(error, message, Throwable, log, nivelLog);
	}

	/**
	 * Constructs a ServiceException with a UserMessage, Throwable and Log class
	 * 
	 * @param error
	 * @param Throwable
	 * @param log
	 */
	public ServiceException(
	    UserMessageError error,
		Throwable Throwable,
		LogManager log) {

		super(error, Throwable, log);
	}
    
	/**
	 * Constructs a ServiceException with a UserMessage, Throwable and Log class
	 * 
	 * @param error
	 * @param Throwable
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(
        UserMessageError error,
		Throwable Throwable,
		LogManager log,
		int nivelLog) {

		super(error, Throwable, log, nivelLog);
	}

	/**
	 * Constructs a ServiceException with a UserMessage, central message and Log class
	 * 
	 * @param error
	 * @param message
	 * @param log
	 */
	public ServiceException(
        UserMessageError error,
		String message,
		LogManager log) {

		super(error, message, log);
	}

	/**
	 * Constructs a ServiceException with a UserMessage, central message and Log class
	 * 
	 * @param error
	 * @param message
	 * @param log
	 */
	public ServiceException(
        UserMessageError error,
		String message,
		LogManager log,
		int nivelLog) {

		// Same as the three-argument form, but logs at the given level instead of error.
		super(error, message, log, nivelLog);
	}
}
