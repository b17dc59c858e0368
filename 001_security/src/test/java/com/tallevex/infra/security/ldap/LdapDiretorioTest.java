/*
 * Exercises the LDAP readers against the in-memory directory. LdapRoles expands nested roles,
 * cutting cycles and repeats, and fails with a user-facing message when the server is unreachable.
 * LoadLdapParameters fills its static fields from the insured portal root. TabProdutoPapel loads
 * code-to-description maps for roles and products.
 */
package com.tallevex.infra.security.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.GrantedAuthority;

import com.tallevex.infra.security.AmbienteTeste;
import com.tallevex.infra.security.portal.TipoPortal;

/**
 * Papeis, parametros e descricoes lidos do LDAP stand-in (stubs/ldap/diretorio.ldif).
 */
public class LdapDiretorioTest {

    @BeforeClass
    public static void ldap() throws Exception {
        AmbienteTeste.iniciarLdap();
    }

    /**
     * Turns the GrantedAuthority list from retrieveAll into a printable list of names, keeping its
     * order.
     */
    private static String papeis(LdapRoles roles, String uid) throws Exception {
        List lista = roles.retrieveAll(uid);
        String[] nomes = new String[lista.size()];
        for (int i = 0; i < nomes.length; i++) {
            nomes[i] = ((GrantedAuthority) lista.get(i)).getAuthority();
        }
        return Arrays.asList(nomes).toString();
    }

    @Test
    public void expandePapeisIncluidosCortandoCicloERepeticao() throws Exception {
        // The connection data of the corporate portal server feeds the LdapRoles constructor.
        HashMap pdip = new LdapStore().getLdapServer(TipoPortal.PORTAL_CORPORATIVO);
        LdapRoles roles = new LdapRoles((String) pdip.get("ldapProviderUrl"), (String) pdip.get("ldapAdminDn"),
            (String) pdip.get("ldapAdminPassword"), (String) pdip.get("ldapRootSuffix"));

        // EXEGESTOR > EXEADMIN > EXEUSUARIO > EXEGESTOR (ciclo)
        assertEquals("[ROLE_EXEGESTOR, ROLE_EXEADMIN, ROLE_EXEUSUARIO]", papeis(roles, "F0300042"));
        // EXEADMIN e exeusuario diretos; exeusuario tambem vem por EXEADMIN
        assertEquals("[ROLE_EXEADMIN, ROLE_EXEUSUARIO, ROLE_EXEGESTOR]", papeis(roles, "F0300044"));
        // EXEGESTOR e EXEAUDITOR diretos; EXEAUDITOR inclui o ciclo e EXECONSULTA > EXEREVISOR
        // (a profundidade conta o caminho, nao os papeis irmaos)
        assertEquals("[ROLE_EXEGESTOR, ROLE_EXEADMIN, ROLE_EXEUSUARIO, ROLE_EXEAUDITOR, ROLE_EXECONSULTA, ROLE_EXEREVISOR]",
            papeis(roles, "F0300045"));
        // A null uid gives an empty list rather than an error.
        assertEquals("[]", papeis(roles, null));
    }

    @Test
    public void servidorForaDoArTerminaNaExcecaoDepoisDasTentativas() {
        try {
            // No server listens on port 1, so only the final exception is checked, by the end of
            // its message.
            new LdapRoles("ldap://localhost:1", "cn=root", "secret", "o=exampleorg,c=br").retrieveAll("F0300042");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("Sistema indispon\u00edvel no momento. Por favor tente mais tarde."));
        }
    }

    @Test
    public void carregaParametrosDaRaizDoSegurado() {
        // The static fields are cleared first, so the assertions prove that this call set them.
        LoadLdapParameters.HOST_DESTINO = null;
        EncryptionUtil.CHAVE_CRIPTO = null;
        LoadLdapParameters.COOKIE_KEY = null;
        LoadLdapParameters.loadParametersLdap();
        assertEquals("localhost:8080", LoadLdapParameters.HOST_DESTINO);
        assertEquals("chave-cripto-exemplo", EncryptionUtil.CHAVE_CRIPTO);
        assertEquals("chave-cookie-exemplo", LoadLdapParameters.COOKIE_KEY);
    }

    @Test
    public void carregaPapeisEProdutosPeloCodigo() {
        // Loading fills static maps that the getters below read, keyed by the code as a string.
        TabProdutoPapel.carregarPapeis();
        assertEquals("SEGCLIENTE", TabProdutoPapel.getDescrPapeis().get("10"));
        assertEquals("SEGCORRETOR", TabProdutoPapel.getDescrPapeis().get("20"));
        assertEquals("Seguro Auto", TabProdutoPapel.getDescrProd().get("10"));
        assertEquals("Seguro Residencia", TabProdutoPapel.getDescrProd().get("20"));
        // The directory holds exactly two products.
        assertEquals(2, TabProdutoPapel.getDescrProd().size());
    }
}
