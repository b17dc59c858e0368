/*
 * Parses an XML string with JDOM and turns the root element back into Java objects. getObject
 * recurses through the tree and chooses the kind of object from the tag name, using DataMapping:
 * list, map, error, bean, or a simple value for any other tag. Bean and error properties are set
 * by finding a public one-argument setter through reflection in setProperty. Parse and creation
 * failures are logged and rethrown as IOException, so callers handle a single exception type.
 */
package com.tallevex.infra.util;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Faz o caminho inverso do Marshaller: lê a representação XML
 * (List, Map, Error, Bean e Object) e reconstrói os objetos.
 */
public final class Unmarshaller {
    /**
     * Shared by all static methods, for error logging and for the debug message about missing
     * setters.
     */
    private static LogManager log = LogManager.getLog(Unmarshaller.class);

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private Unmarshaller() {
    }

    /**
     * Reconstrói o objeto a partir do XML gerado pelo Marshaller.
     *
     * @param xml a representação XML
     * @return o objeto reconstruído
     * @exception IOException em caso de XML inválido ou erro na criação
     */
    public static Object unmarshall(String xml) throws IOException {
        try {
            Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
            return getObject(root);
        } catch (JDOMException e) {
            log.error(e);
            throw new IOException("XML inválido: " + e.getMessage());
        }
    }

    private static Object getObject(Element el) throws IOException {
        DataMapping mapping = DataMapping.getInstance();
        String tag = el.getName();
        // May be null, for example on list and map elements. Only the error, bean and simple
        // branches use it.
        String type = el.getAttributeValue(DataMapping.TYPE_ATB);

        try {
            // The tag checks run in order, and a tag that matches none of them falls through to
            // the simple-value branch.
            if (mapping.isListTag(tag)) {
                List list = new ArrayList();
                // Every child becomes one element, whatever its tag, and document order is kept.
                for (Iterator i = el.getChildren().iterator(); i.hasNext();) {
                    list.add(getObject((Element) i.next()));
                }
                return list;
            } else if (mapping.isMapTag(tag)) {
                Map map = new HashMap();
                // Only entry children are read. A missing key or value tag, or one with no
                // children, gives null. A repeated key overwrites the earlier value.
                for (Iterator i = el.getChildren(DataMapping.ENTRY_TAG).iterator(); i.hasNext();) {
                    Element entry = (Element) i.next();
                    map.put(getFirstChild(entry.getChild(DataMapping.KEY_TAG)),
                            getFirstChild(entry.getChild(DataMapping.VALUE_TAG)));
                }
                return map;
            } else if (mapping.isErrorTag(tag)) {
                String message = el.getAttributeValue(DataMapping.MESSAGE_ATB);
                Class errorClass = Class.forName(type);
                // With a message attribute the class needs a public String constructor; otherwise
                // it needs a public no-argument one. Lacking either, the reflection error is
                // wrapped below.
                Object error = (message == null) ? errorClass.newInstance()
                    : errorClass.getConstructor(new Class[] {String.class}).newInstance(new Object[] {message});
                String errorCode = el.getAttributeValue(DataMapping.ERROR_CODE_ATB);
                if (errorCode != null) {
                    // If the error class has no matching setter, setProperty only logs at debug,
                    // and the code is dropped without an error.
                    setProperty(error, "errorCode", errorCode, null);
                }
                return error;
            } else if (mapping.isBeanTag(tag)) {
                // The bean class needs a public no-argument constructor.
                Object bean = Class.forName(type).newInstance();
                // propriedades simples vêm como atributos
                for (Iterator i = el.getAttributes().iterator(); i.hasNext();) {
                    Attribute att = (Attribute) i.next();
                    // The type attribute only chooses the class, so it is not passed to a setter.
                    if (!att.getName().equals(DataMapping.TYPE_ATB)) {
                        setProperty(bean, att.getName(), att.getValue(), null);
                    }
                }
                // propriedades complexas vêm como elementos com o nome da propriedade
                for (Iterator i = el.getChildren().iterator(); i.hasNext();) {
                    Element prop = (Element) i.next();
                    // simpleValue is null here, so the object built from the element's first child
                    // goes to the setter unconverted.
                    setProperty(bean, prop.getName(), null, getFirstChild(prop));
                }
                return bean;
            } else {
                return mapping.stringToSimpleObject(el.getAttributeValue(DataMapping.VALUE_ATB), type);
            }
        } catch (IOException e) {
            // Rethrown as is, so a failure deep in the tree keeps its original message instead of
            // being wrapped again with the outer element's type.
            throw e;
        } catch (Exception e) {
            // Covers unknown class names, instantiation failures and setter invocation errors.
            log.error(e);
            throw new IOException("Não foi possível criar o objeto " + type + ": " + e.getMessage());
        }
    }

    /**
     * Returns null for a missing element or one without children. Only the first child is read;
     * any others are ignored.
     */
    private static Object getFirstChild(Element el) throws IOException {
        if (el == null || el.getChildren().isEmpty()) {
            return null;
        }
        return getObject((Element) el.getChildren().get(0));
    }

    /**
     * Chama o setter da propriedade; o valor simples é convertido para o
     * tipo do parâmetro do setter.
     */
    private static void setProperty(Object bean, String property, String simpleValue, Object value)
        throws Exception {
        // Capitalises only the first letter: "nome" gives "setNome". An empty property name throws
        // StringIndexOutOfBoundsException, which getObject wraps.
        String setterName = "set" + property.substring(0, 1).toUpperCase() + property.substring(1);
        Method[] methods = bean.getClass().getMethods();

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            Class[] params = method.getParameterTypes();
            // Overloads are tried in the order getMethods returns them. The first one-argument
            // setter that accepts the value wins.
            if (method.getName().equals(setterName) && params.length == 1) {
                Object arg = value;
                if (simpleValue != null) {
                    // The string is converted to each candidate's parameter type in turn, so an
                    // int setter receives the value converted for the type name "int".
                    arg = DataMapping.getInstance().stringToSimpleObject(simpleValue, params[0].getName());
                }
                // A primitive parameter skips the instance check; invoke unboxes the wrapper and
                // throws if the types still do not fit. A null argument is always tried.
                if (arg == null || params[0].isPrimitive() || params[0].isInstance(arg)) {
                    method.invoke(bean, new Object[] {arg});
                    return;
                }
            }
        }
        // No setter accepted the value, so the property keeps its default and parsing goes on.
        log.debug("não encontrou o setter - " + setterName);
    }
}
