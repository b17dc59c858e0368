package com.tallevex.infra.security.ldap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * InvocationDefinitionSource based on data provided by the declaration in the
 * application context.
 *                                                
 */
public class LocalInvocationDefinitionSource 
    extends AbstractInvocationDefinitionSource {

    //~ Instance fields ----------------------------------------------------------------------------

    private Map urlsToRoles;

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Returns a map with entries <br>
     *  - key: Url pattern <br>
     *  - value: normalized list of the <code>GrantedAuthority</code> (one 
     *  string <code>ROLE_+code</code> for each role). <br><br>
     *  
     * The data is based on <code>urlsToRoles</code> data set by the spring
     * injection container, known at the <code>afterPropertiesSet</code> method.
     */
    protected Map readUrl2RoleConfigurationData() {
        // A LinkedHashMap keeps the patterns in the order the injected map iterates them, which
        // matters when the first matching pattern wins.
        Map retMap = new LinkedHashMap();

        Iterator entryIt = urlsToRoles.entrySet().iterator();
        while (entryIt.hasNext()) {
            Map.Entry urlToRoles = (Map.Entry) entryIt.next();
            String url = (String) urlToRoles.getKey();
            String rolesStr = (String) urlToRoles.getValue();
            List roles = getNormalizedRoles(rolesStr);
            retMap.put(url, roles);
        }
      
        return retMap;
    }

    /**
     * Converts a comma-separated list of roles to a list of normalized role names
     * (<code>ROLE_</code> plus the upper-cased role).
     */
    public static List getNormalizedRoles(String rolesStr) {
        // StringUtils.split drops empty tokens and does not trim them. "a,,b" gives two roles, "
        // b" becomes "ROLE_ B", and a null input gives an empty list.
        String[] splitedRoles = StringUtils.split(StringUtils.defaultString(rolesStr), ',');
        List roles = new ArrayList(splitedRoles.length);

        for (int i = 0; i < splitedRoles.length; i++) {
            // Each role becomes ROLE_ plus its upper-cased value, so "admin,user" gives
            // [ROLE_ADMIN, ROLE_USER].
            String normalizedRole = "ROLE_" +
            StringUtils.upperCase(splitedRoles[i]);
            roles.add(normalizedRole);
        }
        
        return roles;
    }

    /**
     * The value returned consists of the map of key/value data set by the spring injection across 
     * the <code>setUrlsToRoles</code> method.
     */
    public Map getUrlsToRoles() {
        // This returns the injected map itself, so changes made by the caller affect later reads.
        return urlsToRoles;
    }

    public void setUrlsToRoles(Map urlsToRoles) {
        this.urlsToRoles = urlsToRoles;
    }
    
    public void afterPropertiesSet() throws Exception {
        // The null check has to come before the superclass initialisation, which is expected to
        // read the configuration through readUrl2RoleConfigurationData.
        Validate.notNull(urlsToRoles, "Mapa de URLs/recursos deve ser fornecido!");
        super.afterPropertiesSet();
    }
}
