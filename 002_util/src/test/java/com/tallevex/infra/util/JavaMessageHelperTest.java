/*
 * Checks messageToString against ActiveMQ's own message classes. Text messages must return their
 * text, and bytes messages must return their body decoded as a string. Map, object and null
 * messages must give null.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.activemq.command.ActiveMQBytesMessage;
import org.apache.activemq.command.ActiveMQMapMessage;
import org.apache.activemq.command.ActiveMQObjectMessage;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.Test;

/**
 * Mensagens criadas com as classes de mensagem do próprio provedor JMS (ActiveMQ).
 */
public class JavaMessageHelperTest {

    @Test
    public void mensagensDeTextoEBytesViramTexto() throws Exception {
        ActiveMQTextMessage texto = new ActiveMQTextMessage();
        texto.setText("<pedido numero=\"42\"/>");
        assertEquals("<pedido numero=\"42\"/>", JavaMessageHelper.messageToString(texto));

        // 700 rounds of "abc" plus one digit build a 2800-character body, so the check covers a
        // long body and not just a short one.
        StringBuffer grande = new StringBuffer();
        for (int i = 0; i < 700; i++) {
            grande.append("abc").append(i % 10);
        }
        ActiveMQBytesMessage bytes = new ActiveMQBytesMessage();
        bytes.writeBytes(grande.toString().getBytes());
        // reset puts the bytes message into read-only mode with the cursor at the start; without
        // it the body could not be read back.
        bytes.reset();
        assertEquals(grande.toString(), JavaMessageHelper.messageToString(bytes));
    }

    @Test
    public void mapaObjetoENuloDaoNull() throws Exception {
        ActiveMQMapMessage mapa = new ActiveMQMapMessage();
        mapa.setString("pedido", "42");
        ActiveMQObjectMessage objeto = new ActiveMQObjectMessage();
        objeto.setObject("42");
        // Messages that are neither text nor bytes give null, even when they hold content.
        assertNull(JavaMessageHelper.messageToString(mapa));
        assertNull(JavaMessageHelper.messageToString(objeto));
        assertNull(JavaMessageHelper.messageToString(null));
    }
}
