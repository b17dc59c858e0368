/*
 * Keeps cookie names and values in one map, filled from an incoming request by storeCookieHeader
 * or one at a time by setCookie, and written to a response by sendCookieHeader as one cookie per
 * entry. Calling these in that order lets one instance read, change and resend cookies. It also
 * builds the pipe-delimited session string from a map of session fields, and it hands such strings
 * to Util for reading back.
 */
package com.tallevex.infra.security.session;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Objeto que manipula Cookies a partir de valores enviados como mapa. 
 */
public class CookieCutter {

	/**
	 * Map of cookie name to value. getCookies returns this live map, so changes made through it
	 * are what sendCookieHeader sends.
	 */
	private HashMap hmcookies = new HashMap();
	
    ///////////////////////////////////////////////////
    // construtor
    ///////////////////////////////////////////////////
    public CookieCutter() {
        super();
    }
    ///////////////////////////////////////////////////
    // informa se há cookies
    ///////////////////////////////////////////////////
    public boolean cookiesExist() {
        if(hmcookies.size() > 0) return true;
        else return false;
    }
    ///////////////////////////////////////////////////
    // informa o mapa de valores dos cookies
    ///////////////////////////////////////////////////
    public HashMap getCookies() {
        return hmcookies;
    }
    ///////////////////////////////////////////////////
    // seta valores do cookie
    ///////////////////////////////////////////////////
    public void setCookie(String name,String valor) {
    	hmcookies.put(name,valor);
    }
    ///////////////////////////////////////////////////
    // envia o cabeçalho para o cliente
    ///////////////////////////////////////////////////
    public void sendCookieHeader(HttpServletResponse httpServletResponse) {

        Iterator it = hmcookies.keySet().iterator();

        while(it.hasNext()) {
            String chave = (String)it.next();
            String valor = (String)hmcookies.get(chave);
            Cookie cookie = new Cookie(chave,valor);
            // The root path makes the browser return the cookie for every path on the host, not
            // only for the path that set it.
            cookie.setPath("/");
            httpServletResponse.addCookie(cookie);
        }
    }
    ///////////////////////////////////////////////////
    // armazena o cabeçalho do cookie recebido
    ///////////////////////////////////////////////////
    public void storeCookieHeader(HttpServletRequest httpServletRequest) {
        
        Cookie[] cookies = httpServletRequest.getCookies();
        // getCookies gives null when the request has no cookies, so the count falls back to 0 and
        // the loop is skipped.
        int totalCookies = cookies == null ? 0 : cookies.length;
            
        for(int i=0;i<totalCookies;i++) {
            String cookiename = cookies[i].getName();
            String cookievalue = cookies[i].getValue();
            // A name seen twice keeps the value read last, and entries already in the map under
            // other names stay.
            hmcookies.put(cookiename,cookievalue);
        }
    }
    ///////////////////////////////////////////////////
    // monta a string que vai para o cookie de sessão
    ///////////////////////////////////////////////////
    public String formatSessionCookie(HashMap hm) {
        // Example: usrtip "S", sesnum "12", webusrcod "7" and corsus "A" give
        // "|sesnum=12|usrtip=S|webusrcod=7|corsus=A|", the shape that SessionInfo.fromString
        // parses. A missing key is written as the text "null".
        String ret = "|";
        String tip = (String)hm.get("usrtip");
        ret += "sesnum=" + (String)hm.get("sesnum") + "|";
        ret += "usrtip=" + tip + "|";
        // A null usrtip throws NullPointerException here. Any value other than "S" or "X" takes
        // the usrcod/empcod branch.
        if(tip.equals("S")) {
            ret += "webusrcod=" + (String)hm.get("webusrcod") + "|";
            ret += "corsus=" + (String)hm.get("corsus") + "|";            
        } else if(tip.equals("X")) {
            ret += "webusrcod=" + (String)hm.get("webusrcod") + "|";
            ret += "macsissgl=" + (String)hm.get("macsissgl") + "|";            
        } else {
            ret += "usrcod=" + (String)hm.get("usrcod") + "|";
            ret += "empcod=" + (String)hm.get("empcod") + "|";
        }
        return ret;
    }
    /**
     * Parsing is left to Util.getInformations, and the map it returns is passed through unchanged.
     */
    public HashMap retrieveSessionCookie(int portal,String sessionValue) {
        Util util = new Util();
        return util.getInformations(sessionValue);
    }
}
