/*
 * Converts a JMS message into a String. messageToString picks the branch by the message's runtime
 * type: text messages return their text, and bytes messages go to byteMessageToString, which
 * drains the body in chunks and decodes it. Map, object and any other message types are not
 * converted and yield null.
 */
package com.tallevex.infra.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class JavaMessageHelper {
	private static final LogManager LOGGER = LogManager.getLog(JavaMessageHelper.class);
	
	/**
	 * Size of the buffer for each readBytes call; it does not cap message length, since larger
	 * bodies are read over several passes.
	 */
	private static final int TAMANHO_MAXIMO_LINHA_BYTE = 1024;
	
    public static String messageToString(Message message) throws JMSException,IOException {
        TextMessage tm;
        BytesMessage bm;
        
        // Stays null for map, object and unrecognized message types, so callers must handle a null
        // result.
        String msg = null;
              
        if (message instanceof TextMessage){
        	if (LOGGER.isDebugEnabled())
        		LOGGER.debug("Nova mensagem TextMessage ...");
        	
            tm = (TextMessage)message;                    
            msg = tm.getText();
        } else if (message instanceof BytesMessage){
        	if (LOGGER.isDebugEnabled())        	
        		LOGGER.debug("Nova mensagem BytesMessage ...");
        	
            bm = (BytesMessage)message;                    
            msg = byteMessageToString(bm);
        } else if (message instanceof MapMessage){
        	// MapMessage nao eh convertida; retorna null
        	if (LOGGER.isDebugEnabled())
        		LOGGER.debug("Nova mensagem MapMessage ...");
        } else if (message instanceof ObjectMessage){
        	// ObjectMessage nao eh convertida; retorna null
        	if (LOGGER.isDebugEnabled())
        		LOGGER.debug("Nova mensagem ObjectMessage ...");
        }else{
        	if (LOGGER.isDebugEnabled())
        		LOGGER.debug("Nova mensagem [???] ...");        
        }
        
        if (LOGGER.isDebugEnabled())
        	LOGGER.debug("Mensagem OK");
                        
        return msg;
    }
    
    public static String byteMessageToString(BytesMessage bytesM) throws JMSException, IOException{
        int pos = 0;
        String stringMessage = null;
        
        try {
            byte[] b = new byte[ TAMANHO_MAXIMO_LINHA_BYTE ];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            // readBytes returns the count copied into b, or -1 at the end of the body, and resumes
            // from the body's current read position.
            while ( (pos = bytesM.readBytes( b ))  != -1){
                // Writes only pos bytes because the last chunk may fill part of b; a 2500-byte
                // body gives 1024, 1024, 452, then -1.
                baos.write( b, 0, pos);
            }
           
            try {
                baos.close();
            }catch( IOException ioe){
                LOGGER.error("baos.close(): Problema convertendo os bytes da mensagem para string ...");
                throw ioe;
            }
     
            // Decodes with the platform default charset.
            stringMessage = new String( baos.toByteArray() );
            
        } catch(JMSException e){
            LOGGER.error("Problema convertendo os bytes da mensagem para string ...");
            // Rethrown after logging so the caller still receives the original exception.
            throw e;
        }
        
        return stringMessage;
    }
    
}
