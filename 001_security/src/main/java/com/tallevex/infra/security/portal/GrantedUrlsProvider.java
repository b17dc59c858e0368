package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.SecurityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.GrantedAuthority;

/**
 * Classe que recebe solicitações por exemplo para exibição dos links de um
 * portal à partir de informações de papéis do usuário. <br>
 * Ela recebe, se solicitada, as urls as quais o usuário tem acesso e retorna
 * numa lista separada por ';'<br>Ex: <i>/user/add.do;/user/list.do;</i>
 * 
 * 
 */
public class GrantedUrlsProvider extends AbstractSecurityContextInformationProvider {
	protected void writeResponse(Map securedUrls, HttpServletRequest request, HttpServletResponse response,
            FilterChain chain) throws IOException, ServletException {
	    // TODO - usar EL para sair dessa loucura de For
	    GrantedAuthority[] grantAuth = SecurityUtil.getUsuario().getAuthorities();
	    // Role names are copied out as plain strings, since the map lists roles as String and
	    // contains() compares by equals.
	    List authorities = new ArrayList(grantAuth.length);
        for (int i = 0; i < grantAuth.length; i++) {
            GrantedAuthority authority = grantAuth[i];
            authorities.add(authority.getAuthority());
        }

        // Aqui um algoritmo desalmado para descobrir quais são as urls em que
        // este usuário tem acesso
        // No pior caso, em tempo N^2
        
        List grantedUrlList = new ArrayList();
        // A URL is added once, at its first role the user holds.
        for (Iterator entryIt = securedUrls.entrySet().iterator(); entryIt
                .hasNext();) {
            Map.Entry urlToRole = (Map.Entry) entryIt.next();
            List roleList = (List) urlToRole.getValue();
            for (Iterator roleIt = roleList.iterator(); roleIt.hasNext();) {
                String role = (String) roleIt.next();
                if (authorities.contains(role)) {
                    grantedUrlList.add(urlToRole.getKey());
                    break;
                }
            }
        }
		
		// Output is every URL followed by ';', including after the last one; with no match the
		// body is empty.
		response.setContentType("text/plain");
		
		
		for (Iterator entryIt = grantedUrlList.iterator(); entryIt.hasNext();) {
			String url = (String) entryIt.next();
			response.getWriter().write(url);
			response.getWriter().write(";");
        }	
	}
}
