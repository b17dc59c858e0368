package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.ldap.LdapInvocationDefinitionSource;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Classe Helper para ajudar na criação do whitelist de URLs da
 * aplicação. Serve para exportar para o xml da aplicação o bean
 * <b>mockObjectDefinitionSource</b>. Serve para poupar tempo e evitar erros
 * de digitação.
 * 
 */
public class LdapObjectSourceHelper {

	
	// Recebe a sigla e o contextRoot do sistema e imprime o bean
	// para ser copiado em bloco para o application-security.xml
	public static void main(String[] args) {
	    // Exactly two arguments are required: the acronym, then the context root.
	    if (args.length != 2) {
	        throw new IllegalArgumentException("Sigla e contextRoot do sistema devem ser passados");
	    }
	    
	    String sigla = args[0];
	    String contextRoot = args[1];
	    
		Map urlToRole = LdapInvocationDefinitionSource.getLdapSecuredUrlsToRoles(sigla, contextRoot, false);
		// TreeMap orders the URLs alphabetically so the generated XML is stable between runs.
		Map sorted = new TreeMap(urlToRole);
		
		buildSecurityDefSource(sorted );
	}

    private static void buildSecurityDefSource(Map urlToRole) {
		System.out.println("<bean id=\"mockObjectDefinitionSource\" class=\"com.tallevex.infra.security.ldap.LocalInvocationDefinitionSource\">");
		System.out.println("    <property name=\"urlsToRoles\">");
		System.out.println("        <util:map>");
		for (Iterator entryIt = urlToRole.entrySet().iterator(); entryIt.hasNext();) {
			Map.Entry entry = (Map.Entry) entryIt.next();
			String url = (String) entry.getKey();
			List roleList = (List) entry.getValue();
			// Aborts the whole export rather than emitting a URL that no role can reach.
			if (roleList == null || roleList.isEmpty()) {
			    throw new IllegalStateException("URL não tem acesso nenhum associado? " + url);
			}
					
			
			// Roles are joined with commas and no trailing comma, e.g. [A, B] becomes "A,B".
			StringBuffer roles = new StringBuffer();
			for (Iterator roleIt = roleList.iterator(); roleIt.hasNext(); ) {
				String r = (String) roleIt.next();
				if (roles.length() != 0)
					roles.append(",");
				roles.append(r);	
			}
			
			// URL and roles are printed as-is with no XML escaping, so quotes or '&' in them would
			// break the output.
			System.out.print("            <entry key=\"");
			System.out.print(url);
			System.out.print("\" value=\"");
			System.out.print(roles);
			System.out.print("\"/>");			
			System.out.println();
		}
		System.out.println("        </util:map>");
		System.out.println("    </property>");
		System.out.println("</bean>");
    }
}
