package com.tallevex.infra.util;

import java.io.Serializable;

/**
 * Interface marcadora dos beans de valor (VO) tratados pelo Marshaller.
 */
public interface ValueObject extends Serializable {

}
