/*
 * Exception raised by LookupMaker when the JNDI lookup or the reflective create call fails; every
 * constructor only forwards its arguments to PortoException.
 */
package com.tallevex.infra.util;

/**
 * Exce\u00e7\u00e3o que pode ser lan\u00e7ada pela classe LookupMaker.
 */
public class LookupMakerException extends PortoException {
	
	public LookupMakerException(String msg, LogManager log) {
		super(msg, log);
	}

	public LookupMakerException(Throwable cause, LogManager log) {
		super(cause, log);
	}

	public LookupMakerException(String msg, Throwable cause, LogManager log) {
		super(msg, cause, log);
	}
	
    public LookupMakerException(UserMessageError userMessageError, String message, Throwable throwable, LogManager log) {
        super(userMessageError, message, throwable, log);
    }
    
    /**
     * Form used by LookupMaker, with an error holding the generic message key plus the naming or
     * reflection failure.
     */
    public LookupMakerException(UserMessageError userMessageError, Throwable throwable, LogManager log) {
        super(userMessageError,  throwable, log);
    }

    public LookupMakerException(UserMessageError userMessageError, String message, LogManager log) {
        super(userMessageError, message, log);
    }

}
