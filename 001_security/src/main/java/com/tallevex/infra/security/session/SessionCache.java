package com.tallevex.infra.security.session;

import com.tallevex.infra.util.LogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache para validação de sessão.
 */
public class SessionCache 
{
    private static final LogManager logger = LogManager.getLog(SessionCache.class);

    /**
     * 15 minutes in milliseconds: 15*60*1000 = 900000.
     */
    private static final long TIMEOUTCACHE = 15*60*1000;
    /**
     * A static HashMap shared by every caller: checkCache and setNextTime are synchronized on the
     * singleton, and setNextTime removes the entries expired for over TIMEOUTCACHE.
     */
    private static final Map mapCacheUsers = new HashMap(1000); 
    
    /**
     * Construtor.
     */
    private SessionCache() {
    }
    /**
     * Identificador singleton.
     */
    private static class SingletonHolder {
        private final static SessionCache INSTANCE = new SessionCache();
    }
    /**
     * Retorna instância sigleton.
     */
    public static SessionCache getInstance()
    {       
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Retorna se o cache já está válido.
     * @param userid
     * @param sesnum
     * @return int -1 NAO EXISTE O ID DESSA SESSAO NO CACHE; 1 TEMPO TA OK; 0 TEMPO EXPIROU OU SESNUM NULO
     */
    public synchronized int checkCache (String userid, String sesnum)
    {
        int notvalid = 0;
        String info = null;
        long nexttime = 0;
        // A null sesnum returns 0 (not valid) and never reads the cache.
        if (sesnum == null){
            logger.error("SessionCache userid=" + userid + " sesnum=NULL. " );
            return notvalid;
        }
        info = getOldTime(userid,sesnum);
        // The text "0" is the marker getOldTime returns for a missing key, so it means "not
        // cached", which gives -1.
        if (info.equals("0"))
        {
            notvalid = -1;
           
        }else
        {
            try {
                // A value that fails to parse leaves nexttime at 0, so the check below reports
                // expired (0).
                nexttime = Long.parseLong(info.trim());
            } catch (NumberFormatException nfe) 
            {
                logger.error("SessionCache NumberFormatException:  " + nfe.getMessage());
            }
            /*
             * Se nexttime(15 minutos adiante) ainda for maior do que o tempo atual, está válido.
             */
            if (System.currentTimeMillis() <= nexttime){
                notvalid = 1;
            } 
        }
        return notvalid;
    }
    private static String getOldTime (String userid, String sesnum)
    {
        String result = "0";
        // The key is userid and sesnum joined by "|". For example "u1" and "42" give "u1|42".
        String nextCache = (String)mapCacheUsers.get(userid+"|"+sesnum);
        if (nextCache != null){
            result = nextCache;        
        } 
        return result;
    }

    /**
     * Altera o tempo do cache
     * @param userid
     * @param sesnum
     */
    public synchronized void setNextTime(String userid, String sesnum)
    {
        long rightnow = System.currentTimeMillis();
        // Remove as entradas expiradas ha mais de 15 minutos; as recem-expiradas ainda levam a
        // atualizacao da sessao no banco.
        for (Iterator it = mapCacheUsers.values().iterator(); it.hasNext();) {
            if (Long.parseLong((String) it.next()) + TIMEOUTCACHE < rightnow) {
                it.remove();
            }
        }
        // The entry is valid until now + 900000 ms. Each call pushes the expiry forward.
        long nextlong = rightnow + TIMEOUTCACHE;
        String nexttime = String.valueOf(nextlong);
        mapCacheUsers.put(userid+"|"+sesnum, nexttime); 
    }
}
