package com.tallevex.infra.security.ldap;

import com.tallevex.infra.util.LogManager;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

import org.apache.commons.lang.StringUtils;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.ldap.SpringSecurityLdapTemplate;

/**
 * Classe responsavel por recuperar os papeis de usuario definidos no LDAP. Inicialmente recupera 
 * os papeis associados ao usuario direitamente e em seguida realiza uma busca por cada papel
 * recuperando possiveis sub papeis envolvidos. Salva os papeis encontrados. 
 *
 */
public class PortoLdapAuthoritiesAttributesMapper {
		
	private static final LogManager logger = LogManager.getLog(PortoLdapAuthoritiesAttributesMapper.class);
	private SpringSecurityLdapTemplate searchTemplate;
	private SearchControls authoritiesSearchControls = new SearchControls();  
	private String groupSearchBase;
	
	/**
	 * Prepended to the upper-cased LDAP name, so "gestor" becomes ROLE_GESTOR.
	 */
	private String rolePrefix = "ROLE_";
	
	/**
	 * Initializes the search and search controls.
	 * 
	 * @param contextSource
	 *            The ContextSource to perform searches on.
	 * @param groupSearchBase
	 *            The group search base parameter.
	 */
	public PortoLdapAuthoritiesAttributesMapper(ContextSource contextSource, String groupSearchBase) {
		this.searchTemplate = new SpringSecurityLdapTemplate(contextSource);
		
		// The template and the calls to doSearchRole share this one SearchControls, so its scope
		// applies to every group search.
		searchTemplate.setSearchControls(authoritiesSearchControls);
		this.groupSearchBase = groupSearchBase;
	}
	
	
	
	/**
	 * Recupera os papeis de um determinado usuario.
	 */
	@SuppressWarnings("unchecked")
	public List retrieveUserAuthorities(DirContextOperations userData){
		List retAuth = new ArrayList();
		String[] userRoles = userData.getStringAttributes("psrole");
		// A user with no psrole values gets an empty list (getStringAttributes returns null).
		if (userRoles == null)
			return retAuth;
		for (int i=0; i<userRoles.length; i++) {
			String role = StringUtils.upperCase(userRoles[i]);
			
			GrantedAuthority authRole = new GrantedAuthorityImpl(rolePrefix+ role);
			if (!retAuth.contains(authRole)) {
				retAuth.add(authRole);
			}
			// The search runs for every direct role, even one already in the list, so its included
			// roles are still expanded.
			doSearchRole(searchTemplate, groupSearchBase, authoritiesSearchControls, retAuth, role);
		}
		return retAuth;
	
	}

	/**
	 * Procura por um determinado papel no ldap. Caso encontre replica os sub-papeis
	 * contidos no papel em questao.
	 */
	@SuppressWarnings("unchecked")
	private static void doSearchRole(SpringSecurityLdapTemplate searchTemplate, String groupSearchBase, SearchControls authoritiesSearchControls, List grantedAuth, String role){
		AttributesMapper mapper = new InternalAttributeMapper(grantedAuth, searchTemplate, groupSearchBase);  
		// The role name goes straight into the filter, so a name like "ADMIN" yields "(cn=ADMIN)"
		// under the group search base, reading only psIncludedRole.
		searchTemplate.search(groupSearchBase, "(cn="+role+")", authoritiesSearchControls.getSearchScope(), new String[]{"psIncludedRole"}, mapper);
	}
	
	/**
	 * Classe utilizada para recuperar os sub papeis contidos no papel enviado.
	 *
	 */
	private static class InternalAttributeMapper implements AttributesMapper {
		private String rolePrefix = "ROLE_";
		private List authList;
		private SpringSecurityLdapTemplate searchTemplate;
		private SearchControls authoritiesSearchControls = new SearchControls();
		private String groupSearchBase;

		private InternalAttributeMapper(List authList, SpringSecurityLdapTemplate searchTemplate, String groupSearchBase){
			this.authList = authList;
			this.searchTemplate = searchTemplate;
			this.groupSearchBase = groupSearchBase;
		}
		
		/* (non-Javadoc)
		 * @see org.springframework.ldap.core.AttributesMapper#mapFromAttributes(javax.naming.directory.Attributes)
		 */
		public Object mapFromAttributes(Attributes attributes)
				throws NamingException {
			Attribute includedRole = attributes.get("psIncludedRole");
			if (includedRole != null) {
				for (NamingEnumeration includedRoleName = includedRole.getAll(); includedRoleName.hasMore();) {
					String role = StringUtils.upperCase((String)includedRoleName.next());
					// Included role names of five characters or fewer are skipped and never
					// expanded.
					if (role.length() > 5 ){
						GrantedAuthority authRole = new GrantedAuthorityImpl(rolePrefix+ role);
						// Only a role not yet in the list is expanded, which stops cycles such as
						// A including B and B including A from recursing forever.
						if (!authList.contains(authRole)) {
							authList.add(authRole);
							// Recursion is depth first and shares one list, so each role found at
							// any depth is added once.
							doSearchRole(searchTemplate, groupSearchBase, authoritiesSearchControls, authList, role);
						}
					}
				}
			}
			// Results are collected into the shared list by side effect; the value returned per
			// entry is unused.
			return null;
		}
		
	}
	
}
