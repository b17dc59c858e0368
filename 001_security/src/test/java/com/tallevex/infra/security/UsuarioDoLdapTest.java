/*
 * Checks how LdapUserDetailsPopulator turns an LDAP entry into a Usuario. It covers the user type
 * for each portal entry, the defaults for missing attributes, nested role expansion with a cycle,
 * and the SUSEP check that only the Corretor Online portal applies. Every test reads the in-memory
 * directory, which is started once per JVM.
 */
package com.tallevex.infra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.AuthenticationServiceException;

import com.tallevex.infra.security.ldap.LdapUserDetailsPopulator;
import com.tallevex.infra.security.portal.TipoPortal;

/**
 * Usuario do modo portal montado do LDAP (LdapUserDetailsPopulator): tipo pela businesscategory,
 * papeis aninhados (com ciclo) e conferencia da SUSEP do Corretor Online.
 */
public class UsuarioDoLdapTest {

    @BeforeClass
    public static void ldap() throws Exception {
        // This must run before any lookup; repeated calls reuse the server already running.
        AmbienteTeste.iniciarLdap();
    }

    /**
     * Passes the uid, the SUSEP from the request, the portal and an empty starting authority list;
     * the other arguments stay fixed.
     */
    private static Usuario usuario(String uid, String corsus, TipoPortal portal) {
        return new LdapUserDetailsPopulator().fetchUserDetails(uid, null, corsus, "1", portal, new ArrayList());
    }

    @Test
    public void tipoDeUsuarioPelaCategoria() {
        Usuario colaborador = usuario("F0300042", null, TipoPortal.PORTAL_CORPORATIVO);
        assertSame(TipoUsuario.USER_COLABORADOR, colaborador.getType());
        assertEquals("Fulano de Tal", colaborador.getNomeCompleto());
        assertEquals("senha", colaborador.getPassword());
        Usuario corretor = usuario("S12345", null, TipoPortal.PORTAL_CORRETOR_ONLINE);
        assertSame(TipoUsuario.USER_CORRETOR, corretor.getType());
        assertEquals("100200", corretor.getSusep());
        // An X-prefixed user on the business portal is typed as a partner.
        assertSame(TipoUsuario.USER_PARCEIRO, usuario("X0000077", null, TipoPortal.PORTAL_NEGOCIO).getType());
        // sem businesscategory, sem employeeType e sem senha
        Usuario segurado = usuario("12345678900", null, TipoPortal.PORTAL_SEGURADO);
        assertSame(TipoUsuario.USER_SEGURADO, segurado.getType());
        // These values fill in what the directory entry lacks.
        assertEquals("Segurado", segurado.getEmployeeType());
        assertEquals("N/A", segurado.getPassword());
    }

    @Test
    public void papeisAninhadosComCiclo() {
        // The authority passed in stays first. The LDAP roles follow here in alphabetical order,
        // unlike the expansion order that LdapRoles.retrieveAll returns, and the cycle still
        // yields each role once.
        Usuario u = new LdapUserDetailsPopulator().fetchUserDetails("F0300042", null, null, "1",
            TipoPortal.PORTAL_CORPORATIVO, Collections.singletonList("PORTAL_CORPORATIVO(3)"));
        List papeis = new ArrayList();
        for (int i = 0; i < u.getAuthorities().length; i++) {
            papeis.add(u.getAuthorities()[i].getAuthority());
        }
        assertEquals(Arrays.asList(new String[] { "PORTAL_CORPORATIVO(3)", "ROLE_EXEADMIN", "ROLE_EXEGESTOR", "ROLE_EXEUSUARIO" }), papeis);
    }

    @Test
    public void usuarioSemPapelNoLdapFicaSemPapeis() {
        Usuario parceiro = usuario("X0000078", null, TipoPortal.PORTAL_NEGOCIO);
        assertSame(TipoUsuario.USER_PARCEIRO, parceiro.getType());
        // An entry with no role yields an empty array, not null.
        assertEquals(0, parceiro.getAuthorities().length);
    }

    @Test
    public void susepDoPedidoConfereComADoLdap() {
        // An equal SUSEP and an empty SUSEP both pass.
        usuario("S12345", "100200", TipoPortal.PORTAL_CORRETOR_ONLINE);
        usuario("S12345", "", TipoPortal.PORTAL_CORRETOR_ONLINE);
        // so o Corretor Online confere
        usuario("S12345", "999999", TipoPortal.PORTAL_CORPORATIVO);
        try {
            // A different SUSEP on the Corretor Online portal aborts with
            // AuthenticationServiceException.
            usuario("S12345", "999999", TipoPortal.PORTAL_CORRETOR_ONLINE);
            fail();
        } catch (AuthenticationServiceException esperada) {
        }
    }
}
