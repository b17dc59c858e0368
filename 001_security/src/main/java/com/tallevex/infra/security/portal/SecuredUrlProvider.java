/*
 * Renders an HTML page listing each secured URL with the authorities attached to it, addressed to
 * the user in the current security context. When built with checkAccessingRole true, the page is
 * refused unless that user holds ROLE_RUINFANALISTASEGURANCAINFO.
 */
package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.SecurityUtil;
import com.tallevex.infra.util.LogManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.AccessDeniedException;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;

public class SecuredUrlProvider extends AbstractSecurityContextInformationProvider {

    private static final LogManager logger = LogManager.getLog(SecuredUrlProvider.class);

    /**
     * Checked against the user's authorities through List.contains, so it matches by
     * GrantedAuthority equality, not by identity.
     */
    private static final GrantedAuthority DEFAULT_SECURITY_ROLE = new GrantedAuthorityImpl("ROLE_RUINFANALISTASEGURANCAINFO");

    /**
     * Set once at construction. When false, the role check is skipped entirely and the listing is
     * written for whoever reaches writeResponse.
     */
    private boolean checkAccessingRole;

    public SecuredUrlProvider(boolean checkAccessingRole) {
        this.checkAccessingRole = checkAccessingRole;
    }

    /**
     * Expects securedUrls to map each URL key to a List of authorities. Rows are written in the
     * map's iteration order.
     */
    protected void writeResponse(Map securedUrls, HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The check runs before getWriter, so a refused request writes nothing and ends in
        // AccessDeniedException. SecurityUtil.getUsuario() is called again for the warning and for
        // the page header.
        if (checkAccessingRole && !Arrays.asList(SecurityUtil.getUsuario().getAuthorities()).contains(DEFAULT_SECURITY_ROLE)) {
            logger.warn(new StringBuffer().append("Usuário tentando recuperar URLs com papéis de segurança. Tentativa de ganhar acesso ao sistema? Usuário: ").append(SecurityUtil.getUsuario().getUsername()).toString());
            throw new AccessDeniedException("Você não tem permissão para obter as informações solicitadas!");
        }

        PrintWriter writer = response.getWriter();

        writer.println("<html>");
        writer.println("<body>");

        // Header
        writer.println(new StringBuffer().append("<h4>Definições de segurança para aplicação solicitadas por ").append(SecurityUtil.getUsuario().getUsername()).toString());
        writer.println("</h4>");

        // Table
        writer.println("<table border='1'>");

        // Table headers
        writer.println("<tr>");
        writer.println("<th>URL</th>");
        writer.println("<th>Autoridades/Permissões</th>");
        writer.println("</tr>");

        // Populate URLs and Roles
        for (Iterator entryIt = securedUrls.entrySet().iterator(); entryIt.hasNext();) {
            Map.Entry url2role = (Map.Entry) entryIt.next();

            writer.println("<tr>");

            writer.println("<td>");
            writer.println(url2role.getKey());
            writer.println("</td>");
            writer.println("<td>");

            // Each authority goes on its own line, followed by a line-break tag. A URL with an
            // empty list therefore gets an empty cell.
            for (Iterator roleIt = ((List) url2role.getValue()).iterator(); roleIt.hasNext();) {
                writer.println(roleIt.next());
                writer.println("</br>");
            }
            writer.println("</td>");
            writer.println("</tr>");

        }

        writer.println("</table>");

        writer.println("</body>");
        writer.println("</html>");
    }
}
