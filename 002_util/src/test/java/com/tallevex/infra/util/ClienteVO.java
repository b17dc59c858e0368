/*
 * Test value object with simple properties (String, primitive int, Date) and complex ones (List,
 * Map), so that both attribute and child-element properties can be exercised. Equality and hash
 * code are derived from toString.
 */
package com.tallevex.infra.util;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * VO de teste com propriedades simples e complexas.
 */
public class ClienteVO implements ValueObject {
    private String nome;
    private int idade;
    private Date nascimento;
    private List telefones;
    private Map atributos;

    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public int getIdade() { return idade; }
    /**
     * Takes a primitive int, so a simple value reaches it through setProperty's primitive branch.
     */
    public void setIdade(int idade) { this.idade = idade; }
    public Date getNascimento() { return nascimento; }
    public void setNascimento(Date nascimento) { this.nascimento = nascimento; }
    public List getTelefones() { return telefones; }
    public void setTelefones(List telefones) { this.telefones = telefones; }
    public Map getAtributos() { return atributos; }
    public void setAtributos(Map atributos) { this.atributos = atributos; }

    public boolean equals(Object o) {
        // Two instances are equal when their string forms match. The list and map compare through
        // their own toString, so element order counts.
        return o instanceof ClienteVO && toString().equals(o.toString());
    }

    public int hashCode() {
        // Kept consistent with equals by hashing the same string.
        return toString().hashCode();
    }

    public String toString() {
        // Null fields print as "null", so two objects that differ only in holding null versus the
        // text "null" compare equal.
        return nome + "|" + idade + "|" + nascimento + "|" + telefones + "|" + atributos;
    }
}
