package com.tallevex.infra.util;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Copies properties between the ORM object and the VO in either direction.
 */
public abstract class ModelHelper implements Helper {
    private static final LogManager LOGGER =
        LogManager.getLog(ModelHelper.class);
    private static final String EXCEPTION_COPIAR_PROPRIEDADES =
        "Problema na cópia de propriedades";

    public ModelHelper() {
        super();
    }

    /**
     * Popula o objeto que representa a regra de negócio
     * (VO) com base no objeto que representa a tabela
     * da base de dados relacional
     *
     * @param objORM objeto que representa a tabela da base de dados
     * @param objVO objeto que representa a regra de negócio
     */
    public void popularORMtoVO(Object objORM, Object objVO) throws HelperException {
        copiar(objORM, objVO);
    }

    /**
     * Popula o objeto que representa a tabela da base de dados
     * relacional
     *
     * @param objVO objeto que representa a regra de negócio
     * @param objORM objeto que representa a tabela da base de dados
     */
    public void popularVOtoORM(Object objVO, Object objORM) throws HelperException {
        copiar(objVO, objORM);
    }

    /**
     * Parameter order here is source first, while BeanUtils.copyProperties takes the destination
     * first.
     */
    private void copiar(Object objOrigem, Object objDestino) throws HelperException {
        try {
            BeanUtils.copyProperties(objDestino,
                                     objOrigem);
        } catch (IllegalAccessException e) {
            // The original exception is not passed to HelperException, so the cause is lost and
            // only the fixed message is logged.
            throw new HelperException(EXCEPTION_COPIAR_PROPRIEDADES, LOGGER);
        } catch (InvocationTargetException e) {
            throw new HelperException(EXCEPTION_COPIAR_PROPRIEDADES, LOGGER);
        }

    }
}
