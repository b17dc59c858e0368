/*
 * A fixed set of four user kinds, each pairing a numeric code with a name. The constructor is
 * private, so no other instance can exist and the constants can be compared by identity.
 */
package com.tallevex.infra.security;

public class TipoUsuario {

    public static final TipoUsuario USER_CORRETOR    = new TipoUsuario( 1, "USER_CORRETOR" );

    public static final TipoUsuario USER_PARCEIRO    = new TipoUsuario( 2, "USER_PARCEIRO" );

    public static final TipoUsuario USER_COLABORADOR = new TipoUsuario( 3, "USER_COLABORADOR" );

    public static final TipoUsuario USER_SEGURADO    = new TipoUsuario( 4, "USER_SEGURADO" );


    private int value;

    private String nome;

    private TipoUsuario( int value, String nome ) {
        this.value = value;
        this.nome = nome;
    }

    public int getValue() {
        return value;
    }

    public String getNome() {
        return nome;
    }

    /**
     * Gives the name with the code in parentheses, e.g. USER_CORRETOR(1).
     */
    public String toString() {
        return nome + "(" + value + ")";
    }
}
