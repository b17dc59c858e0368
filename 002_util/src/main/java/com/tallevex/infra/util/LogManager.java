package com.tallevex.infra.util;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Logger para a aplicação que oferece acesso aos logs de todos os módulos de
 * sistema, tais como infraestrutura, serviço, aplicação e SQL.
 */
public final class LogManager {
    
	/**
	 * Property keys read from the log and application properties files.
	 */
	private static final String TRACE_ON = "com.tallevex.infrastructure.TraceOn";
	private static final String TRACE_LEVEL = "com.tallevex.infrastructure.TraceLevel";
	private static final String TRACE_DESC = "com.tallevex.infrastructure.TraceDesc";
	private static final String TRACE_FILE = "com.tallevex.infrastructure.TraceFile";
	private static final String FILE_SIZE = "com.tallevex.infrastructure.FileSize";
	private static final String HISTORY_FILES = "com.tallevex.infrastructure.HistoryFiles";
	private static final String MAX_FILE_SIZE = "com.tallevex.infrastructure.MaxFileSize";
	private static final String MAX_HISTORY_FILES = "com.tallevex.infrastructure.MaxHistoryFiles";
	

	/**
	 * Indexed by the DEBUG_* constants, with index 0 unused.
	 */
	private static final String[] ARR_TYPE = { "", "IFR", "SRV", "APP", "SQL" };
	private static final String DATE_MASK = "yy.MM.dd_HH.mm.ss";

	private static final String NAME_CLASS = LogManager.class.getName();

	/**
	 * Lazily created by the synchronized getInstance, so only one instance is built.
	 */
	private static LogManager instance = null;

	/**
	 * Appender de cada arquivo de trace, compartilhado pelos loggers de todas as classes.
	 */
	private static Map fileAppenders = new Hashtable();

	private Logger logger;
	private boolean traceOn;
	private int traceLevel;
	private boolean traceDesc;
	private String traceFile;
	private int fileSize;
	private int historyFiles;
	private Writer writer;

	private File currentLogFile;

	private URL fileLog4j;

	private FileAppender fileAppender;
	private static final String INFRASTRUCTURE_PROPERTIES_FILE = "properties/infrastructure";
	private static final String APPLICATION_PROPERTIES_FILE = "properties/application";
	private static final String LOGMANAGER_PROPERTIES_FILE = "properties/log";
	private static final String LOG4J_PROPERTIES_FILE = "properties/log";
	private static final String[] CONFIG_FILES = { LOGMANAGER_PROPERTIES_FILE, APPLICATION_PROPERTIES_FILE };
	private ConfigProperties properties;
	private ConfigProperties infraProperties;

	public static final int DEBUG_INFRASTRUCTURE = 1;
	public static final int DEBUG_SERVICE = 2;
	public static final int DEBUG_APP = 3;
	public static final int DEBUG_SQL = 4;

	/**
	 * Retorna a instância não derivada do LogManager para a aplicação.
	 * 
	 * @return a instancia do serviço de logger
	 */
	public static synchronized LogManager getInstance() {
		// Only getInstance caches; getLog builds a new LogManager every call.
		if (instance == null) {
			instance = new LogManager(LogManager.class);
		}
		return instance;
	}

	/**
	 * Construtor privado; cria o logger para a classe informada. Sem
	 * log4j.xml no classpath, configura o logger pelos arquivos de
	 * propriedades.
	 */
	private LogManager(Class clazz) {
		this.properties = new ConfigProperties(CONFIG_FILES);
		this.infraProperties = new ConfigProperties(INFRASTRUCTURE_PROPERTIES_FILE);

		this.logger = Logger.getLogger(clazz);

		this.fileLog4j = this.getClass().getClassLoader().getResource("log4j.xml");
		if (this.fileLog4j == null && !this.logger.getAllAppenders().hasMoreElements()) {
			// Appenders are configured from properties only when no log4j.xml is found on the
			// classpath, and only once for each class's logger.
			this.useCompatibilityMode();
		}
		// Runs in both modes; the root logger must have an appender named "FILE" for
		// getFileAppender to return non-null.
		this.initFileAppender();
	}

	private void initFileAppender() {
		// appender "FILE" do logger raiz
		this.fileAppender = (FileAppender) Logger.getRootLogger().getAppender("FILE");
	}

	protected FileAppender getFileAppender() {
		return this.fileAppender;
	}

