package com.tallevex.infra.security.ldap;

import com.tallevex.infra.util.LogManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;

/**
 * Expands a user's LDAP roles, following included roles recursively, into Spring Security
 * authorities.
 */
public class LdapRoles {

	private static final LogManager LOGGER = LogManager
			.getLog(LdapRoles.class);
	/**
	 * Recursion stops once depth exceeds this, so depths 0 through 8 are expanded.
	 */
	private static int max = 8; // teto 8 niveis de profundidade

	// atributos
	private static String[] attrIDsUser = { "psrole" };
	private static String[] attrIDsRole = { "psincludedrole" };
	private static String ROLERN = ",ou=role,";
	private static String PEOPLERN = ",ou=people,";

	private String rolePrefix = "ROLE_";

	// variaveis processamento
	private String ldapProviderUrl = null;
	private String ldapAdminDn = null;
	private String ldapAdminPassword = null;
	private String ldapRootSuffix = null;

	/**
	 * Set by retrieveAllRoles and read by getAttributeInfo, so every lookup in one expansion goes
	 * through this connection. Per instance, and retrieveAllRoles is synchronized, so concurrent
	 * calls do not overwrite or close each other's connection.
	 */
	private DirContext conn;

	public LdapRoles(String ldapProviderUrl, String ldapAdminDn,
			String ldapAdminPassword, String ldapRootSuffix) {
		this.ldapProviderUrl = ldapProviderUrl;
		this.ldapAdminDn = ldapAdminDn;
		this.ldapAdminPassword = ldapAdminPassword;
		this.ldapRootSuffix = ldapRootSuffix;
	}

