package com.tallevex.infra.util;

/**
 * Interface marcadora para helpers.
 */
public interface Helper {

}
