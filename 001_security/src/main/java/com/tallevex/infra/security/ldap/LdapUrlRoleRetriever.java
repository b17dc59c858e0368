package com.tallevex.infra.security.ldap;

import com.tallevex.infra.security.portal.TipoPortal;
import com.tallevex.infra.util.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Pesquisa dados para alimentacao do
 * mapa de controle de acesso via servico, para
 * autorizar o acesso de usuarios pelos papeis
 * associados e servico.
 * 
 */
public class LdapUrlRoleRetriever{
	private static final LogManager logger = LogManager.getLog(LdapUrlRoleRetriever.class);
    private static String ldapProviderUrl  = null;
    private static String ldapAdminDn      = null;
    private static String ldapAdminPassword= null;
	private static String ldapRootSuffix  = null;
	private static final String DEFAULT_CTX="com.sun.jndi.ldap.LdapCtxFactory";
	private static final int SUB= SearchControls.SUBTREE_SCOPE;
    protected int limit;
    protected int timeout;

	// sincronizado: ctx e env sao estaticos, compartilhados pelas chamadas
	public static synchronized Map executeSearch(String filter, TipoPortal portal) {
		HashMap hm = null;
		
		if(filter==null){
			logger.error("Parametro nulo na pesquisa dos papeis associados ao sistema '"+filter+"' para o portal '"+portal.getValue()+"'");
			return null;
		}
		if(logger.isInfoEnabled()){
			logger.info("LdapUrlRoleRetriever executeSearch pesquisa dos papeis associados ao sistema '"+filter+"' para o portal '"+portal.getValue()+"'");
		}
		
		LdapStore ldapStore = new LdapStore();
		HashMap ldapaccess = ldapStore.getLdapServer(portal);
		ldapRootSuffix  = (String)ldapaccess.get("ldapRootSuffix");
		ldapProviderUrl = (String)ldapaccess.get("ldapProviderUrl");
		ldapAdminDn     = (String)ldapaccess.get("ldapAdminDn");
		ldapAdminPassword= (String)ldapaccess.get("ldapAdminPassword");
		env = new Properties();
		
		String permdn="ou=permission,"+ldapRootSuffix;
		String roledn="ou=role,"+ldapRootSuffix;
		String systdn="ou=system,"+ldapRootSuffix;
		
		boolean ret = connect(ldapProviderUrl,ldapAdminDn,ldapAdminPassword);
		if(ret){
			try {
				if(!portal.equals(TipoPortal.PORTAL_SEGURADO)){
					Vector finallist = getAllServiceOfPermissions(filter,permdn);
					hm = getAllRolesOfServices(finallist, permdn, roledn);
				}else{
					hm = getServices(filter, systdn, permdn, roledn);
				}
			} catch (Exception le) {
				logger.error("Erro na pesquisa dos papeis associados ao sistema '"+filter+"' para o portal '"+portal.getValue()+"'",le);
			}
			ret = disconnect();
		}
		return hm;
	}
	
