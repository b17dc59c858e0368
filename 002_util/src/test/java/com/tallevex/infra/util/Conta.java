package com.tallevex.infra.util;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

/**
 * EJB de sessao usado nos testes: interface de negocio, home, interface remota e o bean que o
 * conteiner (ConteinerJndi) publica.
 */
public interface Conta {

	String saldo(String agencia);

	interface Home extends EJBHome {
		/**
		 * The container calls Bean.ejbCreate before the returned Remota is used.
		 */
		Remota create() throws CreateException, RemoteException;
	}

	interface Remota extends EJBObject {
		String saldo(String agencia) throws RemoteException;
	}

	/**
	 * Bean implements neither Conta nor Remota; calls reach saldo by matching signature.
	 */
	class Bean extends AbstractServiceBean {
		private String criado;

		public void ejbCreate() {
			criado = "criado";
		}

		public String saldo(String agencia) {
			// criado stays null if ejbCreate was never called, so the text then ends in "(null)".
			return "saldo da agencia " + agencia + " (" + criado + ")";
		}
	}
}
