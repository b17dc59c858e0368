package com.tallevex.infra.security.ldap;

/**
 * Usuário configurado localmente (ambientes de teste/desenvolvimento).
 * <br>portal: nome do TipoPortal sem o prefixo PORTAL_ (ex: CORPORATIVO)
 * <br>authorities: papéis separados por vírgula
 */
public class LocalUser {
    /**
     * Plain bean filled through setters; no field is validated here.
     */
    private String username;
    private String password;
    /**
     * For example, "CORPORATIVO" for TipoPortal.PORTAL_CORPORATIVO.
     */
    private String portal;
    /**
     * For example, "EXEADMIN,EXEUSUARIO".
     */
    private String authorities;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPortal() {
        return portal;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public String getAuthorities() {
        return authorities;
    }

    public void setAuthorities(String authorities) {
        this.authorities = authorities;
    }
}
