/*
 * Checks that a bean holding a nested bean is written as indented XML and read back. It also
 * checks that getXml reformats a document, drops its declaration and leaves external entities
 * unresolved.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlUtilsTest {

    public static class Endereco {
        private String rua;
        private int numero;
        public String getRua() { return rua; }
        public void setRua(String rua) { this.rua = rua; }
        public int getNumero() { return numero; }
        public void setNumero(int numero) { this.numero = numero; }
    }

    public static class Pessoa {
        private String nome;
        private boolean ativo;
        private Endereco endereco;
        public String getNome() { return nome; }
        public void setNome(String nome) { this.nome = nome; }
        public boolean isAtivo() { return ativo; }
        public void setAtivo(boolean ativo) { this.ativo = ativo; }
        public Endereco getEndereco() { return endereco; }
        public void setEndereco(Endereco endereco) { this.endereco = endereco; }
    }

    @Test
    public void objetoVaiAoXmlEVolta() throws Exception {
        Pessoa pessoa = new Pessoa();
        pessoa.setNome("José & Cia");
        pessoa.setAtivo(true);
        pessoa.setEndereco(new Endereco());
        pessoa.getEndereco().setRua("Rua A");
        pessoa.getEndereco().setNumero(10);

        String xml = XmlUtils.objectToXml("pessoa", pessoa);
        // Indentation starts at two spaces and grows by two per level, properties appear in
        // alphabetical order (ativo, endereco, nome; numero, rua), and the ampersand is escaped.
        assertEquals("  <pessoa>\n    <ativo>true</ativo>\n    <endereco>\n      <numero>10</numero>\n"
            + "      <rua>Rua A</rua>\n    </endereco>\n    <nome>José &amp; Cia</nome>\n  </pessoa>\n", xml);

        Pessoa lida = (Pessoa) XmlUtils.xmlToObject(xml, "pessoa", Pessoa.class.getName());
        assertEquals("José & Cia", lida.getNome());
        assertEquals(true, lida.isAtivo());
        assertEquals(10, lida.getEndereco().getNumero());
        // A null object gives an empty string, not an empty element.
        assertEquals("", XmlUtils.objectToXml("pessoa", null));
    }

    @Test
    public void getXmlSemDeclaracaoNemEntidadeExterna() throws Exception {
        // Single-quoted attributes come back double-quoted, an empty element pair becomes
        // self-closing, and escaped text stays escaped.
        assertEquals("<a x=\"1\"><b>texto &amp; mais</b><c/></a>",
            XmlUtils.getXml("<?xml version='1.0'?><a x='1'><b>texto &amp; mais</b><c></c></a>"));
        // The external entity is not read: the element comes back empty and the DOCTYPE is gone.
        assertEquals("<a/>", XmlUtils.getXml(
            "<!DOCTYPE a [<!ENTITY e SYSTEM \"file:///etc/hostname\">]><a>&e;</a>"));
    }
}
