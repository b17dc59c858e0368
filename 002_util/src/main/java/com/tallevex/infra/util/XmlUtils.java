package com.tallevex.infra.util;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.betwixt.io.BeanWriter;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilitário para a leitura dos dados de xml que estão
 * armazenados em um objeto. É usada biblioteca de terceiros
 * a Betwixt
 */
public final class XmlUtils 
{
	public static final String XML_CABECALHO_ISO = "<?xml version='1.0' encoding='ISO-8859-1'?>";
	public static final String XML_CABECALHO_UTF = "<?xml version='1.0' encoding='UTF-8'?>";
	
	/**
	 * Construtor da classe
	 */
	private XmlUtils()
	{
	}

	/**
		 * Faz a conversão de um objeto para xml utilizando a biblioteca betwixt
		 * 
		 * @param object - Objeto a ser convertido para xml
		 * @return String - xml sem o tag de cabeçalho
		 */
		public static String objectToXml(String rootXml, Object object) throws Exception 
		{
			//declara variaveis locais
			StringWriter outputWriter;
			// Returns "" for a null object rather than null.
			BeanWriter beanWriter;
			String xml = "";
			
			//verifica se o objeto é nulo
			if(object != null)
			{
				//cria o stringwriter e o beanwriter
				outputWriter = new StringWriter();
				beanWriter = new BeanWriter(outputWriter);
		
				//define configurações
				beanWriter.getXMLIntrospector().getConfiguration().setAttributesForPrimitives(false);
				// ID mapping is off, so shared references are written in full each time and no
				// id/idref attributes appear.
				beanWriter.getBindingConfiguration().setMapIDs(false);
				// Empty elements are left out, which the reading side must tolerate as absent
				// properties.
				beanWriter.setWriteEmptyElements(false);
				beanWriter.enablePrettyPrint();
				
				//escreve o objeto e recupera o xml
				beanWriter.write(rootXml, object);
				// The header declaration is not written here; callers prepend XML_CABECALHO_ISO or
				// XML_CABECALHO_UTF when needed.
				xml = outputWriter.toString();
		
				//fecha writer
				outputWriter.close();
			}
			return xml;
		}
		
		/**
		 * Faz a conversão de um xml para objeto utilizando a biblioteca Betwixt
		 * 
		 * @param xml the xml conteúdo do xml (sem o tag de cabeçalho)
		 * @param tagRoot - String tag raiz do xml
		 * @param inputClassName - String - nome da classe de destino do xml
		 * 
		 * @return Object - Objeto
		 */
		public static Object xmlToObject(String xml, String tagRoot, String inputClassName) 
			throws SAXException, IntrospectionException, ClassNotFoundException, IOException
		{
			//declara variaveis locais
			StringReader xmlReader;
			BeanReader beanReader;
			
			//cria o xmlreader a partir do xml
			xmlReader = new StringReader(xml);
			
			//instancia o beanreader
			beanReader = new BeanReader();
			
			//define configuracoes
			beanReader.getXMLIntrospector().getConfiguration().setAttributesForPrimitives(false);
			// Reader settings mirror objectToXml so XML it produces maps back to the same
			// properties.
			beanReader.getBindingConfiguration().setMapIDs(false);
			// The class is loaded by name on each call; an unknown name throws
			// ClassNotFoundException.
			beanReader.registerBeanClass(tagRoot, Class.forName(inputClassName));

			//constroi o objeto
			return beanReader.parse(xmlReader);
		}

		/**
		 * Faz a conversão de um xml para Xml formatado, padrão aceito
		 * 
		 * @param xml String
		 * 
		 * @return String - Xml
		 */
		public static String getXml(String xml) throws SAXException, IOException, ParserConfigurationException, TransformerException
		{
	        InputSource inputSource = new InputSource(new StringReader(xml));
	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // impede a resolução de entidades e DTDs externos
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        // External entity and DTD loading are disabled so parsing never fetches outside
	        // resources.
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        // Entity references stay unexpanded in the DOM that gets reserialised.
	        dbf.setExpandEntityReferences(false);
	        DocumentBuilder builder = dbf.newDocumentBuilder();
	        Document doc = builder.parse(inputSource);
	        
	        // Output carries no XML declaration; see documentToString.
	        return documentToString(doc);
		}
		
		/**
		 * Faz a conversão de um objeto Document para String
		 * 
		 * @param document - Objeto a ser convertido para String
		 * @return String - String com o conteudo do Document
		 */
		public static String documentToString(Document document) throws IOException
	    {
	        String result = null;
	        if (document != null)
	        {
	            StringWriter strWtr = new StringWriter();
	            StreamResult strResult = new StreamResult(strWtr);
	            TransformerFactory tfac = TransformerFactory.newInstance();
	            try
	            {
	                Transformer xmlWriter = tfac.newTransformer();
	                xmlWriter.setOutputProperty(OutputKeys.ENCODING, "iso-8859-1");
	                xmlWriter.setOutputProperty(OutputKeys.VERSION, "1.0");
	                xmlWriter.setOutputProperty(OutputKeys.INDENT, "no");
	                // The declaration is omitted even though ISO-8859-1 encoding is set, so
	                // callers that need it must add the header themselves.
	                xmlWriter.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	                xmlWriter.setOutputProperty(OutputKeys.METHOD, "xml");
	                // Has no effect while INDENT is "no".
	                xmlWriter.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	                xmlWriter.transform(new DOMSource(document.getDocumentElement()), strResult);
	            }
	            catch (Exception e)
	            {
	                // Transform errors are printed and thrown, so no partial string is returned.
	                System.err.println("XML.toString(Document): " + e);
	                throw new IOException("XML.toString(Document): " + e);
	            }
	            result = strResult.getWriter().toString();
	        }
	        // Null only when document is null.
	        return result;
	    }
		
 }
