/*
 * Checks that an envelope's header fields and data survive a trip to XML text and back. It also
 * checks that an exception held in a value object is written as an Error element and rebuilt with
 * its message and code, and that incomplete envelope text is rejected with one fixed message.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlEnvelopeTest {

    @Test
    public void dadosDoEnvelopeVoltamIguaisDepoisDoMarshallEUnmarshall() throws Exception {
        ClienteVO cliente = new ClienteVO();
        // The angle brackets and the ampersand test the escaping of text values, and the cedilla
        // and tilde test non-ASCII text.
        cliente.setNome("Conceição <Silva> & Cia");
        cliente.setIdade(42);
        cliente.setNascimento(new Date(123456789L));
        // This raw list mixes a String and an Integer, so element types have to come back along
        // with the values for the final equality to hold.
        List telefones = new ArrayList();
        telefones.add("1111-2222");
        telefones.add(new Integer(3));
        cliente.setTelefones(telefones);
        // Keys are a String and a Long, and values a Boolean and a BigDecimal; BigDecimal equality
        // also compares scale, so 10.50 must not come back as 10.5.
        Map atributos = new HashMap();
        atributos.put("vip", Boolean.TRUE);
        atributos.put(new Long(7), new java.math.BigDecimal("10.50"));
        cliente.setAtributos(atributos);

        List lista = new ArrayList();
        lista.add(new Double(1.5));
        Map mapa = new HashMap();
        mapa.put("chave", "valor");

        List dados = new ArrayList();
        dados.add(cliente);
        dados.add(lista);
        dados.add(mapa);

        XmlEnvelope envelope = new XmlEnvelope();
        envelope.setUserID("usuario");
        // The password holds a double quote, angle brackets and an ampersand, so header values
        // have to survive escaping unchanged.
        envelope.setPassword("se\"nha<1>&2");
        envelope.setSessionID("123");
        envelope.setService("consultarCliente");
        envelope.marshallData(dados);

        XmlEnvelope lido = XmlEnvelope.parseEnvelope(envelope.toString());

        assertEquals("usuario", lido.getUserID());
        assertEquals("se\"nha<1>&2", lido.getPassword());
        assertEquals("123", lido.getSessionID());
        assertEquals("consultarCliente", lido.getService());
        // List equality compares the three items in order with equals, so the client, the list and
        // the map must each come back equal.
        assertEquals(dados, lido.unmarshallData());
    }

    /** Erro de negócio com código, como os que vão dentro de um VO. */
    public static class ErroNegocio extends Exception {
        private int codigo;
        public ErroNegocio(String mensagem) { super(mensagem); }
        public Integer getErrorCode() { return new Integer(codigo); }
        public void setErrorCode(int codigo) { this.codigo = codigo; }
    }

    /** VO com um erro entre as propriedades. */
    public static class RespostaVO implements ValueObject {
        private Exception erro;
        public Exception getErro() { return erro; }
        public void setErro(Exception erro) { this.erro = erro; }
    }

    @Test
    public void erroDentroDoVO() throws Exception {
        ErroNegocio erro = new ErroNegocio("saldo insuficiente");
        erro.setErrorCode(17);
        RespostaVO resposta = new RespostaVO();
        resposta.setErro(erro);

        String xml = Marshaller.marshall(resposta);
        // The expected form is one self-closing Error element that carries the exception's class
        // name, message and code as attributes.
        assertTrue(xml, xml.indexOf("<Error type=\"" + ErroNegocio.class.getName()
            + "\" message=\"saldo insuficiente\" errorCode=\"17\" />") > 0);

        XmlEnvelope envelope = new XmlEnvelope();
        envelope.setXmlData(xml);
        // Only the data part is set here, with no header fields, and the cast to ErroNegocio shows
        // that the exact subclass has to be rebuilt.
        ErroNegocio lido = (ErroNegocio) ((RespostaVO) envelope.unmarshallData()).getErro();
        assertEquals("saldo insuficiente", lido.getMessage());
        assertEquals(new Integer(17), lido.getErrorCode());
    }

    @Test
    public void envelopeMalFormado() {
        // The three cases are a wrong root element, an unterminated start tag and an envelope
        // without its closing tag.
        String[] invalidos = {"<outro/>", "<envelope userID=\"a\"", "<envelope>sem fechamento"};
        for (int i = 0; i < invalidos.length; i++) {
            try {
                XmlEnvelope.parseEnvelope(invalidos[i]);
                fail(invalidos[i]);
            } catch (XmlEnvelopeException e) {
                assertEquals("A string XML não possui um formato válido.", e.getMessage());
            }
        }
    }
}
