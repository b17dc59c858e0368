/*
 * Holds shared constants: three request-type codes, three suffixes with matching names, and
 * attribute and parameter names.
 */
package com.tallevex.infra.util;

public interface HttpConnectionHelper {
    int HTML_REQUEST = 0;
    int XML_STATEFULL_REQUEST = 1;
    int XML_STATELESS_REQUEST = 2;
    
    String HTML_SUFIX = "do";
    String XML_STATEFULL_SUFIX = "dox";
    String XML_STATELESS_SUFIX = "lex";
    
    /**
     * Interface fields are implicitly public static final and are inlined into classes compiled
     * against them, so changing a value requires recompiling those classes.
     */
    String USERID_ATTRIBUTE = "UserName";
    String PASSWORD_ATTRIBUTE = "PassWord";
    String SESSIONID_ATTRIBUTE = "SessionID";
    String NAVIGATION_TREE_ATTRIBUTE = "xmltree";
    String MESSAGES_ATTRIBUTE = "_messages";
    String PREFIX_PATH_UPLOAD_FILE_ATTRIBUTE = "path_";
    String XML_PARAMETER = "xml";
		String USER_REMOTE_ADDRESS_ATTRIBUTE = "RemoteAddress";
}
