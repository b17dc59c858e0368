package com.tallevex.infra.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.util.Hashtable;

import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.spi.InitialContextFactory;
import javax.rmi.CORBA.PortableRemoteObjectDelegate;
import javax.sql.DataSource;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Parte do servidor de aplicacao nos testes (o host do ServiceLocator): a arvore JNDI em memoria do
 * spring-test, com os objetos publicados como o conteiner publica (DataSource, home de EJB cujo
 * create() devolve o objeto remoto que repassa as chamadas ao bean), e o narrow RMI-IIOP do ORB do
 * servidor. Depois de reiniciar(), os contextos obtidos antes deixam de responder, como os de um
 * servidor de nomes reiniciado.
 */
public class ConteinerJndi extends SimpleNamingContextBuilder {

	static {
		// o ORB do servidor fornece o PortableRemoteObject (o JDK 17 nao traz nenhum)
		System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", Orb.class.getName());
	}

	/**
	 * Generation counter. Each context proxy keeps the value it was created under and fails once
	 * reiniciar() has moved it on.
	 */
	private int geracao = 0;

	/** A arvore JNDI ativa na JVM (a primeira ativacao instala o builder de vez). */
	public static ConteinerJndi ativo() throws NamingException {
		// Only the first call builds one. activate() installs the builder for the whole JVM, so
		// later calls get the same instance and its bindings.
		if (getCurrentContextBuilder() == null) {
			new ConteinerJndi().activate();
		}
		// The cast holds only when the installed builder is a ConteinerJndi. A plain
		// SimpleNamingContextBuilder activated earlier ends here in ClassCastException.
		return (ConteinerJndi) getCurrentContextBuilder();
	}

	/**
	 * Bound objects are kept and new contexts work. Every context handed out before this call
	 * throws ServiceUnavailableException on any method, close() included.
	 */
	public void reiniciar() {
		geracao++;
	}

