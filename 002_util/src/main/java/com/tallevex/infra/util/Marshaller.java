package com.tallevex.infra.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Esta classe tem como finalidade passar o conteúdo de uma classe de vo complexa
 * para uma presentation. Isto é, transforma o VO em uma representação
 * XML.
 */
public final class Marshaller {
    /**
     * Together with PROPERTY_NAME_POSITION_START this cuts the "get" prefix and lowercases the
     * first letter of the property, so "getNome" becomes "nome".
     */
    private static final int PROPERTY_NAME_LENGTH = 4;
    private static final int PROPERTY_NAME_POSITION_START = 3;
    private static Marshaller instance = null;
    private static LogManager log = LogManager.getLog(Marshaller.class);

    private Marshaller() {
    }

    /**
     * Lazy creation without synchronization, so two threads may each build an instance; the class
     * keeps no state, so either one works.
     */
    private static Marshaller getInstance() {
        if (instance == null) {
            instance = new Marshaller();
        }
        return instance;
    }

    /**
     * Método público para a Marshalling a partir da qual se produz a
     * representação XML de um bean.
     *
     * @param beanToMarshall o bean a ser utilizado como base para a
     *            representação XML
     * @return a string da representação XML
     * @exception IOException em caso de erro na geração do XML
     */
    public static String marshall(Object beanToMarshall) throws IOException {
        // The outputter writes UTF-8 (its default), so the bytes are read back as UTF-8 whatever
        // the platform charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getInstance().writeXMLRepresentation(beanToMarshall, out);
        return out.toString("UTF-8");
    }

    /**
     * Escreve a representação XML de um bean no OutputStream informado.
     *
     * @param beanToMarshall o bean a ser dado como base para a representação
     *            XML
     * @param out o OutputStream que irá receber o XML
     * @exception IOException em caso de erro na geração do XML
     */
    private void writeXMLRepresentation(Object beanToMarshall, OutputStream out)
        throws IOException {
        Element root = getXMLRepresentation(beanToMarshall);
        Document doc = new Document(root);
        // Indents with two spaces and puts each element on its own line.
        XMLOutputter outputter = new XMLOutputter("  ", true);
        // Suprime a declaração XML na saída
        outputter.setSuppressDeclaration(true);
        outputter.output(doc, out);
    }

