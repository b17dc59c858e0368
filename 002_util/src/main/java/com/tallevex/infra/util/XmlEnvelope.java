/*
 * Wraps an XML payload in an envelope element with user, password, session and service attributes,
 * and converts it to and from a string. toString writes the header, an envelope root tag with the
 * non-empty attributes, and the trimmed payload. parseEnvelope scans a string with plain index
 * searches rather than an XML parser: it splits the root tag from the body and reads each
 * attribute back through readAttribute. Values are escaped on write and unescaped on read, so a
 * toString result parses back to the same fields, except that empty values return as null and
 * values are trimmed. marshallData and unmarshallData convert the payload between an object and
 * xmlData.
 */
package com.tallevex.infra.util;

import java.io.IOException;

public class XmlEnvelope 
{
	private static final String INVALID_FORMAT_MESSAGE = "A string XML não possui um formato válido.";
	private static final String HEADER = "<?xml version='1.0' encoding='ISO-8859-1'?>";
	private static final String ROOT_TAG = "envelope";
	private static final String USERID_ATTRIBUTE = "userID";
	private static final String PASSWORD_ATTRIBUTE = "password";
	private static final String SESSIONID_ATTRIBUTE = "sessionID";
	private static final String SERVICE_ATTRIBUTE = "service";
	
	private String userID;
	private String password;
	private String sessionID;
	/**
	 * Starts as "" so that toString works before any payload is set; toString trims it, so it must
	 * not be null at that point.
	 */
	private String xmlData = "";
	private String service;

	public XmlEnvelope()
	{
		
	}
	
	public void setUserID(String userID)
	{
		this.userID = userID;
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}


	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}
	
	public void setXmlData(String xmlData)
	{
		this.xmlData = xmlData;
	}
	
	/**
	 * Throws XmlEnvelopeException when the opening tag, its closing ">" or the "</envelope>" end
	 * tag is missing; any text before the opening tag, such as the header, is skipped.
	 */
	public static XmlEnvelope parseEnvelope(String xmlEnvelope)
		throws XmlEnvelopeException
	{
		int iRootTag = xmlEnvelope.indexOf("<"+ROOT_TAG);
		if (iRootTag == -1)
			throw new XmlEnvelopeException(INVALID_FORMAT_MESSAGE);
		
		int fRootTag = xmlEnvelope.indexOf(">", iRootTag);
		if (fRootTag == -1)
			throw new XmlEnvelopeException(INVALID_FORMAT_MESSAGE);
		
		int iRootTagF = xmlEnvelope.indexOf("</"+ROOT_TAG+">");
		if (iRootTagF == -1)
			throw new XmlEnvelopeException(INVALID_FORMAT_MESSAGE);

		// Example: for "<envelope userID=\"a\">\n<x/>\n</envelope>", fRootTag is 20, strRootTag is
		// "<envelope userID=\"a\"" and xmlData is "<x/>".
		String strRootTag = xmlEnvelope.substring(iRootTag, fRootTag).trim();
		
		String xmlData = xmlEnvelope.substring(fRootTag+1, iRootTagF).trim();
		
		// An attribute absent from the tag leaves its field null; because quotes in values are
		// escaped, a value cannot fake another attribute's name="" match.
		String userID = readAttribute(USERID_ATTRIBUTE, strRootTag);
		String password = readAttribute(PASSWORD_ATTRIBUTE, strRootTag);
		String sessionID = readAttribute(SESSIONID_ATTRIBUTE, strRootTag);
		String service = readAttribute(SERVICE_ATTRIBUTE, strRootTag);
		
		XmlEnvelope env = new XmlEnvelope();
		env.setUserID(userID);
		env.setPassword(password);
		env.setSessionID(sessionID);
		env.setXmlData(xmlData);
		env.setService(service);
		
		return env;
	}
	
	public void marshallData(Object data) throws IOException
	{
		this.xmlData = Marshaller.marshall(data);
	}
	
	public String getUserID()
	{
		return userID;
	}



	public String getPassword()
	{
		return password;
	}


	public String getSessionID()
	{
		return sessionID;
	}
	
	public String getXmlData()
	{
		return xmlData;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(HEADER).append("\n");
		// Attributes are written in a fixed order (userID, password, sessionID, service), each
		// only when it is non-empty.
		sb.append("<").append(ROOT_TAG);
		sb.append(createAttribute(USERID_ATTRIBUTE, userID));
		sb.append(createAttribute(PASSWORD_ATTRIBUTE, password));
		sb.append(createAttribute(SESSIONID_ATTRIBUTE, sessionID));
		sb.append(createAttribute(SERVICE_ATTRIBUTE, service));
		sb.append(">").append("\n");
		
		sb.append(xmlData.trim()).append("\n");
		sb.append("</").append(ROOT_TAG).append(">");
		
		return sb.toString();
	}
	
	public Object unmarshallData() throws IOException
	{
		return Unmarshaller.unmarshall(xmlData);
	}
	
	private String createAttribute(String name, String value)
	{
		// Null and empty values are both omitted, so an empty attribute reads back as null, not
		// "". &, <, > and the quote are escaped, as readAttribute reads them back.
		if (value != null  && value.length() > 0)
			return new StringBuffer().append(" ").append(name).append("=\"").append(value.replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append("\"").toString();
		else
			return "";
	}
	
	private static String readAttribute(String attName, String strTag)
	{
		String attString = attName +"=\"";
		
		int iAtt = strTag.indexOf(attString);
		if (iAtt == -1)
			return null;
		
		int fAtt = strTag.indexOf("\"", iAtt+attString.length());
		if (fAtt == -1)
			return null;
		
		// Returns the value trimmed, so surrounding spaces are lost; the escapes of createAttribute
		// are undone.
		return strTag.substring(iAtt+attString.length(), fAtt).trim().replace("&quot;", "\"")
			.replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}

	/**
	 * @return Returns the service.
	 */
	public String getService()
	{
		return service;
	}
	/**
	 * @param service The service to set.
	 */
	public void setService(String service)
	{
		this.service = service;
	}
}
