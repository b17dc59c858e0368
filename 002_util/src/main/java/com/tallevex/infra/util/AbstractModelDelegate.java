package com.tallevex.infra.util;

/**
 * Delegate padrao MODEL
 * 
 */
public abstract class AbstractModelDelegate extends AbstractDelegate {

}
