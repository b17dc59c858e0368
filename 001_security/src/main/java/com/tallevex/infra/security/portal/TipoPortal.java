package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.TipoUsuario;

import java.util.Arrays;

public class TipoPortal {
    
    public static final TipoPortal PORTAL_CORRETOR_ONLINE   = new TipoPortal( 1, "PORTAL_CORRETOR_ONLINE", TipoUsuario.USER_CORRETOR );

    public static final TipoPortal PORTAL_NEGOCIO           = new TipoPortal( 2, "PORTAL_NEGOCIO", TipoUsuario.USER_PARCEIRO );

    public static final TipoPortal PORTAL_CORPORATIVO       = new TipoPortal( 3, "PORTAL_CORPORATIVO", TipoUsuario.USER_COLABORADOR );

    /**
     * This and the two sessionless portals have no associated user type, so
     * getTipoUsuarioAssociado returns null for them.
     */
    public static final TipoPortal PORTAL_XXX               = new TipoPortal( 4, "PORTAL_XXX", null );

    public static final TipoPortal PORTAL_XMLSESSIONLESS    = new TipoPortal( 5, "PORTAL_XMLSESSIONLESS", null );
    
    public static final TipoPortal PORTAL_HTMLSESSIONLESS   = new TipoPortal( 6, "PORTAL_HTMLSESSIONLESS", null );
    
    public static final TipoPortal PORTAL_SEGURADO   = new TipoPortal( 7, "PORTAL_SEGURADO", TipoUsuario.USER_SEGURADO );

    public static final TipoPortal PORTAL_NOVO_CORRETOR_ONLINE = new TipoPortal( 8, "PORTAL_NOVO_CORRETOR_ONLINE", TipoUsuario.USER_CORRETOR );

    
    private int value;
    
    private String nome;
    
    private TipoUsuario tipoUsuarioAssociado;

    private TipoPortal( int value, String nome, TipoUsuario tipoUsuarioAssociado ) {
        this.value = value;
        this.nome = nome;
        this.tipoUsuarioAssociado = tipoUsuarioAssociado;
    }
    
    public int getValue() {
        return value;
    }
    
    public String toString() {
        // Gives text such as PORTAL_NEGOCIO(2), which the lookup error messages also show.
        return nome + "(" + value + ")";
    }

    public String getNome() {
        return nome;
    }
    
    /**
     * Must stay below the constants: static fields initialise in text order, so moving it above
     * them would fill it with nulls. A new constant must be added here too, or neither lookup will
     * find it.
     */
    private static final TipoPortal[] TODOS_PORTAIS = new TipoPortal[] { PORTAL_CORRETOR_ONLINE, PORTAL_NEGOCIO, PORTAL_CORPORATIVO, PORTAL_XXX, PORTAL_XMLSESSIONLESS,
                                                                                    PORTAL_HTMLSESSIONLESS, PORTAL_SEGURADO, PORTAL_NOVO_CORRETOR_ONLINE };
    
    /**
     * @throws IllegalArgumentException caso nome de portal invalido
     */
    public static TipoPortal fromName( String nome ) {
        for( int i = 0; i < TODOS_PORTAIS.length; i++ ) {
            // Exact, case-sensitive match; a null name matches nothing and ends in the exception.
            if( TODOS_PORTAIS[i].getNome().equals(nome)  )
                return TODOS_PORTAIS[i];
        }
        throw new IllegalArgumentException("Nome de portal inv\u00e1lido: " + nome + " - Deve ser um dos: " + Arrays.asList(TODOS_PORTAIS) );
    }
    
    /**
     * @throws IllegalArgumentException caso número de portal inválido
     */
    public static TipoPortal fromValue( int value ){
        for( int i = 0; i < TODOS_PORTAIS.length; i++ ) {
            // Linear scan; an unknown number such as 9 falls through and throws, listing all eight
            // portals.
            if( TODOS_PORTAIS[i].getValue() == value )
                return TODOS_PORTAIS[i];
        }
        throw new IllegalArgumentException("N\u00famero de portal inv\u00e1lido: " + value + " - Deve ser um dos: " + Arrays.asList(TODOS_PORTAIS) );
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 + value, e.g. 33 for PORTAL_NEGOCIO, using only the number, like equals.
        result = prime * result + value;
        return result;
    }

    public boolean equals( Object obj ) {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        // Requires the exact same class, then compares only the number.
        if( getClass() != obj.getClass() )
            return false;
        final TipoPortal other = (TipoPortal) obj;
        if( value != other.value )
            return false;
        return true;
    }

    public TipoUsuario getTipoUsuarioAssociado() {
        return tipoUsuarioAssociado;
    }


}