	private static HashMap getServices(String context, String systdn, String permdn, String roledn){
		HashMap list = new HashMap();
		HashMap hm = new HashMap();
		try {
			Vector sistlist = search(ctx, systdn, "(psExecUrl=*"+escapeFilterValue(context)+"/*)", "dn", 0);
			if(sistlist !=null && sistlist.size()>0){
				for (int i = 0; i < sistlist.size(); i++) {
					String sistname=(String)sistlist.elementAt(i);
					String execurl = getAttributeSingleInfo(sistname+","+systdn,"psExecUrl");
					try{
						String service=execurl.substring(execurl.lastIndexOf("/")+1);
						list.put(service,sistname);
					}catch(Exception stre){
						logger.error("Mal formatacao da URL '"+execurl+"' no sistema '"+sistname+"'.",stre);
					}
				}
			}
			if(!list.isEmpty()){
				Iterator it = list.keySet().iterator();
				while(it.hasNext()){
					String chave = (String)it.next();
					String valor = (String)list.get(chave);
					List hmvalue = new ArrayList();
					Vector permlist = search(ctx, permdn, "(psSystem="+valor+")", "cn", 3);
					if(permlist !=null && permlist.size()>0){
						for (int i = 0; i < permlist.size(); i++) {
							String permname=(String)permlist.elementAt(i);
							Vector role = search(ctx, roledn, "(pspermission="+permname+")", "cn", 3);
							if(role !=null && role.size()>0){
								for (int k = 0; k < role.size(); k++) {
									String rolename=(String)role.elementAt(k);
									if(!hmvalue.contains(rolename))
										hmvalue.add(rolename);
								}
							}
						}
					}
					hm.put(chave, hmvalue);
				}
			}
		} catch (Exception e) {
			logger.error("Erro na pesquisa dos servicos associados aos sistemas '"+context+"'.",e);
		}
		return hm;
	}
	
	private static HashMap getAllRolesOfServices(Vector finallist, String permdn, String roledn){
		HashMap hm = new HashMap();
		try {
			for (int i = 0; i < finallist.size(); i++) {
				String itemname=(String)finallist.elementAt(i);
				if(!hm.containsKey(itemname)){
					List hmvalue = new ArrayList();
					Vector perm = search(ctx, permdn, "(pssystem="+itemname+")", "cn", 3);
					if(perm !=null && perm.size()>0){
						for (int j = 0; j < perm.size(); j++) {
							String permname=(String)perm.elementAt(j);
							Vector role = search(ctx, roledn, "(pspermission="+permname+")", "cn", 3);
							if(role !=null && role.size()>0){
								for (int k = 0; k < role.size(); k++) {
									String rolename=(String)role.elementAt(k);
									if(!hmvalue.contains(rolename))
										hmvalue.add(rolename);
								}
							}
						}
					}
					if(itemname.length()>4)
						hm.put(itemname.substring(4), hmvalue);
				}
			}
		} catch (Exception le) {
			logger.error("Erro na pesquisa dos papeis associados ao sistema.",le);
		}
		return hm;
	}
	
	private static Vector getAllServiceOfPermissions(String sigla, String permdn){
		Vector finallist = new Vector();
		try {
			Vector serv = search(ctx, permdn, "(cn=p"+escapeFilterValue(sigla)+"*)", "cn", 3);
			if(serv !=null && serv.size()>0){
				for (int i = 0; i < serv.size(); i++) {
					String servname=(String)serv.elementAt(i);
					Vector list = getAttributeInfo("cn="+servname+","+permdn, "pssystem");
					if(list !=null && list.size()>0){
						for (int l = 0; l < list.size(); l++) {
							String item=(String)list.elementAt(l);
							if(!finallist.contains(item))
								finallist.add(item);
						}
					}
				}
			}
		} catch (Exception le) {
			logger.error("Erro na pesquisa das permissoes para a sigla '"+sigla+"'",le);
		}
		return finallist;
	}
	
	private static Vector getAttributeInfo(String dn, String attrID){
		String [] attrIDs;
		attrIDs= new String[1];
		attrIDs[0]=attrID;
		Vector infostr = new Vector();
		try{
			Attributes attrs = ctx.getAttributes(dn, attrIDs);
			for (int i = 0; i < attrIDs.length; i++) {
				Attribute at = attrs.get(attrIDs[i]);
				if(at !=null){
					for (NamingEnumeration e = at.getAll(); e.hasMore();) {
						String st=(String)e.next();
						infostr.add(st);
					}
	   			}
	   		}
			return (infostr);
	    }catch(NamingException e){
	    		logger.error("getAttributeInfo NamingException dn:"+dn+" Atributo:"+attrID+" message:"+e.getMessage());
            return null;
    	}catch(Exception e){
    		logger.error("getAttributeInfo Exception"+dn+" "+attrID+" "+e.getMessage());
    		return null;
    	}
	}

