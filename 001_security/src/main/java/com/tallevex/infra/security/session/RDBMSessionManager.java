/*
 * Checks or refreshes a user's session by calling a stored procedure chosen by portal and
 * operation, and reports true only when the first result row has status 0. manageSession picks the
 * procedure name and the update flag, and prepareParams builds the named values.
 * CorporativoStoredProcedure declares a parameter list whose names and types must match those
 * values for the same portal and flag. portalDataSource comes from setPortalDataSource or, if it
 * is still null, from the JNDI lookup in afterPropertiesSet, which has to happen before
 * manageSession. Every failure inside the call is logged and turned into false.
 */
package com.tallevex.infra.security.session;

import com.tallevex.infra.security.portal.Constants;
import com.tallevex.infra.security.portal.PreAuthenticatedRequestInfo;
import com.tallevex.infra.security.portal.TipoPortal;
import com.tallevex.infra.util.LogManager;
import com.tallevex.infra.util.ServiceLocator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlReturnResultSet;
import org.springframework.jdbc.object.StoredProcedure;

public class RDBMSessionManager {

    private DataSource portalDataSource;
    private static final LogManager logger = LogManager.getLog(RDBMSessionManager.class);

    public void afterPropertiesSet() throws Exception
    {
        if (portalDataSource == null)
        {
            portalDataSource = (DataSource)ServiceLocator.getGlobalInstance().lookup("jdbc/v5/infra",DataSource.class);
        }
    }
    //----------------------------------------------------------------------------------------------
    // Verifica sessão do usuário
    //----------------------------------------------------------------------------------------------
    public boolean manageSession(String operation, TipoPortal portal, PreAuthenticatedRequestInfo infos) 
    {
        boolean ret = false;
        // flag is true only for SES_UPDATE. It makes CorporativoStoredProcedure declare the extra
        // update parameters that prepareParams adds for the same operation.
        boolean flag = false;
        
    	String sql = null;
    	Map params = null;

    	if (portalDataSource == null)
        {
    		logger.error("RDBMSessionManager:manageSession portalDataSource == NULL");
        }
    	// For a portal not listed, sql stays null and the method returns false without calling
    	// the database.
    	/*
    	 * Corporativo.
    	 */
    	if (TipoPortal.PORTAL_CORPORATIVO == portal)
    	{
    		// Each portal has a validation procedure and, for SES_UPDATE matched ignoring case, an
    		// update procedure. Any other operation value runs validation.
    		sql = "isssesittvld_new";
            if (Constants.SES_UPDATE.equalsIgnoreCase(operation)){
                sql = "isssesittatz";
                flag = true;
            }
    	}
    	/*
    	 * Corretor Online.
    	 */
    	else if (TipoPortal.PORTAL_CORRETOR_ONLINE == portal)
    	{
    		sql = "isssessaovalida";
            if (Constants.SES_UPDATE.equalsIgnoreCase(operation)){
                sql = "isssessaoatualiza";
                flag = true;
            }
    	}
        /*
         * Negócio
         */
        else if (TipoPortal.PORTAL_NEGOCIO == portal)
        {
            sql = "isssesextvld";
            if (Constants.SES_UPDATE.equalsIgnoreCase(operation)){
                sql = "isssesextatz";
                flag = true;
            }
        }

        // This string is built before the try for the log lines. infos must not be null, because a
        // null here throws outside the catch.
        String strparam = "usrtip " + infos.getUsrtip() + " usrcod " + infos.getUsrcod() + " sesnum " + infos.getSesnum(); 
        if (sql != null) {
            Map res = null;
            try {
                // Dados que nao sao numero e DataSource nula caem no catch: retorna false.
                params = prepareParams(operation, portal, infos);
                // The declared parameters are rebuilt on each call because the list depends on the
                // portal and the flag.
                CorporativoStoredProcedure sproc = new CorporativoStoredProcedure(portalDataSource,sql,portal,flag);
                res = sproc.execute(params);
                // "retorno" holds the rows mapped from the first result set. An empty list makes
                // get(0) throw, and the catch turns that into false.
                ArrayList codret = (ArrayList)res.get("retorno");
                HashMap codhm = (HashMap)codret.get(0);
                // Concatenation turns the Integer status into text. Status 0 gives "0" and true,
                // status 1 gives "1" and false, and a null row leaves "" and false.
                String codstr = "";
                
                if (codhm != null) {
                    codstr += codhm.get("w_status");
                }
                if (codstr.equals("0"))
                {
                	ret = true;
                }
                
	            // The check skips building the message when debug logging is off.
	            if (logger.isDebugEnabled())
	            {
	                logger.debug("RDBMSessionManager:"+operation+" parametros "+ strparam + " " + sql + " retorno="+codstr);
	            }       
            } 
            catch (Exception dae)
            {
            	logger.error("RDBMSessionManager:"+operation+" " +strparam + " " + sql + " retorno=Exception " + dae.getMessage());
            }
        }    
        return ret;
    }
    
