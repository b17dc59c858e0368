/*
 * Decides, for each incoming request, whether its pre-authenticated portal session is still good
 * and writes the session back to the client as cookies. execute drives the flow: it reads the
 * pre-authenticated info and checks the session number's format. It then asks SessionCache whether
 * the database must be consulted, and calls validateSession or updateSession through the shared
 * RDBMSessionManager. Last it calls updateResponseCookie. The database helper must be set up
 * through setPortalDataSource and afterPropertiesSet before any call reaches it.
 */
package com.tallevex.infra.security.session;

import com.tallevex.infra.security.portal.Constants;
import com.tallevex.infra.security.portal.PortalUtil;
import com.tallevex.infra.security.portal.PreAuthenticatedRequestInfo;
import com.tallevex.infra.security.portal.TipoPortal;
import com.tallevex.infra.util.LogManager;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public class SessionManager{
    private static LogManager logger = LogManager.getLog(SessionManager.class);
    /**
     * One RDBMSessionManager per SessionManager; the data-source and initialisation setters below
     * configure this same instance, so validateSession and updateSession use whatever was
     * configured here.
     */
    private RDBMSessionManager dbsm = new RDBMSessionManager(); 
    
    public SessionManager() {
    }
    
    /**
     * Only a non-numeric session number or a failed database check or update raises
     * SessionException. Missing pre-auth info returns silently, and a null sesnum skips validation
     * and the cookie entirely and just logs.
     */
    public void execute(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws SessionException {
    	
        boolean validflag = false;
        // A null result means the request carries no pre-authenticated user, which is treated as
        // nothing to do, not as an error.
        PreAuthenticatedRequestInfo preAuth = PortalUtil.obtemInformacoesUsuarioPreAutenticado(httpServletRequest);

        if (preAuth == null){
            String errmsg = "execute() - PreAuthenticatedRequestInfo = NULL --> Sessao invalida.";
            if (logger.isDebugEnabled())
                logger.debug(errmsg);
            return;
        }
    	
        TipoPortal portal = preAuth.getPortal();
        
        // This portal never touches the cache or database: it only gets its _portal cookie
        // rewritten and the method stops here, so nothing after this runs for it.
        if (portal.equals(TipoPortal.PORTAL_SEGURADO)){
            CookieCutter cookieCutter = new CookieCutter();
            cookieCutter.setCookie("_portal", "7");
            cookieCutter.sendCookieHeader(httpServletResponse);
            if (logger.isDebugEnabled())
                logger.debug(" PORTAL DO SEGURADO: reescreve cookie _portal.");
            return;
        }
        
        String sesnum = preAuth.getSesnum();
        String userid = preAuth.getUserName();
        
        // Built once so every error message and the final info log carry the same identifying
        // fields.
        String strparam = "usrtip:" + preAuth.getUsrtip() +
            " usrcod:" + preAuth.getUsrcod() +
            " sesnum:" + sesnum +
            " userid:" + userid;

        String flag = " Sem acessar IFX. ";

        // Stays -1 when the cache is never consulted, such as for the default session number; the
        // final log shows which path ran.
        int notvalid = -1;

        // Validar a sessao.
        
        boolean notdigit = true;
        if (sesnum != null){
            
            // An empty sesnum has no non-digit characters, so it passes this check.
            notdigit = hasNonDigitChars(sesnum);
            if (notdigit) {
                String errmsg = "execute() Numero de sessao invalido. " + strparam;
                logger.error(errmsg);
                throw new SessionException(errmsg);
            }
            
            // Only non-default session numbers are checked. A cache result of -1 forces full
            // validation in the database, 0 forces a database update, and any other value skips
            // the database. After either database call succeeds, setNextTime records the pair so
            // later requests can take the cheaper path.
            SessionCache sessioncache = SessionCache.getInstance();
            
            // A sessao padrao nao e validada nem gravada no SessionCache.
            if (!sesnum.equals(Constants.SESNUM_DEFAULT)){
                             
                // Verificar se a sessao esta no SessionCache.
            	notvalid = sessioncache.checkCache(userid, sesnum);
            	
            	if (notvalid == -1){ // valida a sessao no Informix.
                    flag = " Verificacao no Informix. Retorno=";
                    
                    // A false result aborts the request with an exception before the cache is
                    // written, so a failed session is never cached.
                    validflag = validateSession(portal, httpServletRequest, httpServletResponse, preAuth);
                        
                    if (validflag == false){
                        flag = flag + "FALSE.";
                        String errmsg = "execute() Erro na validacao da sessao no Informix. " + strparam;
                        logger.error(errmsg);
                        throw new SessionException(errmsg);
                    }
                    else{
                        flag = flag + "TRUE.";
                    }
                
                    // Grava o userid e sesnum  no SessionCache.
                    sessioncache.setNextTime(userid, sesnum);
            	}
            	else if (notvalid == 0){	// atualiza a sessao no Informix.
                    flag = " Atualizacao no Informix. Retorno=";
                        
                    // As with validation, failure throws before setNextTime, leaving the cache
                    // untouched for this user and session.
                    boolean updateflag = updateSession(portal, httpServletRequest, httpServletResponse, preAuth);
                        
                    if (updateflag){
                        flag = flag + "TRUE.";
                    }
                    else{
                        flag = flag + "FALSE.";
                        String errmsg = "execute() Erro na atualizacao da sessao no Informix. " + strparam;
                        logger.error(errmsg);
                        throw new SessionException(errmsg);
                    }
                        
                    // Grava o userid e sesnum no SessionCache.
                    sessioncache.setNextTime(userid, sesnum);
            	}	
            }

            // Gravar a resposta.
            updateResponseCookie(portal, httpServletResponse, preAuth);
        }
        
        if (logger.isInfoEnabled())
            logger.info("execute() notvalid=" + notvalid + 
                " " + strparam +
                " portal=" + portal.getValue() +
                " " + flag);
    }
    
    
    /**
     * Returns true without any database call for the insured portal; for every other portal the
     * result comes from RDBMSessionManager with the validate operation.
     */
    public boolean validateSession(TipoPortal portal,
        HttpServletRequest request,
        HttpServletResponse httpServletResponse,
        PreAuthenticatedRequestInfo preAuth){
        
        boolean flag = true;

        if (!portal.equals( TipoPortal.PORTAL_SEGURADO )){

            flag = dbsm.manageSession(Constants.SES_VALIDATE,
        	    portal,
                    preAuth );
        }
        
        return flag;
    }

    
    /**
     * Same shape as validateSession but passes the update operation code.
     */
    public boolean updateSession(TipoPortal portal,
        HttpServletRequest request,
        HttpServletResponse httpServletResponse,
        PreAuthenticatedRequestInfo sessionInfo){
        boolean flag = true;
        
        if ( !portal.equals(TipoPortal.PORTAL_SEGURADO )) {
            flag = dbsm.manageSession(Constants.SES_UPDATE, portal, sessionInfo);
        }
        
        return flag;
    }
    
    
    /**
     * The _sessionID value is a "|"-separated list of name=value pairs with a leading separator.
     * For the corporate portal with sesnum 123, usrtip F, empcod 1 and usrcod 45 it becomes
     * "|sesnum=123|usrtip=F|empcod=1|usrcod=45|". Each portal contributes a different pair of
     * extra fields.
     */
    private void updateResponseCookie(TipoPortal portal,
        HttpServletResponse httpServletResponse,
        PreAuthenticatedRequestInfo sessionInfo){
        
        CookieCutter cookieCutter = new CookieCutter();
        cookieCutter.setCookie("_portal", ""+portal.getValue());

        String sep = "|";
        StringBuffer sb = new StringBuffer(sep);

        if (portal.equals(TipoPortal.PORTAL_CORPORATIVO)){
            sb.append("sesnum").append("=").append( sessionInfo.getSesnum() ).append(sep);
            sb.append("usrtip").append("=").append( sessionInfo.getUsrtip() ).append(sep);

            sb.append("empcod").append("=").append( sessionInfo.getEmpcod() ).append(sep);
            sb.append("usrcod").append("=").append( sessionInfo.getUsrcod() ).append(sep);
        }
        else if (portal.equals(TipoPortal.PORTAL_NEGOCIO)){

            sb.append("sesnum").append("=").append( sessionInfo.getSesnum() ).append(sep);
            sb.append("usrtip").append("=").append( sessionInfo.getUsrtip() ).append(sep);
    
            sb.append("webusrcod").append("=").append( sessionInfo.getWebusrcod() ).append(sep);
            sb.append("macsissgl").append("=").append( sessionInfo.getMacsissgl() ).append(sep);
        }
        else if (portal.equals(TipoPortal.PORTAL_CORRETOR_ONLINE)){
            sb.append("sesnum").append("=").append( sessionInfo.getSesnum() ).append(sep);
            sb.append("usrtip").append("=").append( sessionInfo.getUsrtip() ).append(sep);

            sb.append("webusrcod").append("=").append( sessionInfo.getWebusrcod() ).append(sep);
            sb.append("corsus").append("=").append( sessionInfo.getCorsus() ).append(sep);
        }
        else
        {
            // Demais portais.
            sb.append("sesnum").append("=").append( sessionInfo.getSesnum() ).append(sep);
            // In the default branch the usrcod key carries the user name, not a user code.
            sb.append("usrcod").append("=").append( sessionInfo.getUserName() ).append(sep);
        }
        
        // For the insured portal the _portal value set above is replaced and the built _sessionID
        // string is not sent.
        if (portal.equals( TipoPortal.PORTAL_SEGURADO )){
            cookieCutter.setCookie("_portal", "7"  );
            cookieCutter.sendCookieHeader(httpServletResponse);
        }else{
            cookieCutter.setCookie("_sessionID", sb.toString());
            cookieCutter.sendCookieHeader(httpServletResponse);
        }
    }
    
    /**
     * Copies parsed session entries into request attributes. The keys read depend on the portal,
     * and entries absent from the map become null attributes.
     */
    protected void setRequestAttributes(final TipoPortal portal,
        HttpServletRequest request, HashMap sessionID){
        if (logger.isDebugEnabled())
            logger.debug("setRequestAttributes() " + sessionID.toString());
        
        // The casts to String throw ClassCastException if the map holds other types under these
        // keys.
        request.setAttribute("sessionID",  (String)sessionID.get("sessionID") );
        request.setAttribute(Constants.USER_REMOTE_ADDRESS, request.getRemoteAddr() );
        request.setAttribute(Constants.PARAMETRO_SESSAO_WEB_LEGADO, 
                sessionID.get(Constants.PARAMETRO_SESSAO_WEB_LEGADO));
        // This second set of sessionID replaces the one two lines up, so the attribute ends up
        // holding the sesnum entry.
        request.setAttribute("sessionID",             sessionID.get("sesnum"));
        request.setAttribute("UserName",         (String)sessionID.get("UserName"));
        request.setAttribute("sesnum",                sessionID.get("sesnum"));
        request.setAttribute("usrtip",                sessionID.get("usrtip"));

        if (TipoPortal.PORTAL_CORPORATIVO == portal){
            request.setAttribute("usrcod",            sessionID.get("usrcod"));
            request.setAttribute("empcod",            sessionID.get("empcod"));
        }
        else if (TipoPortal.PORTAL_SEGURADO == portal){
            request.setAttribute("UserName",          sessionID.get("UserName"));
        }
        else {
            request.setAttribute("webusrcod",         sessionID.get("webusrcod"));
        }
    }
    
    /**
     * Passes initialisation through to the RDBMSessionManager held in dbsm.
     */
    public void afterPropertiesSet() throws Exception {
        dbsm.afterPropertiesSet();
    }
    
    public void setPortalDataSource(final DataSource portalDataSource) {
        dbsm.setPortalDataSource(portalDataSource);
    }
    
    /**
     * Uses Character.isDigit, which also accepts non-ASCII Unicode digits, not just 0 to 9.
     */
    private boolean hasNonDigitChars(String s) {
        for (int i = 0; i< s.length(); i++) {
            if (!Character.isDigit( s.charAt(i) ) ) {
                return true;
            }
        }
        return false;
    }
}
