/*
 * Serves user details from an in-memory map built from locally configured users. setUsers must run
 * first: it turns each LocalUser into a Usuario, resolving the user type through the portal and
 * normalizing its roles into granted authorities. loadUserByUsername then only looks users up by
 * name, and afterPropertiesSet rejects a bean whose user list was never set.
 */
package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.TipoUsuario;
import com.tallevex.infra.security.Usuario;
import com.tallevex.infra.security.ldap.LocalInvocationDefinitionSource;
import com.tallevex.infra.security.ldap.LocalUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessException;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UserDetailsService;
import org.springframework.security.userdetails.UsernameNotFoundException;

/**
 * Serviço que faz a consulta de informação de usuários configurados localmente.
 * 
 */
class LocalUserDetailsService implements UserDetailsService, InitializingBean {
	/**
	 * Maps username to Usuario; each setUsers call replaces the whole map.
	 */
	private Map cachedUsers;
	
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {
		Usuario usr = (Usuario) cachedUsers.get(username);			
		if (usr == null)
			throw new UsernameNotFoundException(username + " não encontrado em nossos registros");
		return usr;
	}
	
	
	public void setUsers(List users) {
		cachedUsers = new HashMap(users.size());
		
		for (Iterator entryIt = users.iterator(); entryIt.hasNext();) {
			LocalUser u = (LocalUser) entryIt.next();

			// The portal name gets a "PORTAL_" prefix before lookup, so a portal "ABC" resolves
			// the TipoPortal named "PORTAL_ABC".
			TipoPortal tipoPortal = TipoPortal.fromName("PORTAL_" + u.getPortal());
			TipoUsuario tipoUsr = tipoPortal.getTipoUsuarioAssociado();
			
			List normalizedRoles = LocalInvocationDefinitionSource.getNormalizedRoles(u.getAuthorities());
			GrantedAuthority[] authorities = new GrantedAuthority[normalizedRoles.size()];
			for (int i = 0; i < normalizedRoles.size(); i++) {
				authorities[i] = new GrantedAuthorityImpl((String) normalizedRoles.get(i));
			}
			
			Usuario usr = new Usuario(tipoUsr, u.getUsername(), u.getPassword(), null, authorities);						
			// A later user with the same username overwrites the earlier entry.
			cachedUsers.put(u.getUsername(), usr);
		}					
	}


	public void afterPropertiesSet() throws Exception {
		Validate.notNull(cachedUsers, "users deve ser configurado!");
	}

}