	/**
	 * Adds an appender to the shared log4j logger for the class; a trace file gets one appender,
	 * shared by the loggers of every class.
	 */
	private void useCompatibilityMode() {
		this.traceOn = this.properties.readBoolean(TRACE_ON);
		this.traceLevel = this.properties.readInt(TRACE_LEVEL);
		this.traceFile = this.properties.readString(TRACE_FILE);
		this.traceDesc = this.properties.readBoolean(TRACE_DESC);

		PatternLayout l = new PatternLayout();
		l.setConversionPattern("[%d{ISO8601}] %-5p %c{1} %m %n");
		Appender appender = null;

		// Level 1 gives INFO, 2 to 4 give DEBUG, and any other value, including 0 for a missing
		// key, gives ALL.
		switch (this.traceLevel) {
		case 1:
			this.logger.setLevel(Level.INFO);
			break;
		case 2:
			this.logger.setLevel(Level.DEBUG);
			break;
		case 3:
			this.logger.setLevel(Level.DEBUG);
			break;
		case 4:
			this.logger.setLevel(Level.DEBUG);
			break;
		default:
			this.logger.setLevel(Level.ALL);
			break;
		}

		if (this.traceFile == null || this.traceFile.length() == 0) {
			appender = new ConsoleAppender(l);
		} else {
			// Size and history limits are read only when writing to a file.
			this.readLogConfigurationParameters();
			RollingFileAppender rfa = (RollingFileAppender) fileAppenders.get(this.traceFile);
			try {
				if (rfa == null) {
					rfa = new RollingFileAppender(l, this.traceFile);
					fileAppenders.put(this.traceFile, rfa);
				}
			} catch (IOException e) {
				// A file that cannot be opened falls back to the console rather than failing
				// construction.
				e.printStackTrace();
			}
			if (rfa != null) {
				rfa.setMaxBackupIndex(this.historyFiles);
				// fileSize is in kilobytes, e.g. 512 becomes "512KB".
				rfa.setMaxFileSize(this.fileSize + "KB");
				appender = rfa;
			} else {
				appender = new ConsoleAppender(l);
			}
		}
		this.logger.addAppender(appender);

		// Applied last, so traceOn false overrides whatever level was chosen above.
		if (!this.traceOn) {
			this.logger.setLevel(Level.OFF);
		}
	}

	/**
	 * A missing local value (0) takes the infra default, or the infra maximum if no default; a set
	 * value is capped at the infra maximum when one exists. E.g. local 0, default 0, max 2048
	 * gives 2048; local 5000, max 2048 gives 2048.
	 */
	private void readLogConfigurationParameters() {
		this.fileSize = properties.readInt(FILE_SIZE);
		this.historyFiles = properties.readInt(HISTORY_FILES);

		int maxFileSize = readInfraParameter(MAX_FILE_SIZE);
		int maxHistoryFiles = readInfraParameter(MAX_HISTORY_FILES);
		int defaultFileSize = readInfraParameter(FILE_SIZE);
		int defaultHistoryFiles = readInfraParameter(HISTORY_FILES);

		if (this.fileSize == 0) {
			if (defaultFileSize > 0) {
				this.fileSize = defaultFileSize;
			} else {
				this.fileSize = maxFileSize;
			}
		} else {
			if (maxFileSize > 0 && this.fileSize > maxFileSize) {
				this.fileSize = maxFileSize;
			}
		}

		if (this.historyFiles == 0) {
			if (defaultHistoryFiles > 0) {
				this.historyFiles = defaultHistoryFiles;
			} else {
				this.historyFiles = maxHistoryFiles;
			}
		} else {
			if (maxHistoryFiles > 0 && this.historyFiles > maxHistoryFiles) {
				this.historyFiles = maxHistoryFiles;
			}
		}
	}

	/**
	 * Zero is treated as "not specified" and only reported to standard output.
	 */
	private int readInfraParameter(String paramName) {
		int paramValue = this.infraProperties.readInt(paramName);
		if (paramValue == 0) {
			System.out.println("Não foi especificado o parâmetro '" + paramName + "' na infra.");
		}
		return paramValue;
	}

	/**
	 * Imprime texto no padrão para o front-end.
	 * 
	 * @param data
	 *            qualquer tipo que deverá ter seu texto gerado com toString()
	 * @param level
	 *            o nível de severidade
	 */
	public void println(Object data, int level) {

		// DADOS DE ERRO
		if (data != null && Throwable.class.isAssignableFrom(data.getClass())) {
			this.error(data, (Throwable) data);
		}
		// DADOS DE DEBUG
		else {
			if (level == DEBUG_APP || level == DEBUG_SQL || level == DEBUG_SERVICE) {
				this.debug(data);
			}
			// DADOS DE INFO
			else {
				if (level == DEBUG_INFRASTRUCTURE) {
					this.info(data);
				}
			}
		}
	}

