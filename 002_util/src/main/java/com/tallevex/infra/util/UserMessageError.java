package com.tallevex.infra.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chaves das mensagens de erro que a exceção leva até o usuário.
 */
public class UserMessageError implements Serializable {

    /**
     * Keys stay in insertion order. Duplicates and null are kept as given.
     */
    private List messages = new ArrayList();

    public UserMessageError() {
        super();
    }

    /**
     * Acrescenta a chave de uma mensagem para o usuário.
     *
     * @param key chave da mensagem
     */
    public void addMessage(String key) {
        this.messages.add(key);
    }

    /**
     * Retorna as chaves na ordem em que foram acrescentadas.
     *
     * @return List de String
     */
    public List getMessages() {
        // Returns the live list, so a caller's changes show up here.
        return this.messages;
    }
}
