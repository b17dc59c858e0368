package com.tallevex.infra.util;

/**
 * Padrao de Excessao dos DAOs
 * 
 */
public class DAOException extends PortoRuntimeException {

	/**
	 * Construtor
	 * 
	 * @param message
	 * @param log
	 */
	public DAOException(String message, LogManager log) {
		// Each constructor hands the message, cause, user message and logger unchanged to
		// PortoRuntimeException.
		super(message, log);
	}

	/**
	 * Construtor
	 * 
	 * @param e
	 * @param log
	 */
	public DAOException(Throwable e, LogManager log) {
		super(e, log);
	}

	/**
	 * Construtor
	 * 
	 * @param userMessage
	 * @param e
	 * @param log
	 */
	public DAOException(UserMessageError userMessage, Throwable e,
			LogManager log) {
		// Use the UserMessageError forms when a message for the end user must go with the
		// technical cause.
		super(userMessage, e, log);
	}

	/**
	 * Construtor
	 * 
	 * @param userMessage
	 * @param message
	 * @param log
	 */
	public DAOException(UserMessageError userMessage, String message,
			LogManager log) {
		super(userMessage, message, log);
	}

	/**
	 * Construtor
	 * 
	 * @param message
	 * @param e
	 * @param log
	 */
	public DAOException(String message, Throwable e, LogManager log) {
		super(message, e, log);
	}

	/**
	 * Construtor
	 * 
	 * @param userMessage
	 * @param message
	 * @param e
	 * @param log
	 */
	public DAOException(UserMessageError userMessage, String message,
			Throwable e, LogManager log) {
		super(userMessage, message, e, log);
	}
}