    /**
     * Método recursivo que transforma um objeto em um Elemento XML. Listas,
     * mapas, erros, beans e tipos simples têm representações próprias.
     *
     * @param argBean o bean para ser utilizado como base para a representação
     *            XML
     * @return o Elemento XML que representa o bean sendo considerado
     */
    private Element getXMLRepresentation(Object argBean) throws IOException {
        // A null bean fails here with NullPointerException, so callers must skip null children, as
        // the list and map branches do.
        Class beanClass = argBean.getClass();
        String beanType = beanClass.getName();
        Element el = null;

        try {
            // The branch order matters: a class that is both a list and a bean is always written
            // as "List", because the first match wins.
            if (DataMapping.getInstance().isListClass(beanClass)) {
                el = new Element("List");

                // The iterator is called by reflection, so a list class without a public
                // iterator() ends in NoSuchMethodException, which becomes an IOException.
                Method methodElements = beanClass.getMethod("iterator", null);
                Iterator i = (Iterator)methodElements.invoke(argBean);

                while (i.hasNext()) {
                    Object o = i.next();
                    // Null elements are dropped silently, so the list in the XML can be shorter
                    // than the source.
                    if (o != null) {
                        el.addContent(getXMLRepresentation(o));
                    }
                }
            } else if (DataMapping.getInstance().isMapClass(beanClass)) {
                el = new Element("Map");
                Method methodKeySet = beanClass.getMethod("keySet", null);
                Set st = (Set)methodKeySet.invoke(argBean);
                Iterator i = st.iterator();
                while (i.hasNext()) {
                    // An Entry is added only when both key and value are not null; an entry with a
                    // null value is left out even though its Key was already built.
                    Element entry = new Element("Entry");
                    Object objKey = i.next();
                    if (objKey != null) {
                        Element key = new Element("Key");
                        key.addContent(getXMLRepresentation(objKey));
                        entry.addContent(key);

                        Method methodGet =
                            beanClass.getMethod("get", Object.class);
                        Object objValue =
                            methodGet.invoke(argBean, new Object[] {objKey});
                        if (objValue != null) {
                            Element value = new Element("Value");
                            value.addContent(getXMLRepresentation(objValue));
                            entry.addContent(value);
                            el.addContent(entry);
                        }
                    }
                }
            } else if (DataMapping.getInstance().isErrorClass(beanClass)) {
                el = new Element("Error");
                try {
                    // Failing to find getMessage or getErrorCode only logs at debug level and
                    // returns the Error element with the attributes set up to that point.
                    el.addAttribute("type", beanType);
                    Method method = beanClass.getMethod("getMessage", null);
                    String message =
                        (String)method.invoke(argBean, null);
                    if (message != null) {
                        el.addAttribute("message",
                                        message);
                    }

                    method = beanClass.getMethod("getErrorCode", null);
                    String errorCode =
                            ((Integer)method.invoke(argBean, null)).toString();
                    el.addAttribute("errorCode", errorCode);

                } catch (NoSuchMethodException e) {
                    log.debug("não encontrou o método - " + e.getMessage());
                }
            } else if (DataMapping.getInstance().isBeanClass(beanClass)) {
                el = new Element("Bean");
                el.addAttribute("type", beanType);

                // getMethods lists inherited public methods as well, in no fixed order, so the
                // order of attributes and children may change between runs.
                Method[] methods = beanClass.getMethods();

                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    String methodName = method.getName();
                    // Only public methods whose name starts with "get" and that take no
                    // parameters are called; indexed getters are skipped.
                    if ((methodName.startsWith("get")) &&
                        (!methodName.equals("getClass")) &&
                        (method.getParameterTypes().length == 0)) {
                        // A method named just "get" makes substring(3, 4) throw
                        // StringIndexOutOfBoundsException.
                        String propertyName =
                            methodName.substring(PROPERTY_NAME_POSITION_START,
                                                 PROPERTY_NAME_LENGTH).
                            toLowerCase() +
                            methodName.substring(PROPERTY_NAME_LENGTH);
                        // Null property values are left out of the XML.
                        Object objMethod = method.invoke(argBean);
                        if (objMethod != null) {
                            Class classObjMethod = objMethod.getClass();
                            if (DataMapping.getInstance().
                                isComplexType(classObjMethod)) {
                                Element prop = new Element(propertyName);
                                prop.addContent(getXMLRepresentation(objMethod));
                                el.addContent(prop);
                            } else {
                                // Adding an attribute whose name is already set replaces its
                                // value.
                                el.addAttribute(propertyName,
                                                DataMapping.getInstance().
                                                simpleObjectToString(objMethod,
                                    classObjMethod.getName()));
                            }
                        }
                    }
                }
            } else { // basic type
                // Any class that none of the DataMapping checks matches is written as a simple
                // value through simpleObjectToString.
                el = new Element("Object");
                el.addAttribute("type", beanType);
                el.addAttribute("value",
                                DataMapping.getInstance().
                                simpleObjectToString(argBean, beanType));
            }
        } catch (IllegalAccessException e) {
            log.error(e);
            throw new IOException("Não foi possível acessar a classe: " +
                                  e.getMessage());
        } catch (InvocationTargetException e) {
            log.error(e);
            throw new IOException("Erro ao setar o valor do objeto: " +
                                  e.getMessage());
        } catch (NoSuchMethodException e) {
            log.error(e);
            throw new IOException("Método não encontrado: " + e.getMessage());
        }
        return el;
    }
}
