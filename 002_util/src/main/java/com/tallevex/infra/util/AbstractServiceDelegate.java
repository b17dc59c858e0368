package com.tallevex.infra.util;

/**
 * Delegate padrao SERVICE
 * 
 */
public abstract class AbstractServiceDelegate extends AbstractDelegate {

}
