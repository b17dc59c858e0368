/*
 * Loads two sets of LDAP connection settings (URL, admin DN, password, root suffix) from the
 * classpath resource /properties/config.properties when constructed, then hands one set back per
 * call as a map chosen by portal type. The settings live in four parallel two-element arrays
 * indexed by PDIP and PORTA, and getLdapServer copies one index into a map whose keys match the
 * parameter names of the LdapRoles constructor.
 */
package com.tallevex.infra.security.ldap;

import com.tallevex.infra.security.portal.TipoPortal;
import com.tallevex.infra.util.LogManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class LdapStore {

    // logs
    private static final LogManager logger = 
        LogManager.getLog(LdapStore.class);

    //prop ldap
    private static final String sLdapProperties="/properties/config";

    // indices dos containers nos arrays de configuracao
    private static final int PDIP = 0;
    /**
     * getLdapServer returns the PORTA slot for PORTAL_SEGURADO and the PDIP slot for every other
     * portal type.
     */
    private static final int PORTA = 1;

    private boolean bPropsLoaded = false;
    /**
     * The arrays are parallel: the same index across all four holds one server's settings.
     */
    private String[] ldapurl = null;
    private String[] ldapadm = null;
    private String[] ldappwd = null;
    private String[] ldaproot = null;

    //Construtor
    public LdapStore(){

        String sLdapHost = null;
        String sLdapPort = null;
        String sLdapManagerDN = null;
        String sLdapManagerPW = null;
        String baseDN = null;
        InputStream ins = null;

        if (bPropsLoaded) {
			return;
		}
		    // The arrays are allocated before the try, so if loading fails they still exist but
		    // slots not yet assigned stay null.
		    ldapurl = new
		    String[2];
		    ldapadm  = new String[2];
		    ldappwd  = new String[2];
		    ldaproot = new String[2];


        //Pesquisa o arquivo /properties/config se bPropsLoaded=false
        try{
			// If the resource is missing, getResourceAsStream yields null and Properties.load
			// throws; the catch below logs it.
			ins =
				getClass().getResourceAsStream( sLdapProperties+".properties");
			Properties ldapProps = new Properties();
			ldapProps.load( ins );

            // pega container principal
			sLdapHost = ldapProps.getProperty("PortalLdapHost","ldap-host.example");
            sLdapPort = ldapProps.getProperty("PortalLdapPort","389");
			sLdapManagerDN = ldapProps.getProperty("PortalLDAPAdmin","cn=root");
			sLdapManagerPW = ldapProps.getProperty("PortalLDAPPasswd","");
			baseDN = ldapProps.getProperty("PortalLdapRootSuffix","o=exampleorg,dc=com,c=br");

            ldapurl[PORTA]	=  new StringBuffer().append("ldap://").append(sLdapHost).append(":").append(sLdapPort).toString();
            ldapadm[PORTA]	= sLdapManagerDN;
			ldappwd[PORTA]  = sLdapManagerPW;
			ldaproot[PORTA] = baseDN;


            //Pega container secundario
            sLdapHost = ldapProps.getProperty("LDAPURL","ldap://ldap-host.example:389");
            sLdapManagerDN = ldapProps.getProperty("LDAPAdmin","cn=root");
            sLdapManagerPW = ldapProps.getProperty("LDAPPasswd","");
            baseDN = ldapProps.getProperty("ROOTSUFFIX","o=exampleorg,c=br");

            ldapurl[PDIP]	= sLdapHost;
            ldapadm[PDIP]	= sLdapManagerDN;
			ldappwd[PDIP]   = sLdapManagerPW;
			ldaproot[PDIP]  = baseDN;

            bPropsLoaded = true;

            String msg = new StringBuffer().append("New instance() '/properties/config urls:'").append(ldapurl[PDIP]).append("' e '").append(ldapurl[PORTA]).append(" Adms:'").append(ldapadm[PDIP]).append("' e '").append(ldapadm[PORTA]).append("'").toString();
            logger.info(msg);

        }  catch (Exception e) {  // exception
            // The exception is only logged, so the constructor still returns an instance, possibly
            // with null settings.
            String err = new StringBuffer().append("New instance(): EXCEPTION N\u00e3o achou o arquivo '/properties/config message:").append(e.getMessage()).toString();
            logger.error(err);
        } finally {
            // fecha o arquivo de propriedades
            try {
                // Closing in finally releases the stream on success or failure; errors from close
                // are ignored.
                if (ins != null) ins.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Retorna os parametros de conexao LDAP, tanto para o portal segurado como para
	 * o container PDIP.
     */
    public HashMap getLdapServer(TipoPortal portal) {

        // A new map is built on each call, so changes a caller makes to it do not reach the stored
        // arrays.
        HashMap hm = new HashMap();

		// A null portal throws NullPointerException here.
		if (portal.equals(TipoPortal.PORTAL_SEGURADO)) {
			hm.put("ldapProviderUrl",ldapurl[PORTA]);
	        hm.put("ldapAdminDn",ldapadm[PORTA]);
	        hm.put("ldapAdminPassword",ldappwd[PORTA]);
	        hm.put("ldapRootSuffix",ldaproot[PORTA]);

		} else { // pdip

	        hm.put("ldapProviderUrl",ldapurl[PDIP]);
	        hm.put("ldapAdminDn",ldapadm[PDIP]);
	        hm.put("ldapAdminPassword",ldappwd[PDIP]);
	        hm.put("ldapRootSuffix",ldaproot[PDIP]);
		}
        return hm;
    }

}
