package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;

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
        cliente.setNome("Maria <Silva> & Cia");
        cliente.setIdade(42);
        cliente.setNascimento(new Date(123456789L));
        List telefones = new ArrayList();
        telefones.add("1111-2222");
        telefones.add(new Integer(3));
        cliente.setTelefones(telefones);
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
        envelope.setSessionID("123");
        envelope.marshallData(dados);

        XmlEnvelope lido = XmlEnvelope.parseEnvelope(envelope.toString());

        assertEquals("usuario", lido.getUserID());
        assertEquals("123", lido.getSessionID());
        assertEquals(dados, lido.unmarshallData());
    }
}
