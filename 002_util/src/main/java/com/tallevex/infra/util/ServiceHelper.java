package com.tallevex.infra.util;

/**
 * 
 * <P>
 * Classe para ser utilizada pelo Helpers de serviço.
 * </p>
 * 	
 */
public abstract class ServiceHelper implements Helper {
    
}