    private HashMap prepareParams(String operation, TipoPortal portal, PreAuthenticatedRequestInfo infos)
    {
        // Only the keys for the given portal are filled, and a portal outside the three listed
        // yields an empty map. manageSession calls this only for the three listed portals.
        HashMap params = new HashMap();
        String tip = "";
        Short emp = new Short((short)0);
        String cod = "";
        Integer ses = new Integer(0);
        Integer usrcod = new Integer(0);
        String macsgl = "";

        /*
         * Corporativo.
         */
        if (TipoPortal.PORTAL_CORPORATIVO == portal)
        {
            // Corporativo sends usrcod as the raw text of getUsrcod, matching its VARCHAR
            // declaration. The other two portals send webusrcod as an Integer.
            tip = infos.getUsrtip();
            // new Short and new Integer throw NumberFormatException on text that is not a number;
            // manageSession catches it and returns false.
            emp = new Short(infos.getEmpcod());
            cod = infos.getUsrcod();
            ses = new Integer(infos.getSesnum());

            params.put("usrtip", tip);
            params.put("empcod", emp);
            params.put("usrcod", cod);
            params.put("sesnum", ses);
        }
        /*
         * Corretor Online.
         */
        else if (TipoPortal.PORTAL_CORRETOR_ONLINE == portal)
        {
            tip = infos.getUsrtip();
            usrcod = new Integer(infos.getWebusrcod());
            ses = new Integer(infos.getSesnum());

            params.put("usrtip", tip);
            params.put("usrcod", usrcod);
            params.put("sesnum", ses);
        }
        /*
         * Negócio
         */
        else if (TipoPortal.PORTAL_NEGOCIO == portal)
        {
            tip = infos.getUsrtip();
            usrcod = new Integer(infos.getWebusrcod());
            ses = new Integer(infos.getSesnum());
            // Only Negócio passes macsissgl, and it is declared, as VARCHAR, for that portal
            // alone.
            macsgl = infos.getMacsissgl();

            params.put("usrtip", tip);
            params.put("usrcod", usrcod);
            params.put("sesnum", ses);
            params.put("macsissgl", macsgl);
        }
        /*
         * Atualização / Update.
         */
        if (Constants.SES_UPDATE.equalsIgnoreCase(operation))
        {
            // Corretor Online alone gets prod, serv and var5, at the same positions where the
            // procedure declares them for that portal. The other update fields go to every portal.
            if (TipoPortal.PORTAL_CORRETOR_ONLINE == portal)
            {
                params.put("prod","");
                params.put("serv","");
            }
            
            params.put("prgatl", Constants.PROGRAMA_ATUALIZOU_SESSAO);
            params.put("pcsprc", "LOGIN   ");

            if (TipoPortal.PORTAL_CORRETOR_ONLINE == portal)
            {
                // var5 is a single space, while var1 to var4 are empty strings.
                params.put("var5"," ");
            }
            params.put("var1","");
            params.put("var2","");
            params.put("var3","");
            params.put("var4","");
        }
        return params;
    }
	//--------------------------------------------------------------------------------------
    // Cria sessão
    //--------------------------------------------------------------------------------------
    public int createSession(int portal,SessionInfo params) 
    {
        int ret = -1;
        // TODO implementar
        return ret;
    }
	//--------------------------------------------------------------------------------------
    // Destroi sessão
	//--------------------------------------------------------------------------------------
	public boolean destroySession(int portal,SessionInfo params)
	{
		boolean ret = false;
        // TODO implementar
		return ret;
	}
    /**
     * Wraps one stored-procedure call whose parameter list depends on the portal and the update
     * flag. The declaration order below has to follow the procedure's own argument order.
     */
    private class CorporativoStoredProcedure extends StoredProcedure 
    {
        public CorporativoStoredProcedure(DataSource ds, String sql, TipoPortal portal,boolean flag) 
        {
            setDataSource(ds);
            // For StoredProcedure the sql is the procedure name, and setFunction(false) makes this
            // a procedure call rather than a function call with a return value.
            setSql(sql);
            setFunction(false);
            // A portal other than the three listed declares no input parameters.
            if (TipoPortal.PORTAL_CORPORATIVO == portal)
            {
                declareParameter(new SqlParameter("usrtip",Types.VARCHAR));
                declareParameter(new SqlParameter("empcod",Types.INTEGER));
                declareParameter(new SqlParameter("usrcod",Types.VARCHAR));
                declareParameter(new SqlParameter("sesnum",Types.INTEGER));
            }
            else if (TipoPortal.PORTAL_CORRETOR_ONLINE == portal)
            {
                declareParameter(new SqlParameter("usrtip",Types.VARCHAR));
                declareParameter(new SqlParameter("usrcod",Types.INTEGER));
                declareParameter(new SqlParameter("sesnum",Types.INTEGER));
            }
            else if (TipoPortal.PORTAL_NEGOCIO == portal)
            {
                declareParameter(new SqlParameter("usrtip",Types.VARCHAR));
                declareParameter(new SqlParameter("usrcod",Types.INTEGER));
                declareParameter(new SqlParameter("sesnum",Types.INTEGER));
                declareParameter(new SqlParameter("macsissgl",Types.VARCHAR));                
            }
            if (flag)
            {
                if (TipoPortal.PORTAL_CORRETOR_ONLINE == portal)
                {
                    declareParameter(new SqlParameter("prod",Types.VARCHAR));
                    declareParameter(new SqlParameter("serv",Types.VARCHAR));
                }
                declareParameter(new SqlParameter("prgatl",Types.VARCHAR));
                declareParameter(new SqlParameter("pcsprc",Types.VARCHAR));
                if (TipoPortal.PORTAL_CORRETOR_ONLINE == portal)
                {
                    declareParameter(new SqlParameter("var5",Types.VARCHAR));
                }
                declareParameter(new SqlParameter("var1",Types.VARCHAR));
                declareParameter(new SqlParameter("var2",Types.VARCHAR));
                declareParameter(new SqlParameter("var3",Types.VARCHAR));
                declareParameter(new SqlParameter("var4",Types.VARCHAR));
            }
            // The status is read from column 1 of each row of the first result set.
            declareParameter(new SqlReturnResultSet("retorno",new RowMapper() {
                public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
                    Map map = new HashMap(10);
                    // getInt returns 0 for SQL NULL, so a null status reads as 0 and manageSession
                    // returns true.
                    Integer i = new Integer(resultSet.getInt(1));
                    map.put("w_status", i);
                    return map;
                }
            }));
            // A second result set is mapped to one-entry maps under "id", but manageSession reads
            // only "retorno".
            SqlReturnResultSet set = new SqlReturnResultSet("id", new CustomRowMapper());
            declareParameter(set);
            // compile fixes the declared parameter list, so it must stay the last step after every
            // declareParameter.
            compile();
        }
        public Map execute(HashMap params) {
            // Narrows the argument to HashMap and delegates. Values are taken by parameter name,
            // so the map keys must match the declared names.
            return super.execute(params);
        }
        public void afterPropertiesSet() 
        {
            super.afterPropertiesSet();
        }
    }
    /**
     * Maps each row to a single-entry map whose key "id" holds column 1 as whatever object the
     * driver returns.
     */
    public class CustomRowMapper implements RowMapper 
    {
        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException 
        {
            Map data = new HashMap(1);
            // Column 1 of the current row; the caller moves to the next row.
            Object value = resultSet.getObject(1);
            data.put("id", value);
            return data;
        }
    }

    /**
     * @return the portalDataSource
     */
    public DataSource getPortalDataSource() {
        return portalDataSource;
    }
    /**
     * @param portalDataSource the portalDataSource to set
     */
    public void setPortalDataSource(DataSource portalDataSource) {
        // The entry message is logged at debug level, and the DataSource description is logged at
        // info whenever one is given.
        if (logger.isDebugEnabled())
            logger.debug("RDBMSessionManager:setPortalDataSource...");
        if (portalDataSource != null)
            logger.info("portalDataSource." + portalDataSource.toString());
        
        this.portalDataSource = portalDataSource;
    }
    
    private static void printMap(Map map) 
    {
        // Prints the toString of each entry on its own line to standard output.
        Iterator i = map.entrySet().iterator();
        while(i.hasNext())
        {
            String item = i.next().toString();
            System.out.println(item);
        }
        
    }
}
