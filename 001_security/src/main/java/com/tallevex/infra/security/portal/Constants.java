/*
 * Gathers named String constants for the portal in one class with no methods, so each value is
 * read directly as a public static field by other classes.
 */
package com.tallevex.infra.security.portal;

/**
 * Classe de constantes utilizadas para Portal. Atenção: deve conter apenas
 * definições voltadas ao Portal.
 * 
 */
public class Constants {
	/**
	 * Parâmetro sendo usado quando temos o portal vindo num request.
	 */
	public static final String PORTAL_PARAMETER = "portal";
	public static final String PORTAL_SESSIONID = "sessionID";

	/**
	 * Built by putting an underscore in front of the parameter names above, so PORTAL_COOKIE_NAME
	 * is "_portal" and SESSION_COOKIE_NAME is "_sessionID"; renaming a base constant renames its
	 * cookie too.
	 */
	public static final String PORTAL_COOKIE_NAME = "_" + PORTAL_PARAMETER;
	public static final String SESSION_COOKIE_NAME = "_" + PORTAL_SESSIONID;

	public static final String PSSESSION_COOKIE_NAME = "PSSessionID";
	public static final String PSUSER_COOKIE_NAME = "PSUserID";
	public static final String PSCHAVE_COOKIE_NAME = "chave";
	public static final String PSCAPTION_COOKIE_NAME = "captionID";
	public static final String SESSION_USER_NAME = "UserName";
	public static final String SESSION_NUMBER = "sesnum";

	public static final String USER_TYPE= "usrtip";
	public static final String USER_CODE= "usrcod";
	public static final String EMP_CODE = "empcod";
	public static final String WEBUSER_CODE = "webusrcod";
	public static final String MAC_SIS_SGL = "macsissgl";
	public static final String SUSEP = "corsus";
	public static final String CPF = "cpf";
	
	public static final String TIP_CORRETOR = "S";
	public static final String TIP_PARCEIRO = "X";

	/**
	 * From here down the fields are static but not final, so they are not compile-time constants:
	 * readers see whatever value the field holds at runtime, and any code can reassign it.
	 */
	public static String PARAMETRO_SESSAO_WEB_LEGADO = "parametroSessaoWebLegado";
	
	public static String PROGRAMA_ATUALIZOU_SESSAO = "INFRA";
	
	public static String USER_REMOTE_ADDRESS = "RemoteAddress";

	public static String SES_UPDATE = "update";
	public static String SES_VALIDATE = "validate";
	
	public static String SESNUM_DEFAULT = "00000000";

}
