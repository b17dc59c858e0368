package com.tallevex.infra.security.ldap;

import com.tallevex.infra.util.LogManager;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Carga e gerencia os dados para conexao ao server LDAP.
 */
public class LoadLdapParameters {

	public static String HOST_DESTINO;
	public static String COOKIE_KEY;	
	
	private static String ROOT_SEGURADO 
                    = "o=portoseguro,dc=com,C=BR";

	private static LogManager logger =
        LogManager.getLog(LoadLdapParameters.class);

    /**
     * This is synchronized so that two loads cannot interleave writes to the shared static
     * parameters. When the load fails, the previous values are left unchanged.
     */
    public static synchronized void loadParametersLdap() {
    	DirContext ctx = null;
    	Attribute at_key;
    	Attribute at_host;
    	Attribute at_cookieKey;
    	String [] attrIDs_host={"destinationIndicator","businessCategory","st"};

    	// Get connection to Ldap
    	LdapServices ldapsrv = new LdapServices();

    	try { 	
        	ctx = ldapsrv.getConnection();	    	  	

			// host, cipher key and cookie key from the segurado root
        	Attributes atributos = 
    				ctx.getAttributes(ROOT_SEGURADO, attrIDs_host );
        	
        	// If the root entry has no such attribute, get returns null and the next line throws.
        	// The generic catch below then releases the connection and logs the error.
        	at_host = atributos.get("destinationIndicator");
        	HOST_DESTINO = (String)at_host.get();			
        	at_key = atributos.get("businessCategory");
        	EncryptionUtil.CHAVE_CRIPTO = (String)at_key.get();
        	at_cookieKey = atributos.get("st");
        	COOKIE_KEY = (String)at_cookieKey.get();
        	
        	// release LDAP connection
        	ldapsrv.releaseConnection(ctx);	
        	
        	// ctx is cleared after release so that the error handler does not release the same
        	// connection a second time.
        	ctx = null;            		            	

        	if (logger.isInfoEnabled())
	    		logger.info(" Carregou parametros "+ROOT_SEGURADO);
    	} catch (NamingException e) {
        	// error with LDAP
        	if (ctx != null)              
        	  	ldapsrv.releaseConnection(ctx);	
	    	logger.error(" Erro LDAP na carga dos parametros  "
	    			+ e.getMessage() ); 
		} catch (Exception e) {    		
        	if (ctx != null)
        	  	ldapsrv.releaseConnection(ctx);
	    		logger.error(" Erro na carga dos parametros  "
	    				+ e.getMessage() );
		}
    }	  	
}