	public InitialContextFactory createInitialContextFactory(Hashtable environment) {
		final InitialContextFactory fabrica = super.createInitialContextFactory(environment);
		return new InitialContextFactory() {
			public Context getInitialContext(Hashtable env) throws NamingException {
				final Context ctx = fabrica.getInitialContext(env);
				// Captured when the context is created, not when it is called, so a context
				// obtained before reiniciar() stays stale for good.
				final int criadoNa = geracao;
				return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
						new InvocationHandler() {
							public Object invoke(Object p, Method m, Object[] args) throws Throwable {
								if (criadoNa != geracao) {
									throw new ServiceUnavailableException("Servidor de nomes reiniciado");
								}
								if (m.getName().equals("getNameInNamespace")) {
									return ""; // o contexto inicial e a raiz do servidor de nomes
								}
								// chamar unwraps the reflection wrapper, so callers see the
								// NamingException itself.
								return chamar(ctx, m, args);
							}
						});
			}
		};
	}

	/** DataSource do pool do servidor (so e publicado e localizado nos testes). */
	public static DataSource dataSource(final String nome) {
		return (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[] { DataSource.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						// Only toString, equals and hashCode are answered. getConnection and every
						// other DataSource method throw UnsupportedOperationException.
						return doObject(p, m, args, "DataSource " + nome);
					}
				});
	}

	/**
	 * Home de um EJB de sessao sem estado: create() cria o bean, chama ejbCreate() e devolve o
	 * objeto remoto (interface de retorno do create do home).
	 */
	public static Object home(final Class homeInterface, final Class beanClass) {
		return Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] { homeInterface }, new InvocationHandler() {
			public Object invoke(Object home, Method m, Object[] args) throws Throwable {
				// Every home method but create, such as getEJBMetaData, goes to doObject and
				// throws unless it is toString, equals or hashCode.
				if (!m.getName().equals("create")) {
					return doObject(home, m, args, homeInterface.getName());
				}
				// A new bean per create(), each with its own ejbCreate(). The class must extend
				// AbstractSessionBean and have an accessible no-argument constructor.
				final AbstractSessionBean bean = (AbstractSessionBean) beanClass.newInstance();
				bean.ejbCreate();
				// The remote object implements only the return type of the create method called,
				// so narrowing it to another interface fails.
				return Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] { m.getReturnType() },
						new InvocationHandler() {
							public Object invoke(Object ejb, Method bm, Object[] bargs) throws Throwable {
								// Matched by name, so any remove overload calls ejbRemove and
								// returns null.
								if (bm.getName().equals("remove")) {
									bean.ejbRemove();
									return null;
								}
								// EJBObject and Object methods are not passed to the bean. Only
								// toString, equals and hashCode work.
								if (bm.getDeclaringClass() == EJBObject.class || bm.getDeclaringClass() == Object.class) {
									return doObject(ejb, bm, bargs, beanClass.getName());
								}
								// The bean method is looked up by name and parameter types. It
								// must be public on the bean class, otherwise
								// NoSuchMethodException is thrown.
								return chamar(bean, beanClass.getMethod(bm.getName(), bm.getParameterTypes()), bargs);
							}
						});
			}
		});
	}

	/** toString, equals e hashCode de um objeto publicado; outros metodos nao sao oferecidos. */
	private static Object doObject(Object proxy, Method m, Object[] args, String descricao) {
		if (m.getName().equals("toString")) {
			return descricao;
		} else if (m.getName().equals("equals")) {
			// Identity on the proxy. args[0] is the object compared against.
			return Boolean.valueOf(proxy == args[0]);
		} else if (m.getName().equals("hashCode")) {
			// Identity hash, consistent with the identity equals above.
			return new Integer(System.identityHashCode(proxy));
		}
		throw new UnsupportedOperationException(m.getName());
	}

	private static Object chamar(Object alvo, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(alvo, args);
		} catch (InvocationTargetException e) {
			// Rethrows the cause so a proxy's caller sees the bean's own exception. Per
			// java.lang.reflect.Proxy, a checked cause the interface method does not declare
			// arrives as UndeclaredThrowableException.
			throw e.getCause();
		}
	}

	/**
	 * Objeto de outro servidor como o servidor de nomes o devolve: uma referencia IIOP, que so o
	 * narrow do ORB transforma num stub da interface pedida.
	 */
	public static class Referencia {
		/**
		 * Read only by Orb.narrow; nothing else reaches the wrapped object.
		 */
		private final Object alvo;

		public Referencia(Object alvo) {
			this.alvo = alvo;
		}
	}

	/**
	 * Narrow do ORB do servidor: um objeto local deve implementar a interface pedida; uma Referencia
	 * vira um stub so dessa interface, que repassa as chamadas ao objeto remoto.
	 */
	public static class Orb implements PortableRemoteObjectDelegate {
		public Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
			// null passes through. An object that already implements the interface is returned as
			// is, with no stub.
			if (narrowFrom == null || narrowTo.isInstance(narrowFrom)) {
				return narrowFrom;
			}
			// A Referencia is narrowed only when its target implements the interface asked for.
			if (narrowFrom instanceof Referencia && narrowTo.isInstance(((Referencia) narrowFrom).alvo)) {
				final Object alvo = ((Referencia) narrowFrom).alvo;
				// The stub implements narrowTo alone, so casting it to another interface of the
				// target fails.
				return Proxy.newProxyInstance(narrowTo.getClassLoader(), new Class[] { narrowTo }, new InvocationHandler() {
					public Object invoke(Object stub, Method m, Object[] args) throws Throwable {
						return chamar(alvo, m, args);
					}
				});
			}
			// narrowFrom is never null here; null returned at the first check.
			throw new ClassCastException(narrowFrom.getClass().getName() + " nao e " + narrowTo.getName());
		}

		/**
		 * Only narrow is offered. Exporting, stubs, unexporting and connecting all throw.
		 */
		public void exportObject(Remote obj) {
			throw new UnsupportedOperationException();
		}

		public Remote toStub(Remote obj) {
			throw new UnsupportedOperationException();
		}

		public void unexportObject(Remote obj) {
			throw new UnsupportedOperationException();
		}

		public void connect(Remote target, Remote source) {
			throw new UnsupportedOperationException();
		}
	}
}
