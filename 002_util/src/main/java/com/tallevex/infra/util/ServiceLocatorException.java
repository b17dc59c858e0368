package com.tallevex.infra.util;

/**
 * A checked exception raised by locator lookups.
 */
public class ServiceLocatorException extends Exception {

    /**
     * Constructor
     * @param el enclosed exception
     */
    public ServiceLocatorException(Exception el){
        // Only the message of the enclosed exception is kept, not its cause.
        super(el.getMessage());
    }

    /**
     * Constructor
     * @param message exception message
     */
    public ServiceLocatorException(String message){
        super(message);
    }
}
