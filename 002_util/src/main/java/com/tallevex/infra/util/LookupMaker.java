package com.tallevex.infra.util;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.NamingException;

/**
 * Classe utilit\u00e1ria SINGLETON para realizar chamadas de m\u00e9todos de EJBs
 * sem precisar, necessariamente, de um Service.
 *
 * @see     com.tallevex.infra.util.ServiceLocator
 * @see     com.tallevex.infra.util.LookupMakerException
 */
public final class LookupMaker implements Cloneable {
	
	/**
	 * Objeto LOG respons\u00e1vel por poder imprimir as exce\u00e7\u00f5es.
	 */
	private static final LogManager LOG = LogManager.getLog(LookupMaker.class);
	
	/**
	 * Objeto unico desta classe, protegido contra clonagens.
	 */
	private static final LookupMaker MAKER = new LookupMaker();

	/**
	 * Chave para a mensagem genérica de erro.
	 */
	private static final String ERRO = "lookupmaker.erro";
	
	/**
	 * Construtor privado; utilizar getInstance().
	 */
	private LookupMaker() {
		super();
	}
	
	/**
	 * Retorna a instancia deste singleton.
	 * @return o objeto relacionado a esta classe
	 */
	public static LookupMaker getInstance() {
		return MAKER;
	}

	/**
	 * Realiza o lookup para a interface Home especificada pelo par\u00e2metro
	 * clazz. O objeto JNDI no container correspondente que dever\u00e1 ser
	 * recuperado \u00e9 especificado pelo par\u00e2metro jndiName. M\u00e9todos
	 * que possuem par\u00e2metros (e s\u00e3o v\u00e1lidados pela especifica\u00e7\u00e3o
	 * J2EE), n\u00e3o devem ser utilizados com esta classe.
	 * A principal fun\u00e7\u00e3o desta classe \u00e9 poder realizar a chamada de
	 * EJBs sem a necessidade de Service. Sendo assim n\u00e3o existe uma restri\u00e7\u00e3o
	 * para a combina\u00e7\u00e3o de m\u00e9todos a serem chamados, portanto, o
	 * desenvolvedor deve realizar os testes unit\u00e1rios adequados ao caso de
	 * uso.
	 * 
	 * @param clazz a classe da interface Home relacionada ao EJB desejado
	 * @param jndiName nome JNDI do EJB
	 * @return EJBObject
	 * @throws LookupMakerException
	 */
	public EJBObject lookup(Class clazz, String jndiName) 
			throws LookupMakerException {
		EJBHome ejbHome = null;
		try {
			ejbHome = (EJBHome) ServiceLocator.getGlobalInstance().lookup(
					jndiName, clazz);
		} catch (NamingException e) {
			UserMessageError error = new UserMessageError();
			error.addMessage(ERRO);
			throw new LookupMakerException(error, e, LOG);
		}
		//Recuperando o EJBObject.
		return recuperarEJBObject(ejbHome);
	}

	/**
	 * Recupera o EJBObject da interface Home especificada.
	 * @param ejbHome interface Home correspondente do EJB
	 * @return EJBObject
	 * @throws LookupMakerException caso ocorra algum erro de reflex\u00e3o
	 */
	private static EJBObject recuperarEJBObject(EJBHome ejbHome) 
			throws LookupMakerException {
		// Reflection calls create() on the home; the null arguments mean no parameter types and no
		// arguments.
		try {
			//Recuperando o m\u00e9todo create.
			return (EJBObject) ejbHome.getClass().getMethod("create", 
					null).invoke(ejbHome, null);
		} catch (IllegalArgumentException e) {
			UserMessageError error = new UserMessageError();
			error.addMessage(ERRO);
			throw new LookupMakerException(error, e, LOG);
		} catch (SecurityException e) {
			UserMessageError error = new UserMessageError();
			error.addMessage(ERRO);
			throw new LookupMakerException(error, e, LOG);
		} catch (IllegalAccessException e) {
			UserMessageError error = new UserMessageError();
			error.addMessage(ERRO);
			throw new LookupMakerException(error, e, LOG);
		} catch (InvocationTargetException e) {
			UserMessageError error = new UserMessageError();
			error.addMessage(ERRO);
			throw new LookupMakerException(error, e, LOG);
		} catch (NoSuchMethodException e) {
			UserMessageError error = new UserMessageError();
			error.addMessage(ERRO);
			throw new LookupMakerException(error, e, LOG);
		}
	}
	
	/**
	 * Evitar que esta classe seja clonada.
	 * @return Object
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// Always throws, keeping MAKER the only instance.
		throw new CloneNotSupportedException();
	}

}
