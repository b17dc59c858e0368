/*
 * Authenticated principal built on Spring Security's User. It adds a TipoUsuario, the employee
 * type and a set of profile fields that setters fill after construction. It also derives the
 * legacy registration parts (type letter, company, number) by slicing the username. The account is
 * always created enabled, non-expired and non-locked, so only the credentials and authorities
 * decide access.
 */
package com.tallevex.infra.security;

import org.springframework.security.GrantedAuthority;
import org.springframework.security.userdetails.User;

/**
 * Usuário autenticado (principal) com os dados vindos do LDAP ou da
 * configuração local.
 */
public class Usuario extends User {

    private static final long serialVersionUID = 1L;

    /**
     * isCorretor compares this by identity, since TipoUsuario does not override equals.
     */
    private TipoUsuario type;
    private String employeeType;
    private String nomeCompleto;
    private String ramal;
    private String susep;
    private String email;
    private String siglaMacroSistema;
    private String codigoPrestador;
    private String classeAccesso;
    private String cpf;
    private String sesnum;
    private String codret;

    public Usuario(TipoUsuario type, String username, String password, String employeeType, GrantedAuthority[] authorities) {
        // The four true flags mark the account as enabled, not expired, with credentials not
        // expired and not locked.
        super(username, password, true, true, true, true, authorities);
        this.type = type;
        this.employeeType = employeeType;
    }

    public TipoUsuario getType() {
        return type;
    }

    public boolean isCorretor() {
        return TipoUsuario.USER_CORRETOR.equals(type);
    }

    /**
     * Tipo de matrícula legado: a primeira letra do usuário (F, P, T, ...).
     */
    public String getTipoUsuarioLegado() {
        // Takes the first character, e.g. F for F0300042.
        return getUsername().substring(0, 1);
    }

    /**
     * Empresa da matrícula: dois dígitos após o tipo para "F", senão zero.
     */
    public Short getCodigoEmpresa() {
        if ("F".equals(getTipoUsuarioLegado())) {
            // For F0300042 the two characters after the letter are 03, which gives 3. An F
            // username shorter than three characters throws StringIndexOutOfBoundsException.
            return Short.valueOf(getUsername().substring(1, 3));
        }
        return new Short((short) 0);
    }

    /**
     * Número da matrícula, conforme o layout de PortalUtil: F + empresa(2) +
     * matrícula(5), P ou T + 0 + matrícula(6), demais tipos + matrícula(7).
     */
    public Integer getCodigoFuncionario() {
        // Where the number starts depends on the type letter. A remainder that is not a valid int
        // throws NumberFormatException.
        String tipo = getTipoUsuarioLegado();
        if ("F".equals(tipo)) {
            // F0300042 skips the letter and the company, so 00042 gives 42.
            return Integer.valueOf(getUsername().substring(3));
        }
        if ("P".equals(tipo) || "T".equals(tipo)) {
            // P0700001 skips the letter and the padding zero, so 700001 remains.
            return Integer.valueOf(getUsername().substring(2));
        }
        // Any other letter keeps everything after it, e.g. E0000042 gives 42 and S12345 gives
        // 12345.
        return Integer.valueOf(getUsername().substring(1));
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public String getNomeCompleto() {
        return nomeCompleto;
    }

    public void setNomeCompleto(String nomeCompleto) {
        this.nomeCompleto = nomeCompleto;
    }

    public String getRamal() {
        return ramal;
    }

    public void setRamal(String ramal) {
        this.ramal = ramal;
    }

    public String getSusep() {
        return susep;
    }

    public void setSusep(String susep) {
        this.susep = susep;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSiglaMacroSistema() {
        return siglaMacroSistema;
    }

    public void setSiglaMacroSistema(String siglaMacroSistema) {
        this.siglaMacroSistema = siglaMacroSistema;
    }

    public String getCodigoPrestador() {
        return codigoPrestador;
    }

    public void setCodigoPrestador(String codigoPrestador) {
        this.codigoPrestador = codigoPrestador;
    }

    public String getClasseAccesso() {
        return classeAccesso;
    }

    public void setClasseAccesso(String classeAccesso) {
        this.classeAccesso = classeAccesso;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getSesnum() {
        return sesnum;
    }

    public void setSesnum(String sesnum) {
        this.sesnum = sesnum;
    }

    public String getCodret() {
        return codret;
    }

    public void setCodret(String codret) {
        this.codret = codret;
    }
}
