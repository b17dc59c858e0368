package com.tallevex.infra.security;

import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContextHolder;

/**
 * Acesso ao usuário da autenticação corrente.
 */
public class SecurityUtil {

    /**
     * @return o Usuario autenticado, ou null se não houver autenticação
     */
    public static Usuario getUsuario() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // Anonymous and other non-Usuario principals also yield null, so callers must null-check
        // even on authenticated requests.
        if (auth == null || !(auth.getPrincipal() instanceof Usuario)) {
            return null;
        }
        return (Usuario) auth.getPrincipal();
    }
}
