package com.tallevex.infra.util;

/**
 * Delegate padrao EAI
 * 
 */
public abstract class AbstractEAIDelegate extends AbstractDelegate {

}
