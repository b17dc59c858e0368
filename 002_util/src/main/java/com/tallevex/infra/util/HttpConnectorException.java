/*
 * Checked exception offering only a no-argument constructor and a message constructor.
 */
package com.tallevex.infra.util;

public class HttpConnectorException extends Exception 
{
    public HttpConnectorException() 
    {
        super();
    }

    public HttpConnectorException(String message) 
    {
        super(message);
    }  
}
