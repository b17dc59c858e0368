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
	 * @param t
	 * @param log
	 */
	public ServiceException(Throwable t, LogManager log) {

		// The LogManager must not be null on any path that reaches the superclass logging.
		super(t, log);
	}

	/**
	 * Constructs a ServiceException with a Throwable and Log class
	 * 
	 * @param t
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(Throwable t, LogManager log, int nivelLog) {

		super(t, log, nivelLog);
	}
    
	/**
	 * Constructs a ServiceException with a central message, Throwable and Log class
	 * 
	 * @param message
	 * @param t
	 * @param log
	 */
	public ServiceException(String message, Throwable t, LogManager log) {

		super(message, t, log);
	}

	/**
	 * Constructs a ServiceException with a central message, Throwable and Log class
	 * 
	 * @param message
	 * @param t
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(String message, Throwable t, LogManager log, int nivelLog) {

		super(message, t, log, nivelLog);
	}

    /**
	 * Constructs a ServiceException with a UserMessage, central message, Throwable and Log class
	 * 
	 * @param error
	 * @param message
	 * @param t
	 * @param log
	 */
	public ServiceException(
	    UserMessageError error,
		String message,
		Throwable t,
		LogManager log) {

		// The error given here is applied after the superclass has built the exception, so it
		// takes precedence over any UserMessageError carried by a wrapped cause.
		super(error, message, t, log);
	}

	/**
	 * Constructs a ServiceException with a UserMessage, central message, Throwable and Log class
	 * 
	 * @param error
	 * @param message
	 * @param t
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(
	    UserMessageError error,
		String message,
		Throwable t,
		LogManager log,
		int nivelLog) {

		super(error, message, t, log, nivelLog);
	}

	/**
	 * Constructs a ServiceException with a UserMessage, Throwable and Log class
	 * 
	 * @param error
	 * @param t
	 * @param log
	 */
	public ServiceException(
	    UserMessageError error,
		Throwable t,
		LogManager log) {

		super(error, t, log);
	}
    
	/**
	 * Constructs a ServiceException with a UserMessage, Throwable and Log class
	 * 
	 * @param error
	 * @param t
	 * @param log
	 * @param nivelLog
	 */
	public ServiceException(
        UserMessageError error,
		Throwable t,
		LogManager log,
		int nivelLog) {

		super(error, t, log, nivelLog);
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
