package com.tallevex.infra.util;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Utilizar para as sub classes implementar chamadas na interface DAO.
 * 
 * @see
 *      Esta é classe base para os EJBs sessões.
 */
public abstract class AbstractSessionBean  implements SessionBean {

    /**
     * Atributo para simplificar o acesso ao seu contexto.
     */
    private SessionContext mySessionCtx;

    /**
     * Associar o contexto para o acesso aos serviços.
     * 
     * @param ctx
     * @return void
     */
    public final void setSessionContext(SessionContext  ctx) {
        // The container supplies the context once per instance; it is final so subclasses cannot
        // skip storing it.
        this.mySessionCtx = ctx;
    }

    /**
     * Recuperar o contexto atual
     * 
     * @return SessionContext
     */
    public final SessionContext getSessionContext() {
        // Returns null if called before the container has set the context.
        return this.mySessionCtx;
    }

    /**
     * método de notificação para envio de notificação no momento em que o
     * objeto EJB está sendo removido
     * 
     * @return void
     */
    public void ejbRemove() {
        // Empty lifecycle callbacks let subclasses override only the ones they need; a subclass
        // that holds resources must release them here itself.
        return;
    }

    /**
     * quando um cliente atribuiu o EJB à instância 
     * 
     * @return void
     */
    public void ejbActivate() {
        return;
    }

    /**
     * o cliente libera o EJB instância 
     * 
     * @return void
     */
    public void ejbPassivate() {
        return;
    }

    /**
     * Método criação EJB
     * 
     * @return void
     * @throws CreateException
     */
    public void ejbCreate() throws CreateException {
        // Default no-argument create; subclasses that need setup on creation override this.
        return;
    }
}