	// pesquisa todos os papeis do usuario na estrutura recursiva do ldap.
	// retorna uma lista de GrantedAuthority (prefixo + papel em maiusculas)
	public List retrieveAll(String uid) throws Exception {

		List retAuth = new ArrayList();

		List list = retrieveAllRoles(uid);

		// A null list (null uid) and an empty list both give an empty result, never null.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// The prefix is added after upper-casing, e.g. role "admin" becomes authority
				// "ROLE_ADMIN".
				String role = StringUtils.upperCase((String) list.get(i));
				GrantedAuthority authRole = new GrantedAuthorityImpl(
						new StringBuffer().append(this.rolePrefix)
								.append(role).toString());
				// GrantedAuthorityImpl compares by its authority string, so roles reached along
				// several paths appear once.
				if (!retAuth.contains(authRole)) {
					retAuth.add(authRole);
				}
			}
		}

		return retAuth;
	}

	// pesquisa todos os papeis do usuario na estrutura recursiva do ldap.
	// retorna uma lista (ArrayList), ou null se uid for null
	private synchronized List retrieveAllRoles(String uid) throws Exception {

		ArrayList finlist = new ArrayList();

		// Returns before any connection is opened.
		if (uid == null)
			return null;

		try {
			conn = getConnection(ldapProviderUrl, ldapAdminDn,
					ldapAdminPassword);

			ArrayList iniclist = getUserRole(uid);

			// A user with no psrole values gets an empty list without recursion.
			if ((iniclist != null) && (iniclist.size() > 0)) {
				ArrayList hist = new ArrayList();
				findAllRoles(finlist, iniclist, 0, hist);
			}
			// The connection is closed on success as well as in the catch, so none stays open
			// after a call.
			releaseConnection(conn);
			conn = null;

			return finlist;

		}

		catch (Exception e) {
			if (conn != null)
				releaseConnection(conn);
			String msg = new StringBuffer()
					.append("retrieveAll() Exception uid=").append(uid)
					.append(" ").append(e.getMessage()).toString();
			LOGGER.error(msg, e);
			// The caller's exception carries only the message; the stack trace is in the error log
			// above.
			throw new Exception(msg);
		}

	}

	// recursivamente encontra os papeis inclusos
	private void findAllRoles(ArrayList finallist, ArrayList iniciallist,
			int depth, ArrayList hist) {

		// -------------------
		System.out.println(new StringBuffer()
				.append("findAllRoles()  depth=").append(depth).toString());
		System.out.println(new StringBuffer().
				append("     iniciallist=").append(iniciallist.toString())
				.toString());
		System.out.println(new StringBuffer().append("     finallist=")
				.append(finallist.toString()).toString());

		// -------------------
		// teto maximo de profundidade
		if (depth > LdapRoles.max) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(new StringBuffer().append(
						"findAllRoles(): Ultrapassou nivel ").append(max)
						.append(" !! ").toString());
				System.out
						.println(new StringBuffer().append(
								"XXXXXXXX findAllRoles(): Ultrapassou nivel ")

								.append(max).append(" !! ").toString());
			}
			return;
		}

		// -------------------
		// descarta os papeis ja visitados neste ramo (ciclo)
		Iterator wit = iniciallist.iterator();
		// A role already on this branch's path is dropped from the list; the other roles in it go
		// on. This cuts cycles such as A includes B and B includes A.
		while (wit.hasNext()) {
			String wroleid = (String) wit.next();
			if (hist.contains(wroleid)) {
				System.out.println(new StringBuffer()
						.append(">>>>> HISTORY contains roleid=")
						.append(wroleid).toString());
				wit.remove();
			}
		}

		Iterator it = iniciallist.iterator();
		while (it.hasNext()) {

			String roleid = (String) it.next();
			System.out.println(new StringBuffer().append("  roleid=").append(
					roleid).toString());

			ArrayList newlist = null;

			if (roleid != null) {
				// finallist collects every role seen, without duplicates, in the order first
				// visited.
				if (!finallist.contains(roleid))
					finallist.add(roleid);
				else {
					System.out
							.println(new StringBuffer().append(
									"> finallist ja tem ").append(roleid)
									.toString());
				}

				// Included roles are looked up even when the role was already collected.
				newlist = getIncludedRole(roleid);
			}

			if (newlist != null && newlist.size() > 0) {
				// Each branch gets its own copy of the path, so sibling branches do not see each
				// other's roles as cycles.
				ArrayList list = new ArrayList();
				list.addAll(hist);
				list.add(roleid);
				// depth counts the path only: every sibling recurses one level below this one.
				findAllRoles(finallist, newlist, depth + 1, list);
			}

		} // fim iterator

	} // fim metodo

	//
	// CONECTADO - LDAP
	//

	// pesquisa em ou=people
	private ArrayList getUserRole(String uid) {
		// The uid is RDN-escaped, so commas or plus signs in it cannot change the DN, e.g.
		// "uid=jdoe,ou=people,<suffix>".
		String dn = new StringBuffer().append("uid=").append(Rdn.escapeValue(uid))
				.append(PEOPLERN).append(this.ldapRootSuffix).toString();
		// A null result (lookup failure) is treated by the caller the same as a user with no
		// roles.
		return getAttributeInfo(dn, attrIDsUser);
	}

	// pesquisa as roles incluidas na role informada
	private ArrayList getIncludedRole(String roleId) {
		// cn=..., ou=role,...
		String dn = new StringBuffer().append("cn=").append(roleId)
				.append(ROLERN).append(this.ldapRootSuffix).toString();

		// Returns null when the role entry cannot be read, which ends recursion on that branch.
		return getAttributeInfo(dn, attrIDsRole);
	}

	// pesquisa o(s) valores do(s) atributo(s) passado(s) no attrIDs
	private ArrayList getAttributeInfo(String dn, String[] attrIDs) {
		ArrayList infostr = new ArrayList();
		try {
			// pesquisa
			Attributes attrs = conn.getAttributes(dn, attrIDs);
			// decodificando
			for (int i = 0; i < attrIDs.length; i++) {
				// atributo
				Attribute at = attrs.get(attrIDs[i]);
				// Absent attributes are skipped. Values of zero or one character are dropped.
				if (at != null) {
					// valores
					NamingEnumeration e = at.getAll();
					// iterador de valores
					while (e.hasMore()) {
						// pega o valor
						String st = (String) e.next();
						// incluindo no array
						if (st != null && st.length() > 1)
							infostr.add(st);
					}// fim while
				}// fim if
			}// fim for
			return infostr;
		} catch (NamingException e) {
			String wstr = new StringBuffer().append(
					"getAttributeInfo(): NamingException "
							+ "pesquisando valor do(s) atributo(s) dn= '")
					.append(dn).append("' attrIDs= ").toString();
			for (int i = 0; i < attrIDs.length; i++) {
				wstr = new StringBuffer().append(wstr).append(attrIDs[i])
						.append(" ").toString();
			}
			LOGGER.error(new StringBuffer().append(wstr).append(" msg:")
					.append(e.getExplanation()).toString(), e);
			// Failures are logged and reported as null rather than thrown, so one unreadable entry
			// does not abort the whole expansion.
			return null;
		} catch (Exception e) {
			String wstr = new StringBuffer().append(
					"getAttributeInfo(): Exception "
							+ "pesquisando valor do(s) atributo(s) dn= '")
					.append(dn).append("' attrIDs= ").toString();
			for (int i = 0; i < attrIDs.length; i++) {
				wstr = new StringBuffer().append(wstr).append(attrIDs[i])
						.append(" ").toString();
			}
			LOGGER.error(new StringBuffer().append(wstr).append(" msg:")
					.append(e.getMessage()).toString(), e);
			return null;
		}

	}

	// tentativas de se conectar ao ldap
	private DirContext getConnection(String ldapProviderUrl,
			String ldapAdminDn, String ldapAdminPassword) throws LdapException {

		DirContext conn = null;
		boolean connected = false;
		final int TOTAL_TENTATIVAS = 4;
		// Up to 4 attempts with a 1 s pause after each failure, so an unreachable server delays
		// the caller about 4 s before LdapException.
		for (int j = 0; j < TOTAL_TENTATIVAS && !connected; j++) {
			try {
				// params env para conexao ldap
				Hashtable env = new Hashtable(5, 0.75f);
				env.put(Context.INITIAL_CONTEXT_FACTORY,
						"com.sun.jndi.ldap.LdapCtxFactory");
				env.put(Context.PROVIDER_URL, ldapProviderUrl);
				env.put(Context.SECURITY_AUTHENTICATION, "simple");
				env.put(Context.SECURITY_PRINCIPAL, ldapAdminDn);
				env.put(Context.SECURITY_CREDENTIALS, ldapAdminPassword);

				// get conn
				conn = new InitialDirContext(env);
				connected = true;
			} catch (Exception e) {
				try {
					Thread.sleep(1000);

				} catch (Exception ex) {
				}
			}
		}
		// Only reached as null when all attempts failed; the message is shown to end users.
		if (conn == null) {
			throw new LdapException(
					"Sistema indispon\u00edvel no momento. Por favor tente mais tarde.");
		} else {
			return conn;
		}
	}

	/**
	 * Close errors are ignored; the context is discarded either way.
	 */
	private void releaseConnection(DirContext conn) {
		if (conn == null)
			return;
		try {
			conn.close();
		} catch (Exception e) {
		}
	}
}
