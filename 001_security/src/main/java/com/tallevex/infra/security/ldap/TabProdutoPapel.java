package com.tallevex.infra.security.ldap;

import java.util.HashMap;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

/**
 * Classe para recuperar a lista de papeis existentes.
 *
 */
public class TabProdutoPapel {
	private static HashMap descrPapeis;
	private static HashMap descrProd;
	
	/**
	 * Carregar todos os papeis existentes. 
	 */
	@SuppressWarnings("unchecked")
	protected static void carregarPapeis(){
		// The maps are filled apart and replace the previous ones only after the whole search, so a
		// failure leaves the previous maps, never partial ones.
		HashMap prod   = new HashMap();
		HashMap papeis = new HashMap();
		         
		DirContext ctx = null;
				
		Attributes attrs = new BasicAttributes(true /* ignore case */);
		Attribute objclass = new BasicAttribute("objectClass");
		objclass.add("portosegurorole");
		objclass.add("top");
		attrs.put(objclass);
		
		try {
			LdapServices ldapsrv= new LdapServices();
			ctx = ldapsrv.getConnection();          
			// Matches entries whose objectClass holds both portosegurorole and top, ignoring case
			// in attribute names.
			NamingEnumeration results = ctx.search("ou=role,o=portoseguro,dc=com,C=BR", attrs);
			
			while ( results!= null && results.hasMoreElements() ) {
				SearchResult sr = (SearchResult)results.next();
				Attributes att = sr.getAttributes();
				Attribute attr_cod     = att.get("ou");
				Attribute attr_papel   = att.get("cn");
				Attribute attr_produto = att.get("displayName");
				RegistroLog.registrar(attr_papel); 
				// Both maps are keyed by the ou value; a later entry with the same ou overwrites
				// an earlier one.
				papeis.put(attr_cod.get(),attr_papel.get());
				prod.put(attr_cod.get(),attr_produto.get());            
			}               
			descrProd  = prod;
			descrPapeis= papeis;
		} catch (Exception e) {            
			RegistroLog.registrar(e);
		} finally {
			// fecha o contexto tambem quando a carga falha
			new LdapServices().releaseConnection(ctx);
		}
	}
	/**
	 * Null until carregarPapeis has loaded the maps at least once.
	 */
	public static HashMap getDescrProd(){
		return descrProd;
	}
	public static HashMap getDescrPapeis(){
		return descrPapeis;
	}

}
