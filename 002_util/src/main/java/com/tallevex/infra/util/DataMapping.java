package com.tallevex.infra.util;

import java.io.IOException;
import java.util.Date;

/**
 * Classe que fornece os mapeamentos sobre esquemas e classes.
 */

final class DataMapping {

    /**
     * Instancia
     */
    private static DataMapping instance = null;

    /**
     * Nome de classe para os Beans complexos
     */
    public static final String BEAN_TYPE = "com.tallevex.infra.util.ValueObject";

    /**
     * Nome de classe para os tipo ERRO
     */
    public static final String ERROR_TYPE = "java.lang.Exception";

    /**
     * Nome de classe para listas de objetos
     */
    public static final String LIST_TYPE = "java.util.ArrayList";

    /**
     * Nome de classe para mapas de objetos
     */
    public static final String MAP_TYPE = "java.util.HashMap";

    /**
     * Tag para Bean complexo
     */
    public static final String BEAN_TAG = "Bean";

    /**
     * Tag para erros
     */
    public static final String ERROR_TAG = "Error";

    /**
     * Tag para Listas
     */
    public static final String LIST_TAG = "List";

    /**
     * Tag para Mapas
     */
    public static final String MAP_TAG = "Map";

    /**
     * Entrada de Mapas
     */
    public static final String ENTRY_TAG = "Entry";

    /**
     * Entrada de chaves de Mapas
     */
    public static final String KEY_TAG = "Key";

    /**
     * Entrada de Valores Mapas
     */
    public static final String VALUE_TAG = "Value";

    /**
     * Objeto para simples objeto
     */
    public static final String OBJECT_TAG = "Object";

    /**
     * Atributo para mensagem
     */
    public static final String MESSAGE_ATB = "message";

    /**
     * Atributo para código de erro
     */
    public static final String ERROR_CODE_ATB = "errorCode";

    /**
     * Atributo para tipo
     */
    public static final String TYPE_ATB = "type";

    /**
     * Atributo de valor
     */
    public static final String VALUE_ATB = "value";

    /**
     * Classe de Bean
     */
    public static Class BEAN_CLASS;

    /**
     * Classe de Erro
     */
    public static Class ERROR_CLASS;

    /**
     * Commons logging
     */
    private static LogManager log = LogManager.getLog(DataMapping.class);

    /**
     * Construtor
     * 
     * @return void
     * @throws IOException
     */
    private DataMapping() throws IOException {

        try {
            // Both classes are resolved once and kept in public static fields that every type
            // check below relies on.
            BEAN_CLASS = Class.forName(DataMapping.BEAN_TYPE);
            ERROR_CLASS = Class.forName(DataMapping.ERROR_TYPE);
        } catch (ClassNotFoundException e) {

            // A missing class is rethrown as IOException, keeping only the message text and not
            // the original cause.
            throw new IOException("Classe não encontrada: " + e.getMessage());
        }
    }

    /**
     * Retornar instancia
     * 
     * @return DataMapping
     * @throws IOException
     */
    public static DataMapping getInstance() throws IOException {

        // The check is not synchronized, so concurrent first calls may each build an instance;
        // each rebuild assigns the same classes again.
        if (instance == null) {
            instance = new DataMapping();
        }

        return instance;
    }

    /**
     * Retorna verdadeiro se a classe Object é um Erro/Lista/Mapa/Bean
     * 
     * @param objectClass
     * @return boolean
     */
    public boolean isComplexType(Class objectClass) {
        return (this.isErrorClass(objectClass)
                || this.isListClass(objectClass)
                || this.isMapClass(objectClass) || this
                .isBeanClass(objectClass));
    }

    /**
     * Retorna verdadeiro se a classe Object é um Erro
     * 
     * @param objectClass
     * @return boolean
     */
    public boolean isErrorClass(Class objectClass) {
        // Matches Exception and all its subclasses.
        return DataMapping.ERROR_CLASS.isAssignableFrom(objectClass);
    }

    /**
     * Retorna verdadeiro se a classe Object é uma Lista
     * 
     * @param objectClass
     * @return boolean
     */
    public boolean isListClass(Class objectClass) {
        // Only an exact ArrayList counts as a list; other List types, subclasses included, do not.
        return objectClass.getName().equals(DataMapping.LIST_TYPE);
    }

