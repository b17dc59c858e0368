/*
 * Helpers for the session code: one builds a padded user identifier from a type letter and numeric
 * codes, one parses "|"-separated name=value strings into a map, and the rest render request
 * parameters, attributes and cookies as text. The print variants log that text at info level and
 * the get variants return it instead. None of the methods keep state between calls.
 */
package com.tallevex.infra.security.session;

import com.tallevex.infra.util.LogManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class Util {
    private static LogManager logger = LogManager.getLog(Util.class);

    public Util() {
    }
    /**
     * Constroi a string que identificara o usuario.
     * @param tip
     * @param empcod
     * @param usrcod
     * @return String
     */
    public String getUserId(String tip, String empcod, String usrcod) {

        // The type-letter tests below use indexOf on a literal, so any tip that is a substring of
        // the literal matches; "P" and "T" both take the "PT" branch. A null tip throws
        // NullPointerException.
        logger.info("getUserId tip:" + tip + " empcod:" + empcod + " usrcod" + usrcod);

        String userid = tip;

        if ("F".indexOf(tip) != -1) {
            // Example: tip F, empcod "3", usrcod "123" gives "F" + "03" + "00123" = "F0300123".
            userid += inttostr(empcod, 2) + inttostr(usrcod, 5);
        } else if ("PT".indexOf(tip) != -1) {
            // Example: tip P, usrcod "45" gives "P" + "0" + "000045" = "P0000045".
            userid += "0" + inttostr(usrcod, 6);
        }
        else if ("E".indexOf(tip) != -1) {
            userid += inttostr(usrcod, 7);
        }
        else if ("X".indexOf(tip) != -1) {
            userid += inttostr(usrcod, 7);
        }
        else if ("S".indexOf(tip) != -1) {
            // nao fazer formatacao
            userid += usrcod;
        }
        else {
            // Unknown types drop the prefix and return the user code unchanged.
            userid = usrcod;
        }
        return userid;
    }

    /**
     * Retorna um valor numerico formatado.
     * @param text
     * @param tam
     * @return String
     */
    public String inttostr(String text, int tam) {
        // Parsing throws NumberFormatException for null or non-numeric text; leading zeros in the
        // input are dropped before padding.
        int i = Integer.valueOf(text).intValue();
        String ret = Integer.toString(i);
        // Pads on the left only; a number already longer than tam is returned whole, so "1234567"
        // with tam 5 stays seven digits.
        while (ret.length() < tam)
            ret = "0" + ret;
        return ret;
    }

    /**
     * @param info = string com as informaçoes para o parsing
     * @return Hasmap preenchido com os dados
     */
    public HashMap getInformations(final String info){
        // Raw HashMap of String to String; a repeated name keeps the last value seen. A null info
        // makes StringTokenizer throw.
        HashMap hm = new HashMap();
        String ret = "|";
        // StringTokenizer skips empty tokens, so leading, trailing or doubled "|" produce no
        // entries. For example "|sesnum=12|usrtip=F|" yields sesnum=12 and usrtip=F.
        StringTokenizer st = new StringTokenizer( info, ret);
        int tcount = st.countTokens();
        String item   = null;
        for (int i=0; i<tcount; i++){
            item= st.nextToken();
            StringTokenizer st2 = new StringTokenizer(item,"=");
            int tcount2 = st2.countTokens();
            String name = null;
            String valor = null;
            // Items without exactly two "="-separated parts are silently dropped, including a
            // value that itself contains "=" and an item with no "=" at all.
            if (tcount2 == 2) {
                name  = st2.nextToken().trim();
                valor  = st2.nextToken().trim();
                hm.put(name, valor);
            }
        }
        return hm;
    }

    /**
     * Imprime informacoes sobre o request: parametros, atributos.
     *
     * @param req
     */
    public void printRequest(HttpServletRequest req)  {
        // Parameters with several values show only the first, as getParameter returns.
        String msg = "Request - Parametros ";
        if (req != null){
            Enumeration enume     = req.getParameterNames();
            while (enume.hasMoreElements()){
                String name  = (String)enume.nextElement();
                String value = req.getParameter(name);
                msg += name + " : "  + value + "; " ;
            }
            msg += " Atributos ";
            Enumeration enume2     = req.getAttributeNames();
            while (enume2.hasMoreElements()){
                String name  = (String)enume2.nextElement();
                Object value = req.getAttribute(name);
                String valor = "" ;
                if (value != null)
                    valor = value.toString();
                msg += name + " : "  + valor + "; " ;
            }
        }
        else{
            msg += "REQUEST IS NULL.";
        }
        logger.info(msg);
    }
    
    /**
     * Builds the same text as printRequest but returns it for the caller to use.
     */
    public String getRequestInfo(HttpServletRequest req) {
        String msg = "Request - Parametros ";
        if (req != null) {
            Enumeration enume = req.getParameterNames();
            while (enume.hasMoreElements()) {
                String name = (String)enume.nextElement();
                String value = req.getParameter(name);
                msg += name + " : " + value + "; ";
            }
            msg += " Atributos ";
            Enumeration enume2 = req.getAttributeNames();
            while (enume2.hasMoreElements()) {
                String name = (String)enume2.nextElement();
                Object value = req.getAttribute(name);
                String valor = "";
                if (value != null)
                    valor = value.toString();
                msg += name + " : " + valor + "; ";
            }
        } else {
            msg += "REQUEST IS NULL.";
        }
        return msg;

    }

    /**
     * Imprime informacoes sobre os cookies no request.
     *
     * @param httpServletRequest
     */
    public void printRequestCookies(HttpServletRequest httpServletRequest)  {
        String msg = "Cookies do request " ;
        if (httpServletRequest != null){
            Cookie cookies[] = httpServletRequest.getCookies();
            // getCookies may return null when the request has no cookies; that case is treated as
            // zero cookies.
            int totalCookies = (cookies==null) ? 0 : cookies.length;

            for (int i=0; i < totalCookies; i++) {
                String cookiename  = cookies[i].getName();
                String cookievalue = cookies[i].getValue();
                msg+= " Name:" + cookiename + " value:" + cookievalue + ";";
            }
        }
        logger.info(msg);
    }
    
    /**
     * Same walk as printRequestCookies, with "name : value; " formatting, and returns the text
     * instead of logging it.
     */
    public String getRequestCookies(HttpServletRequest httpServletRequest) {

        String msg = "Cookies ";
        if (httpServletRequest != null) {
            Cookie cookies[] = httpServletRequest.getCookies();
            int totalCookies = (cookies == null) ? 0 : cookies.length;

            for (int i = 0; i < totalCookies; i++) {
                String cookiename = cookies[i].getName();
                String cookievalue = cookies[i].getValue();
                msg += cookiename + " : " + cookievalue + "; ";
            }
        }
        return msg;
    }

}
