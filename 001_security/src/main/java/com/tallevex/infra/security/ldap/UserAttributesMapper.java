/*
 * Builds a Usuario from one LDAP entry's attributes and the authorities passed in.
 * mapFromAttributes reads businesscategory first and turns it into the user type with
 * fromLdapToUserType. It then fills identity, password, employeeType and full name. Optional
 * fields such as phone, email, "o", employeeNumber and puserclass are set only when present. Read
 * errors of type NamingException are logged and turned into AuthenticationServiceException.
 */
package com.tallevex.infra.security.ldap;

import com.tallevex.infra.security.TipoUsuario;
import com.tallevex.infra.security.Usuario;
import com.tallevex.infra.util.LogManager;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.springframework.security.AuthenticationServiceException;
import org.springframework.security.GrantedAuthority;

/**
 * Componente com a responsabilidade gerar um objeto do tipo Usuario a partir dos atributos
 * recuperados do LDAP.
 */
class UserAttributesMapper {
	private static final LogManager logger = LogManager.getLog(UserAttributesMapper.class);
	
	public static Usuario mapFromAttributes(Attributes atrAttributes, GrantedAuthority[] authorities) {
		try {
			String businessCategory = null;
			try { 
				// A missing attribute makes the outer get return null, so the chained get throws.
				// Any failure here falls to the catch and defaults to "Segurado", which maps to
				// USER_SEGURADO.
				businessCategory = (String) atrAttributes.get("businesscategory").get();
			} catch (Exception ex){
				businessCategory = "Segurado";
			}

			TipoUsuario type = fromLdapToUserType(businessCategory);
			String userid = (String) atrAttributes.get("uid").get();
			Attribute pwdObj = atrAttributes.get("userPassword");
			String password = "N/A";
			if (pwdObj != null) {
				// The value is read as raw bytes and decoded with the platform default charset.
				// Without the attribute the user keeps "N/A".
				password = new String ((byte[])pwdObj.get());
			}
			String employeeType = null;
			try {
				employeeType  = (String) atrAttributes.get("employeeType").get();
			} catch (Exception e) {
				employeeType  = "Segurado";
			}
			Usuario user = new Usuario(type, userid, password, employeeType , authorities);
			
			user.setNomeCompleto((String) atrAttributes.get("cn").get());
			

			String ramal = null;
			try {
				ramal = (String) atrAttributes.get("telephoneNumber").get();
			} catch (Exception e){
				// ramal e opcional
			}
			if (ramal != null) {
				user.setRamal(ramal);
			}
			
			if (user.isCorretor()) {
				user.setSusep((String) atrAttributes.get("employeeNumber").get());
			}
			Attribute mail = atrAttributes.get("mail");
			if (mail != null) {
				String email =  (String)mail.get();
				if (email != null && email.length() > 5) {
					user.setEmail(email);
				}
			} 
			Attribute macSisAtt = atrAttributes.get("o"); 
			Attribute codPrsAtt = atrAttributes.get("employeeNumber");
			Attribute claAcsAtt = atrAttributes.get("puserclass");
			// Empty values are skipped and the rest trimmed, so " X " is stored as "X".
			if(macSisAtt != null){
				String sigla = (String)macSisAtt.get();
				if(sigla != null && sigla.length() > 0) {user.setSiglaMacroSistema(sigla.trim());};					
			}
			if(codPrsAtt != null){
				String cod = (String)codPrsAtt.get();
				if(cod != null && cod.length() > 0) {user.setCodigoPrestador(cod.trim());};
			}
			if(claAcsAtt != null){
				String clas = (String)claAcsAtt.get();
				if(clas != null && clas.length() > 0) {user.setClasseAccesso(clas.trim());};
			}
			return user;
		} catch(NamingException e){
			logger.error("Erro tentando recuperar usuario",e);
			throw new AuthenticationServiceException("Erro recuperando usuario", e);
		}
	}
	private static TipoUsuario fromLdapToUserType(String busCategory) {
		if (busCategory == null) {
			return TipoUsuario.USER_SEGURADO;
		}
		// Matching ignores case, so "corretor" still yields USER_CORRETOR.
		if ("Colaborador".equalsIgnoreCase(busCategory)) {
			return TipoUsuario.USER_COLABORADOR;
		}
		if ("Corretor".equalsIgnoreCase(busCategory)) {
			return TipoUsuario.USER_CORRETOR;
		}
		if ("Parceiro".equalsIgnoreCase(busCategory)) {
			return TipoUsuario.USER_PARCEIRO;
		}
		if ("Segurado".equalsIgnoreCase(busCategory)) {
			return TipoUsuario.USER_SEGURADO;
		}
		throw new IllegalArgumentException("Tipo de usuario invalido: " + busCategory);
	}
}
