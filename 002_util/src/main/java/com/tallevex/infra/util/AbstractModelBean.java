package com.tallevex.infra.util;

/**
 * Bean padrao MODEL
 * 
 */
public class AbstractModelBean extends AbstractSessionBean {

}
