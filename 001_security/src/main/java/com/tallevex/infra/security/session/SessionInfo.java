/*
 * Holds session fields as a String map and converts it to and from text of the form
 * "|name=value|name=value|". toString writes every entry in the map's iteration order, which
 * HashMap leaves unspecified. fromString adds parsed pairs to the current map, so parsing into a
 * map that already holds entries merges rather than replaces.
 */
package com.tallevex.infra.security.session;

import com.tallevex.infra.util.LogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class SessionInfo {

    private static LogManager LOGGER = LogManager.getLog(SessionInfo.class);
    private HashMap session;
    
    public SessionInfo()
    {
        session = new HashMap();
    }
    
    public SessionInfo(String sessionString)
    {
        session = new HashMap();
        // Parse errors are logged, not thrown, so the object may hold only part of the string.
        fromString(sessionString);
    }

    public HashMap getSessionInfo()
    {
        return session;
    }
    
    public void setSessionInfo(HashMap hm)
    {
        // Stores the given map itself, so later changes made through either reference are seen by
        // both.
        session = hm;
    }
    public void setSessionItem(String name, String valor)
    {
        session.put(name, valor);
    }
    public String getSessionItem(String name)
    {
        return (String)session.get(name);
    }
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String chave;
        String valor;
        
        sb.append("|");

        Iterator it = session.keySet().iterator();

        while(it.hasNext())
        {
            chave = (String)it.next();
            valor = (String)session.get(chave);
            sb.append(chave + "=" + valor + "|");
        }
        return sb.toString();
    }
    public void fromString(String text) {
        if (text == null) {
            LOGGER.error("SessionInfo: String nullo.");
            return;
        }
        
        try {
            String chave;
            String valor;
            // Only the text between the first and the last "|" is read: "|a=1|b=2|" gives
            // "a=1|b=2". With no "|" or only one, substring throws and the catch logs it.
            int i = text.indexOf("|");
            int f = text.lastIndexOf("|");
            String v = text.substring(i+1, f);

            // StringTokenizer skips empty tokens, so "||" adds nothing.
            StringTokenizer st = new StringTokenizer(v, "|");
            while (st.hasMoreElements()) {
                String e = st.nextToken();
                StringTokenizer st2 = new StringTokenizer(e,"=");
                chave = st2.nextToken().trim();
                // A token without "=" makes nextToken throw, and the catch below ends the parse.
                // Pairs parsed before that point stay in the map. Text after a second "=" is
                // dropped. An empty value, as toString writes it ("nome="), gives "".
                valor = e.indexOf("=") == e.length() - 1 ? "" : st2.nextToken().trim();    
                session.put(chave,valor);
            }
        }
        catch (Exception e) {
            LOGGER.error("SessionInfo: Falha no parse da sess\u00e3o.");
        }
    }
}
