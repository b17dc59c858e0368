/*
 * Runs a session stored procedure through Spring's SimpleJdbcCall, passing the user type, company,
 * user code and session number from PreAuthenticatedRequestInfo along with nine fixed update
 * fields. The procedure runs against portalDataSource. That value comes from setPortalDataSource
 * or, when it is still null, from the JNDI lookup in afterPropertiesSet, so one of these must
 * happen before readActor. The procedure's results are not read, and readActor returns an empty
 * string in every path.
 */
package com.tallevex.infra.security.session;

import com.tallevex.infra.security.portal.Constants;
import com.tallevex.infra.security.portal.PreAuthenticatedRequestInfo;
import com.tallevex.infra.security.portal.TipoPortal;
import com.tallevex.infra.util.LogManager;
import com.tallevex.infra.util.ServiceLocator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class JdbcActor
{
    private static final LogManager logger = LogManager.getLog(RDBMSessionManager.class);
    private SimpleJdbcTemplate simpleJdbcTemplate;
    private DataSource portalDataSource;
    /**
     * Construtor.
     */
    public JdbcActor()
    {
    }
    /**
     * Se as propriedades necessárias não forem fornecidas especificamente, 
     * utiliza o lookup no JNDI para obter a DataSource.
     */
    public void afterPropertiesSet() throws Exception
    {
    	if (portalDataSource == null)
        {
            portalDataSource = (DataSource)ServiceLocator.getGlobalInstance().lookup("jdbc/v5/infra",DataSource.class);
        }
    }
    /**
     * Inicializa SimpleJdbcTemplate.
     */
    public void setDataSource(DataSource dataSource) 
    {
        // Builds a template over the given DataSource but leaves portalDataSource unchanged.
        // readActor and afterPropertiesSet use only portalDataSource.
        simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }
	/**
	* Uso genérico MODO SP.
	*/    
    public String readActor(String operation, TipoPortal portal, PreAuthenticatedRequestInfo infos)
    {
        String retorno = "";
        String sql = null;
        String tip = "";
        // These are the defaults sent when the portal branch below does not set them. empcod is
        // always sent as 0.
        Short emp = new Short((short)0);
        String cod = "";
        Integer ses = new Integer(0);
        Integer usrcod = new Integer(0);
        // upparam and upname are parallel arrays of nine entries: value i goes under name i in the
        // loop below, so both must change together. The process field "LOGIN   " is padded to
        // eight characters.
        String[] upparam  = {"",
                             "",
                             Constants.PROGRAMA_ATUALIZOU_SESSAO,
                             "LOGIN   ",
                             "",
                             "",
                             "",
                             "",
                             ""};
        
        String[] upname   = {"prod",
                             "serv",
                             "prgatl",
                             "pcsprc",
                             "var5",
                             "var1",
                             "var2",
                             "var3",
                             "var4"};

        /*
         * Corretor Online.
         */
        if (TipoPortal.PORTAL_CORRETOR_ONLINE == portal)
        {
            // sql is only set for the Corretor Online portal. For any other portal it stays null
            // and the call fails.
            sql = "isssessaovalida";

            tip = infos.getUsrtip();
            // A value that is not a number leaves the default 0 in place and raises no error.
            try {
                // webusrcod goes into the usrcod parameter. If webusrcod is not numeric, the
                // exception skips the sesnum parse as well, so ses also stays 0.
                usrcod = new Integer(infos.getWebusrcod());
                ses = new Integer(infos.getSesnum());
            } catch (Exception ne){}
            // SES_UPDATE is matched ignoring case, and any other operation keeps the validation
            // procedure.
            if (Constants.SES_UPDATE.equalsIgnoreCase(operation))
            {
                sql = "isssessaoatualiza";
            }
        }

        /*
         * Chamada da procedure
         */
        SimpleJdbcCall procReadActor= new SimpleJdbcCall(portalDataSource).withProcedureName(sql);

        /* Mapeando todos os demais parâmetros passados */
        HashMap params = new HashMap();
        params.put("usrtip", tip);
        params.put("empcod", emp);
        params.put("usrcod", usrcod);
        params.put("sesnum", ses);
        
        // The nine update fields are added for both the validation procedure and the update
        // procedure.
        for (int i=0;i<upname.length; i++)
        {
        	params.put(upname[i], upparam[i]);
        }
        SqlParameterSource in = new MapSqlParameterSource().addValues(params);
        // The call's output is discarded, and a database failure is not caught here, so it reaches
        // the caller.
        procReadActor.execute(in);
        
        return retorno;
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
        logger.info("RDBMSessionManager:setPortalDataSource...");
        // The DataSource description is logged only when one is given, but a null is still stored.
        if (portalDataSource != null)
            logger.info("portalDataSource." + portalDataSource.toString());

        this.portalDataSource = portalDataSource;
    }
    private static void printMap(Map map) 
    {
        Iterator i = map.entrySet().iterator();
        while(i.hasNext())
        {
            String item = i.next().toString();
            System.out.println(item);
        }
        
    }
}