	/**
	 * Imprime texto no padrão para o front-end.
	 * 
	 * @param data
	 *            qualquer tipo que deverá ter seu texto gerado com toString()
	 */
	public void println(Object data) {
		this.println(data, DEBUG_APP);
	}

	/**
	 * Solicita a instância do Logger para uma classe qualquer, garantindo
	 * assim o acesso a classe a um Logger para emitir suas informações.
	 * 
	 * @param clazz
	 *            a classe para a qual será disponibilizada a instância do
	 *            logger.
	 * @return a instância do serviço de Logger
	 */
	public static LogManager getLog(Class clazz) {
		return new LogManager(clazz);
	}

	/**
	 * Registra uma informação de debug.
	 * 
	 * @param obj
	 *            a informação
	 */
	public void debug(Object obj) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.debug(obj);
	}

	/**
	 * Registra uma informação de debug com a exceção associada.
	 * 
	 * @param obj
	 *            a informação
	 * @param throwable
	 *            o Exception ou Throwable
	 */
	public void debug(Object obj, Throwable throwable) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.debug(obj, throwable);
	}

	/**
	 * Registra uma informação no padrão para o administrador.
	 * 
	 * @param obj
	 *            a informação
	 */
	public void info(Object obj) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.info(obj);
	}

	/**
	 * Registra uma informação com a exceção associada.
	 * 
	 * @param obj
	 *            a informação
	 * @param throwable
	 *            o Exception ou Throwable
	 */
	public void info(Object obj, Throwable throwable) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.info(obj, throwable);
	}

	/**
	 * Registra uma advertência.
	 * 
	 * @param obj
	 *            a advertência
	 */
	public void warn(Object obj) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.warn(obj);
	}

	/**
	 * Registra uma exceção de aviso.
	 * 
	 * @param obj
	 *            a advertência
	 * @param throwable
	 *            o Exception ou Throwable
	 */
	public void warn(Object obj, Throwable throwable) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.warn(obj, throwable);
	}

	/**
	 * Registra um erro.
	 * 
	 * @param obj
	 *            o erro
	 */
	public void error(Object obj) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.error(obj);
	}

	/**
	 * Registra uma exceção de erro.
	 * 
	 * @param obj
	 *            o erro
	 * @param throwable
	 *            o Exception ou Throwable
	 */
	public void error(Object obj, Throwable throwable) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.error(obj, throwable);
	}

	/**
	 * Registra um erro.
	 * 
	 * @param obj
	 *            o erro
	 */
	public void fatal(Object obj) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.fatal(obj);
	}

	/**
	 * Registra uma exceção de erro.
	 * 
	 * @param obj
	 *            o erro
	 * @param throwable
	 *            o Exception ou Throwable
	 */
	public void fatal(Object obj, Throwable throwable) {
		obj = this.concatenateObjectWithThreadHashCode(obj);
		this.logger.fatal(obj, throwable);
	}

	/**
	 * Se o objeto Logger deste LogManager estiver habilitado para debug,
	 * retornará true. Caso contrário, false.
	 * 
	 * @return true se o logger para debug está habilitado, caso contrário false.
	 */
	public boolean isDebugEnabled() {
		return this.logger.isDebugEnabled();
	}

	/**
	 * Se o objeto Logger deste LogManager estiver habilitado para info,
	 * retornará true. Caso contrário, false.
	 * 
	 * @return true se o logger para info está habilitado, caso contrário false.
	 */
	public boolean isInfoEnabled() {
		return this.logger.isInfoEnabled();
	}

	/**
	 * Consulta os appenders do logger; o resultado é descartado.
	 */
	protected void get() {
		this.logger.getAllAppenders();
	}


	/**
	 * Prefixes the current thread's hash code in hex, e.g. "[1a2b] message"; null is returned
	 * unchanged.
	 */
	private Object concatenateObjectWithThreadHashCode(Object object){

    	try {
	    	if(object != null) {
				
	    		// hashcode da thread atual em hexadecimal
				String thr = SystemUtils.getCurrentThreadHashCodeHexadecimal();
				
				String obj = object.toString();
				
				if(thr != null) {
					object = "[" + thr + "] " + obj;
				}
	
	    	}
	    			
		} catch (Throwable e) {
			this.logger.warn("Não foi possível imprimir o ID da thread."); // erro aqui não pode estourar exceção
			this.logger.warn(e,e);
		}
		
		return object;
	}

}