	private static String getAttributeSingleInfo(String dn, String attrID){
        String [] attrIDs;
        attrIDs= new String[1];
        attrIDs[0]=attrID;
        String infostr = null;
        
        try{
        		Attributes attrs = ctx.getAttributes(dn, attrIDs);
        		for (int i = 0; i < attrIDs.length; i++) {
        			Attribute at = attrs.get(attrIDs[i]);
        			if(at !=null){
        				infostr = (String)at.get();
        			}
        		}
        		return (infostr);
        }catch(NamingException e){
        		logger.error("getAttributeSingleInfo NamingException dn:"+dn+" Atributo:"+attrID+" message:"+e.getMessage());
            return null;
        }catch(Exception e){
        	logger.error("getAttributeSingleInfo Exception"+dn+" "+attrID+" "+e.getMessage());
            return null;
        }
	}

	// escapa os caracteres especiais de um valor usado em filtro LDAP
	private static String escapeFilterValue(String value){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\u0000': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static LdapContext ctx;
	private static Properties env;
	

	private static Vector search(DirContext ctx , String dn , String filter ,
								 String attrib ,
								 int gap) throws Exception{
		Vector vresults = new Vector();
		int limit = 5000 ;
		int timeout = 0;
		String  [] attrs={attrib};

		int type = SUB;
		try {
		    SearchControls constraints = new SearchControls();
		    constraints.setSearchScope(type);
		    constraints.setCountLimit(limit);
		    constraints.setTimeLimit(timeout);
		    constraints.setReturningAttributes(attrs);

		    NamingEnumeration results = ctx.search(dn, filter, constraints);
		    while (results !=null && results.hasMoreElements()) {
                SearchResult si = (SearchResult)results.next();
		        String name = si.getName();
		        vresults.add(name.substring(gap));
		    }

		    Collections.sort(vresults);
		    return vresults;
		} catch (NamingException e) {
			logger.error("search NamingException dn:"+dn+" filter:"+filter+" attrib:"+attrs[0]+" NamingException: "+e.getMessage());
		   	return vresults;
		}
		catch (Exception le) {
			logger.error("search Exception dn:"+dn+" filter:"+filter+" attrib:"+attrs[0]+" NamingException: "+le.getMessage());
			throw new Exception("SYSTEM ERROR:  Error connectiong to LDAP server ");
		}
	}
	
	private static boolean connect(String host , String mgdn , String pwd ){
		int numtry=0;
		boolean connected=false;
		Exception erro=null;
		
		if ((mgdn !=null) && (pwd !=null)){
			 env.put(Context.SECURITY_AUTHENTICATION, "simple");
			 env.put(Context.SECURITY_PRINCIPAL, mgdn);
			 env.put(Context.SECURITY_CREDENTIALS, pwd);
		}
		env.put("java.naming.ldap.version", "3");
		env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
		env.put(Context.PROVIDER_URL,host);
		
		if(logger.isInfoEnabled()){
			logger.info("LdapUrlRoleRetriever connect host '"+host+"' manager '"+mgdn+"'");
		}
		for (int i =0; i < 4 && !connected; i++){
			try {
				numtry++;
				ctx = new InitialLdapContext(env,null);
				connected=true;
			}
			catch (Exception e) {
				erro=e;
		   		try {
		   			Thread.sleep(10);
		   		}
		   		catch( Exception ex ) {}
			}
		}
		
		if(!connected) {
			logger.error("LdapUrlRoleRetriever connect falhou host '"+host+"' manager '"+mgdn+"' apos "+numtry+" tentativas",erro);
			return(false);
		} else {
			return true;
		}
	}

	private static boolean disconnect(){
		try {
			if(ctx!=null)
				ctx.close();
		}
		catch (NamingException e) {
		}
		ctx=null;
		env.clear();
		return true;
	}

}
