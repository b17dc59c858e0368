/*
 * Builds a PreAuthenticatedRequestInfo for a request that arrives already authenticated by a
 * portal. Values are read first from cookies parsed by CookieCutter and then from request
 * parameters, and the cookie values are applied last so they win. setRequestInfo is the one place
 * where named values from either source are copied onto the info object and where the numeric
 * portal code becomes a TipoPortal. getUserName then derives the user code by portal type, with
 * corporateIDRule handling the corporate badge format and inttostr doing the zero padding. The
 * finished object is stored as a request attribute, so repeat calls within the same request reuse
 * it.
 */
package com.tallevex.infra.security.portal;

import com.tallevex.infra.security.TipoUsuario;
import com.tallevex.infra.security.Usuario;
import com.tallevex.infra.security.session.CookieCutter;
import com.tallevex.infra.security.session.Util;
import com.tallevex.infra.util.LogManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.ui.preauth.PreAuthenticatedCredentialsNotFoundException;

public class PortalUtil {
	private static final LogManager logger = LogManager.getLog(PortalUtil.class);

	/**
	 * Returns null, after logging the request and its cookies, when no portal or no user code can
	 * be derived. A null result is not stored, so a later call on the same request parses
	 * everything again. Exceptions thrown by getUserName and corporateIDRule reach the caller.
	 */
	public static PreAuthenticatedRequestInfo obtemInformacoesUsuarioPreAutenticado(HttpServletRequest request) {
		if (request.getAttribute(PREAUTH_USER_KEY) != null) {
			// Reaproveita os dados ja montados e guardados no request
			if (logger.isDebugEnabled()) {
				logger.debug("obtemInformacoesUsuarioPreAutenticado() - InformacoesUsuarioPreAutenticado ja esta no atributo do request -> return. ");
			}
			return (PreAuthenticatedRequestInfo) request.getAttribute(PREAUTH_USER_KEY);
		}

		PreAuthenticatedRequestInfo preAuth = null;
		Util wutil = new Util();
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(" 0- InformacoesUsuarioPreAutenticado vai ser preenchido com request e cookie: ").append(wutil.getRequestInfo(request)).append(" ").append(wutil.getRequestCookies(request)).toString());
		}

		preAuth = new PreAuthenticatedRequestInfo();

		CookieCutter cookieCutter = new CookieCutter();
		cookieCutter.storeCookieHeader(request);

		HashMap hmc = cookieCutter.getCookies();
		// newhm holds only the keys that getInfoFromCookie produces: the pairs found in
		// _sessionID, portal taken from _portal, and the three identity keys taken from captionID.
		HashMap newhm = getInfoFromCookie(hmc);
		setRequestInfo(preAuth, newhm);

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(" 1-InformacoesUsuarioPreAutenticado preenchido apos analise cookies: ").append(preAuth.toString()).toString());
		}

		// Parametros do request so completam o que os cookies nao trazem: os cookies valem por cima
		HashMap hm = retrieveLegacyParameters(request);
		setRequestInfo(preAuth, hm);
		setRequestInfo(preAuth, newhm);
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(" 2-InformacoesUsuarioPreAutenticado preenchido apos analise request: ").append(preAuth.toString()).toString());
		}

		TipoPortal portal = preAuth.getPortal();
		if (portal == null) {
			Util putil = new Util();
			String errmsg = new StringBuffer().append("portal=NULL - Tipo de portal não identificado: você se autenticou em algum portal? ").append(
					putil.getRequestInfo(request)).append(" ").append(putil.getRequestCookies(request)).toString();
			logger.error(errmsg);
			return null;
		}

		// Throws IllegalArgumentException for a portal that has no rule, including
		// PORTAL_HTMLSESSIONLESS. setRequestInfo assigns that portal to any unknown or non-numeric
		// portal code.
		String codigoUsuario = getUserName(preAuth);
		if (codigoUsuario == null) {
			Util putil = new Util();
			String errmsg = new StringBuffer().append("codigoUsuario=NULL - Usuário não identificado: você se autenticou em algum portal? ").append(putil.getRequestInfo(request)).append(" ").append(putil.getRequestCookies(request)).toString();
			logger.error(errmsg);
			return null;
		}

		// The derived code replaces any UserName read from cookies or parameters. Because it is
		// derived before the equalization below, that step changes the stored codes but not
		// userName.
		preAuth.setUserName(codigoUsuario);

		// Equaliza usrcod e webusrcod: os dois devem ter o mesmo valor (no corporativo vale o usrcod, de que vem o usuario)
		String workwebusrcod = preAuth.getWebusrcod();
		String workusrcod = preAuth.getUsrcod();

		// Values of length 0 or 1 are never copied. Example: portal 2 with webusrcod "12345" and
		// usrcod "9" sets usrcod to "12345". Portal 3 with usrcod "4567" sets webusrcod to "4567"
		// whatever webusrcod held.
		if (workwebusrcod != null && workwebusrcod.length() > 1 && !portal.equals(TipoPortal.PORTAL_CORPORATIVO)) {
			preAuth.setUsrcod(workwebusrcod);
		} else if (workusrcod != null && workusrcod.length() > 1) {
			preAuth.setWebusrcod(workusrcod);
		}

		if (logger.isDebugEnabled()) {
			// Prints the two values read before equalization, not the ones now stored.
			logger.debug(new StringBuffer().append(" Equalizou usrcod e webusrcod usrcod:'").append(workusrcod).append("' webusrcod:'").append(workwebusrcod).append("'").toString());
		}

		request.setAttribute(PREAUTH_USER_KEY, preAuth);

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("obtemInformacoesUsuarioPreAutenticado() - fim - Adicionando dados do usuario pre-autenticado como atributo no request, para evitar novo parse ").append(preAuth.toString()).toString());
		}
		return preAuth;
	}

	private static String getRequestProperty(HttpServletRequest request, String paramName) {
		return request.getParameter(paramName);
	}

	/**
	 * Each portal builds the code from different fields. Corretor online joins usrtip and
	 * webusrcod unchanged. Negócio pads webusrcod to seven digits, so usrtip "C" with webusrcod
	 * "345" gives "C0000345". Segurado keeps the UserName already set. Assumes portal is non-null,
	 * which the caller checks first.
	 */
	private static String getUserName(PreAuthenticatedRequestInfo preAuth) {
		String codigoUsuario = null;
		TipoPortal portal = preAuth.getPortal();

		if (portal.equals(TipoPortal.PORTAL_CORPORATIVO)) {
			codigoUsuario = corporateIDRule(preAuth);
		} else if (portal.equals(TipoPortal.PORTAL_CORRETOR_ONLINE)) {
			codigoUsuario = new StringBuffer().append(preAuth.getUsrtip()).append(preAuth.getWebusrcod()).toString();
		} else if (portal.equals(TipoPortal.PORTAL_NEGOCIO)) {
			codigoUsuario = new StringBuffer().append(preAuth.getUsrtip()).append(inttostr(preAuth.getWebusrcod(), 7)).toString();
		} else if (portal.equals(TipoPortal.PORTAL_SEGURADO)) {
			codigoUsuario = preAuth.getUserName();
		} else if (portal.equals(TipoPortal.PORTAL_NOVO_CORRETOR_ONLINE)) {
			throw new UnsupportedOperationException("PORTAL_NOVO_CORRETOR_ONLINE ainda não implementado!");
		} else {
			throw new IllegalArgumentException(new StringBuffer().append("TipoPortal não tratado: ").append(portal).toString());
		}
		return codigoUsuario;
	}

	/**
	 * Returns null when usrtip is absent, which makes the caller reject the request. Both empcod
	 * and usrcod are parsed before the type is examined, so a missing or non-numeric value in
	 * either raises PreAuthenticatedCredentialsNotFoundException, even for types that never use
	 * empcod.
	 */
	private static String corporateIDRule(PreAuthenticatedRequestInfo preAuth) {
		String tipoMatricula = preAuth.getUsrtip();
		if (tipoMatricula == null) {
			return null;
		}

		int empresaMatricula = 0, numeroMatricula = 0;

		try {
			empresaMatricula = Integer.valueOf(preAuth.getEmpcod());
			numeroMatricula = Integer.valueOf(preAuth.getUsrcod());
		} catch (Exception e) {
			logger.error("Portal corporativo não enviou dados do usuário logado.", e);
			throw new PreAuthenticatedCredentialsNotFoundException("Portal corporativo não enviou dados do usuário logado.");
		}

		// Matriculas F entre 600000 e 900000 sao tratadas como P
		if ("F".equals(tipoMatricula)	&& numeroMatricula > 600000 && numeroMatricula < 900000) {

			tipoMatricula = "P";
			empresaMatricula = 0;
		}

		String strEmpCod = null, strFunMat = null;

		// Example: F with empcod "3" and usrcod "1234" gives "F" + "03" + "01234" = "F0301234".
		// Padding never truncates, so a longer number is kept whole. Any type other than F, P or T
		// gets no company part and a seven-digit number.
		if (tipoMatricula.equals("F")) {
			strEmpCod = inttostr(preAuth.getEmpcod(), 2);
			strFunMat = inttostr(preAuth.getUsrcod(), 5);
		} else if (tipoMatricula.equals("P")) {
			strEmpCod = "0";
			strFunMat = inttostr(preAuth.getUsrcod(), 6);
		} else if (tipoMatricula.equals("T")) {
			strEmpCod = "0";
			strFunMat = inttostr(preAuth.getUsrcod(), 6);
		} else {
			strEmpCod = "";
			strFunMat = inttostr(preAuth.getUsrcod(), 7);
		}
		return new StringBuffer().append(tipoMatricula).append(strEmpCod).append(strFunMat).toString();
	}

	/**
	 * Copies each recognised key onto preAuth, matching names case-insensitively and ignoring all
	 * other keys. A field is overwritten even by an empty value, so the order of calls decides
	 * which source wins.
	 */
	private static void setRequestInfo(PreAuthenticatedRequestInfo preAuth, HashMap hm) {
		String chave = null;
		String valor = null;

		for (Iterator it = hm.keySet().iterator(); it.hasNext();) {
			chave = (String) it.next();
			valor = (String) hm.get(chave);
			if ("usrtip".equalsIgnoreCase(chave)) {
				preAuth.setUsrtip(valor);
			} else if ("empcod".equalsIgnoreCase(chave)) {
				preAuth.setEmpcod(valor);
			} else if ("usrcod".equalsIgnoreCase(chave)) {
				preAuth.setUsrcod(valor);
			} else if ("webusrcod".equalsIgnoreCase(chave)) {
				preAuth.setWebusrcod(valor);
			} else if ("sesnum".equalsIgnoreCase(chave)) {
				preAuth.setSesnum(valor);
			} else if ("macsissgl".equalsIgnoreCase(chave)) {
				preAuth.setMacsissgl(valor);
			} else if ("corsus".equalsIgnoreCase(chave)) {
				preAuth.setCorsus(valor);
			} else if ("cpf".equalsIgnoreCase(chave)) {
				preAuth.setCpf(valor);
			} else if ("UserName".equalsIgnoreCase(chave)) {
				preAuth.setUserName(valor);
			} else if ("portal".equalsIgnoreCase(chave)) {

				// Codes 1, 2, 3 and 7 map to their portals. Any other number, and any value that
				// does not parse, falls to PORTAL_HTMLSESSIONLESS. That includes null, which
				// Integer.valueOf rejects with NumberFormatException.
				int num = 0;

				try {
					num = Integer.valueOf(valor);
				} catch (NumberFormatException e) {
					logger.error(new StringBuffer().append("Erro ao recuperar as informações do portal: portal='").append(valor).append("' NumberFormatException: ").append(e.getMessage()).toString());
					num = 0;
				}

				switch (num) {
				case 1:
					preAuth.setPortal(TipoPortal.PORTAL_CORRETOR_ONLINE);
					break;
				case 2:
					preAuth.setPortal(TipoPortal.PORTAL_NEGOCIO);
					break;
				case 3:
					preAuth.setPortal(TipoPortal.PORTAL_CORPORATIVO);
					break;
				case 7:
					preAuth.setPortal(TipoPortal.PORTAL_SEGURADO);
					break;
				default:
					preAuth.setPortal(TipoPortal.PORTAL_HTMLSESSIONLESS);
				}
			}
		}
	}

	/**
	 * Reads only three cookies, matched by exact case-sensitive name. Their values are returned
	 * under the key names that setRequestInfo understands, and all other cookies are ignored.
	 */
	private static HashMap getInfoFromCookie(HashMap hm) {
		String chave = null;
		String valor = null;
		String sep = "|", igual = "=";
		HashMap rethm = new HashMap();
		int max;
		String desc;

		for (Iterator it = hm.keySet().iterator(); it.hasNext();) {
			chave = (String) it.next();
			valor = (String) hm.get(chave);
			if (chave.equals("_sessionID")) {
				// Formato: nome1=valor1|nome2=valor2|...
				StringTokenizer st = new StringTokenizer(valor, sep);
				int tcount = st.countTokens();
				for (int i = 0; i < tcount; i++) {
					String item = st.nextToken();
					StringTokenizer st2 = new StringTokenizer(item, igual);
					int tcount2 = st2.countTokens();
					if (tcount2 == 2) {
						String name = st2.nextToken().trim();
						String value = st2.nextToken().trim();
						rethm.put(name, value);
					}
				}
			} else if (chave.equals("_portal")) {
				rethm.put("portal", valor);
			} else if (chave.equals("captionID")) {
				// Takes the text from index 6 up to the first '&'. For example, "abcdefXYZ99&rest"
				// has '&' at 11 and gives "XYZ99". With no '&', or with '&' at index 6 or earlier,
				// all three keys get an empty string.
				desc = "";
				max = valor.indexOf("&");
				if (max > 6) {
					desc = valor.substring(6, max);
				}
				rethm.put("UserName", desc);
				rethm.put("usrcod", desc);
				rethm.put("webusrcod", desc);
			}
		}
		return rethm;
	}

	/**
	 * Keeps one value per parameter name, the first one, since that is what getParameter returns
	 * for a name with several values.
	 */
	private static HashMap retrieveLegacyParameters(HttpServletRequest request) {
		String name = "";
		String value = "";
		HashMap hm = new HashMap();
		for (Enumeration enume = request.getParameterNames(); enume.hasMoreElements();) {
			name = (String) enume.nextElement();
			value = request.getParameter(name);
			hm.put(name, value);
		}
		return hm;
	}

	/**
	 * Parses str as an int and left-pads its decimal form with zeros to tam characters. Longer
	 * numbers are kept whole, and a non-numeric or null value becomes 0. Examples: ("42", 5) gives
	 * "00042", ("007", 2) gives "07", and ("abc", 7) gives "0000000".
	 */
	private static String inttostr(String str, int tam) {
		int i = 0;
		try {
			i = Integer.valueOf(str);
		} catch (NumberFormatException e) {
			logger.error(new StringBuffer().append("String nao numerico: ").append(str).toString());
			i = 0;
		}
		String ret = Integer.toString(i);
		while (ret.length() < tam) {
			ret = new StringBuffer().append("0").append(ret).toString();
		}
		return ret;
	}

	/**
	 * Name of the request attribute that caches the built info. Deriving it from the class name
	 * keeps it apart from other request attributes.
	 */
	private static final String PREAUTH_USER_KEY = new StringBuffer().append(PortalUtil.class.getName()).append(".PreAuthenticatedRequestInfo").toString();

	/**
	 * Reads only the portal request parameter, not cookies. A non-numeric value makes
	 * Integer.parseInt throw NumberFormatException, and a missing one is logged and gives null.
	 */
	public static TipoPortal identificaPortal(HttpServletRequest request) {
		String tipoPortal = getRequestProperty(request, "portal");
		if (tipoPortal != null) {
			return TipoPortal.fromValue(Integer.parseInt(tipoPortal));
		}
		logger.error("identificaPortal(): o parametro 'portal' nao esta no request. ");
		return null;
	}

	/**
	 * Builds the info from a Usuario rather than from a request. A null usuario yields an info
	 * with every field null. A null user type is taken as PORTAL_SEGURADO, which gets only portal
	 * and UserName. Any exception while copying, for example a null codigoEmpresa or
	 * codigoFuncionario, or a user type that getPortalFromTipoUsuario cannot map, is logged and
	 * the partly filled object is returned.
	 */
	private static PreAuthenticatedRequestInfo mapUsuario2PreAuthReqInfo(Usuario usuario) {
		PreAuthenticatedRequestInfo preAuth = new PreAuthenticatedRequestInfo();

		if (usuario == null) {
			logger.error("mapUsuario2PreAuthReqInfo(): Usuario eh NULL. ");
		} else {
			try {
				TipoPortal portal = null;

				TipoUsuario tipo = usuario.getType();
				if (tipo != null) {
					portal = getPortalFromTipoUsuario(tipo);
				} else {
					portal = TipoPortal.PORTAL_SEGURADO;
				}

				preAuth.setPortal(portal);
				preAuth.setUserName(usuario.getUsername());

				if (!portal.equals(TipoPortal.PORTAL_SEGURADO)) {
					String corsus = usuario.getSusep();
					String cpf = usuario.getCpf();
					String macsissgl = usuario.getSiglaMacroSistema();
					String sesnum = usuario.getSesnum();

					String usrtip = usuario.getTipoUsuarioLegado();
					Short empcod = usuario.getCodigoEmpresa();
					Integer usrcod = usuario.getCodigoFuncionario();

					preAuth.setCorsus(corsus);
					preAuth.setCpf(cpf);
					preAuth.setMacsissgl(macsissgl);
					preAuth.setSesnum(sesnum);
					preAuth.setUsrtip(usrtip);
					preAuth.setEmpcod(empcod.toString());
					preAuth.setUsrcod(usrcod.toString());
					// webusrcod is set equal to usrcod, matching the equalization done for
					// request-based info.
					preAuth.setWebusrcod(usrcod.toString());
				}

			} catch (Exception e) {
				logger.error(new StringBuffer().append("mapUsuario2PreAuthReqInfo(): Erro durante mapeamento dados. ").append(e.getMessage()).toString());
			}
		}
		return preAuth;
	}

	/**
	 * Returns null for any TipoUsuario other than the four listed.
	 */
	private static TipoPortal getPortalFromTipoUsuario(TipoUsuario tipo) {
		TipoPortal portal = null;

		if (tipo.equals(TipoUsuario.USER_COLABORADOR)) {
			portal = TipoPortal.PORTAL_CORPORATIVO;
		} else if (tipo.equals(TipoUsuario.USER_CORRETOR)) {
			portal = TipoPortal.PORTAL_CORRETOR_ONLINE;
		} else if (tipo.equals(TipoUsuario.USER_PARCEIRO)) {
			portal = TipoPortal.PORTAL_NEGOCIO;
		} else if (tipo.equals(TipoUsuario.USER_SEGURADO)) {
			portal = TipoPortal.PORTAL_SEGURADO;
		}
		return portal;
	}
}
