package com.tallevex.infra.util;

/**
 * Bean padrao EAI
 * 
 */
public class AbstractEAIBean extends AbstractSessionBean {

}
