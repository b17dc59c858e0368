/*
 * Tests ModelHelper's copy of same-named bean properties between an ORM-style class and a VO,
 * through the empty subclass ClienteHelper. The two beans differ in two ways: idade is an Integer
 * in one and an int in the other, and the VO setter refuses an empty nome. So the tests cover
 * boxing in both directions, and a setter that throws during the copy.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

public class ModelHelperTest {

    /** Objeto mapeado para a tabela. */
    public static class ClienteORM {
        private Long id;
        private String nome;
        private Date cadastro;
        /**
         * A wrapper here, while the VO holds a primitive, so the copy must convert between the
         * two.
         */
        private Integer idade;
        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getNome() { return nome; }
        public void setNome(String nome) { this.nome = nome; }
        public Date getCadastro() { return cadastro; }
        public void setCadastro(Date cadastro) { this.cadastro = cadastro; }
        public Integer getIdade() { return idade; }
        public void setIdade(Integer idade) { this.idade = idade; }
    }

    /** VO da regra de negócio; idade primitiva e nome validado. */
    public static class ClienteModeloVO {
        private Long id;
        private String nome;
        private Date cadastro;
        private int idade;
        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getNome() { return nome; }
        public void setNome(String nome) {
            // null passes and only the empty string is refused, so an ORM holding "" makes the
            // copy fail.
            if (nome != null && nome.length() == 0) {
                throw new IllegalArgumentException("nome vazio");
            }
            this.nome = nome;
        }
        public Date getCadastro() { return cadastro; }
        public void setCadastro(Date cadastro) { this.cadastro = cadastro; }
        public int getIdade() { return idade; }
        public void setIdade(int idade) { this.idade = idade; }
    }

    public static class ClienteHelper extends ModelHelper {
    }

    @Test
    public void copiaDoOrmParaOVoEDeVolta() throws Exception {
        ClienteORM orm = new ClienteORM();
        orm.setId(new Long(7));
        orm.setNome("Ana");
        orm.setCadastro(new Date(86400000L));
        orm.setIdade(new Integer(30));

        ClienteHelper helper = new ClienteHelper();
        ClienteModeloVO vo = new ClienteModeloVO();
        // ORM to VO: Integer 30 must arrive as int 30, and the Date must compare equal by value,
        // here the epoch plus one day (86400000 ms).
        helper.popularORMtoVO(orm, vo);
        assertEquals(new Long(7), vo.getId());
        assertEquals("Ana", vo.getNome());
        assertEquals(new Date(86400000L), vo.getCadastro());
        assertEquals(30, vo.getIdade());

        // Changed first, so the reverse copy is seen to carry the VO's current value: int 31
        // becomes Integer 31.
        vo.setIdade(31);
        ClienteORM outro = new ClienteORM();
        helper.popularVOtoORM(vo, outro);
        assertEquals("Ana", outro.getNome());
        assertEquals(new Integer(31), outro.getIdade());
    }

    @Test
    public void setterQueFalhaViraHelperException() {
        ClienteORM orm = new ClienteORM();
        // "" is accepted by the ORM setter but refused by the VO setter.
        orm.setNome("");
        try {
            new ClienteHelper().popularORMtoVO(orm, new ClienteModeloVO());
            fail();
        } catch (HelperException e) {
            // The setter's IllegalArgumentException is expected to come out wrapped in
            // HelperException with a fixed message.
            assertEquals("Problema na cópia de propriedades", e.getMessage());
        }
    }
}