    /**
     * Retorna verdadeiro se a classe Object é um Mapa
     * 
     * @param objectClass
     * @return boolean
     */
    public boolean isMapClass(Class objectClass) {
        // Only an exact HashMap counts as a map; other Map types, subclasses included, do not.
        return objectClass.getName().equals(MAP_TYPE);
    }

    /**
     * Retorna verdadeiro se a classe Object é uma classe VO ou Complexa
     * 
     * @param objectClass
     * @return boolean
     */
    public boolean isBeanClass(Class objectClass) {
        // A class counts as a bean either by a name ending in "VO" or by being assignable to
        // ValueObject.
        return (objectClass.getName().endsWith("VO") || DataMapping.BEAN_CLASS
                .isAssignableFrom(objectClass));
    }

    /**
     * Retorna true se a tag é um Erro
     * 
     * @param tag
     * @return boolean
     */
    public boolean isErrorTag(String tag) {
        return tag.equals(DataMapping.ERROR_TAG);
    }

    /**
     * Retorna true se a tag é uma Lista
     * 
     * @param tag
     * @return boolean
     */
    public boolean isListTag(String tag) {
        return tag.equals(DataMapping.LIST_TAG);
    }

    /**
     * Retorna true se a tag é um Mapa
     * 
     * @param tag
     * @return boolean
     */
    public boolean isMapTag(String tag) {
        return tag.equals(DataMapping.MAP_TAG);
    }

    /**
     * Retorna true se a tag é uma Classe Bean
     * 
     * @param tag
     * @return boolean
     */
    public boolean isBeanTag(String tag) {
        return tag.equals(DataMapping.BEAN_TAG);
    }

    /**
     * Converter um objeto simples nele(a) representação em String
     * 
     * @param obj
     * @param type
     * @return String
     */
    public String simpleObjectToString(Object obj, String type) {
        String s = null;

        // Dates are written as epoch milliseconds, e.g. 1000 for one second after the epoch,
        // matching the java.util.Date branch of stringToSimpleObject.
        if (type.equals("java.util.Date")) {
            Date date = (Date) obj;
            s = String.valueOf(date.getTime());
        } else {
            // Throws NullPointerException when obj is null.
            s = obj.toString();
        }

        return s;
    }

    /**
     * Converter uma representação em String para o objeto simples apropriado.
     * 
     * @param value
     * @param type
     * @return Object
     */
    public Object stringToSimpleObject(String value, String type) {

        Object ob = null;

        if (type.equals("java.lang.String")) {
        	ob = value;
        } else if (type.equals("byte") || type.equals("java.lang.Byte")) {
        	ob = Byte.valueOf(value);
        } else if (type.equals("short") || type.equals("java.lang.Short")) {
        	ob = Short.valueOf(value);
        } else if (type.equals("int") || type.equals("java.lang.Integer")) {
        	ob = Integer.valueOf(value);
        } else if (type.equals("long") || type.equals("java.lang.Long")) {
        	ob = Long.valueOf(value);
        } else if (type.equals("float") || type.equals("java.lang.Float")) {
        	ob = Float.valueOf(value);
        } else if (type.equals("double") || type.equals("java.lang.Double")) {
        	ob = Double.valueOf(value);
        } else if (type.equals("boolean") || type.equals("java.lang.Boolean")) {
        	// Boolean.valueOf gives false for anything but "true" in any letter case, without
        	// throwing.
        	ob = Boolean.valueOf(value);
        } else if (type.equals("java.math.BigDecimal")) {
        	ob = new java.math.BigDecimal(value);
        } else if (type.equals("java.sql.Date")) {
        	// The java.sql types use their own text forms, such as yyyy-mm-dd for Date, unlike
        	// java.util.Date, which uses milliseconds.
        	ob = java.sql.Date.valueOf(value);
        } else if (type.equals("java.sql.Timestamp")) {
        	ob = java.sql.Timestamp.valueOf(value);
        } else if (type.equals("java.sql.Time")) {
        	ob = java.sql.Time.valueOf(value);
        } else if (type.equals("java.util.Date")) {

            // Expects the millisecond text produced by simpleObjectToString; other text throws
            // NumberFormatException.
            long mili = Long.parseLong(value);
            java.util.Date d = new java.util.Date();
            d.setTime(mili);
            ob = d;

        } else {
            // Unknown types are only logged and give null, which callers must handle.
            DataMapping.log.error("Tipo " + type + " não previsto.");
        }

        return ob;
    }
}
