package com.tallevex.infra.util;

/**
 * Bean padrao SERVICE
 * 
 */
public abstract class AbstractServiceBean extends AbstractSessionBean {

}
