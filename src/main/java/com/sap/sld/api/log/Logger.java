package com.sap.sld.api.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Loggers form a tree keyed by dotted names, with ROOT at the top; records travel up the parent
 * chain to every ancestor's handlers unless useParentHandlers is cleared.
 */
public class Logger {
	// notes about the logging system
	// LOGGERS
	// instances are only created by the getLogger() method
	// thus, get the logger only once and reuse it

	private static final String CONFIG_FILE = "log.properties";

	/**
	 * Every constructed logger registers itself here by name, so a name maps to at most one
	 * instance and loggers are never removed, only reset.
	 */
	private static Map categoryMap = new Hashtable();

	final static String ROOT_NAME = "ROOT";
	/**
	 * ROOT must be built before the static block runs init(), since configure() resolves "ROOT"
	 * through getLogger and would otherwise create a second logger under that name.
	 */
	public static final Logger ROOT = new Logger(ROOT_NAME, null);

	private static Level globalLogLevel = Level.INFO;
	private static boolean active = true;

	private String name;
	private Logger parent;
	private Level level;
	private boolean useParentHandlers = true;
	private Vector handlers = new Vector();

	private static final String CONFIG_MODE_NONE = "none";
	private static final String CONFIG_MODE_FILE = "file";
	private static final String CONFIG_MODE_SYSTEM = "system";
	private static final String CONFIG_MODE_DEFAULT = "default";
	private static final String CONFIG_MODE_SIMPLE = "simple";

	/**
	 * Find or create a logger for a named subsystem.
	 * 
	 * <p>
	 * The namespace for loggers will often be package names, but it is not
	 * required.
	 * 
	 * <p>
	 * If a logger is created, its parent will be determined as follows:
	 * <ul>
	 * <li>
	 * If the name is a package name like "com.sap.sld.group", the parent
	 * <em>for logging purposes</em> is the logger named by the part before
	 * the last '.', i.e. "com.sap.sld"; it is created if it does not exist yet.
	 * <li>
	 * If the name has no '.' separator, the parent for logging purposes will be
	 * "ROOT".
	 * </ul>
	 * 
	 * @param name
	 *            name used to find/create the logger.
	 * @return Logger object
	 */
	public static Logger getLogger(String name) {
		Logger result;
		// Recursion creates any missing ancestors first, so getLogger("a.b.c") also registers
		// "a.b" and "a", each parented up to ROOT. The map's lock makes look-up and creation one
		// step, so each name gets one logger.
		synchronized (categoryMap) {
			if (categoryMap.containsKey(name)) {
				result = (Logger) categoryMap.get(name);
			} else {
				int pos = name.lastIndexOf('.');
				String parentName;
				if (pos < 0) {
					parentName = ROOT_NAME;
				} else {
					parentName = name.substring(0, pos);
				}
				// Recursion ends because ROOT is already in the map; a null name throws here from
				// lastIndexOf.
				Logger parent = getLogger(parentName);
				result = new Logger(name, parent);
			}
		}
		if (LogUtil.hasAdminListeners()) {
			LogUtil.fireLogAdminEvent(new GetLoggerEvent(loggerClass == null ? (loggerClass = classForName("com.sap.sld.api.log.Logger")) : loggerClass, name));
		}
		return result;
	}

	private Logger(String name, Logger parent) {
		this.name = name;
		this.parent = parent;
		// A null level means "inherit": getActiveLevel walks up to the nearest ancestor with a
		// level set.
		level = null;
		categoryMap.put(name, this);
	}

	public void log(Level level, String pattern, Object[] arguments, Throwable t) {
		// A record with no level is logged at Level.DEFAULT instead of failing.
		if (level == null) {
			level = Level.DEFAULT;
		}
		try {
			if (isLogging(level)) {
				// Without arguments the pattern is used verbatim, so quotes and braces in it are
				// not processed by MessageFormat.
				String message = arguments == null ? pattern : MessageFormat.format(pattern, arguments);
				LogRecord rec = new LogRecord(name, level, message);
				if (t != null) {
					rec.setThrown(t);
				}
				publish(rec);
			}
		} catch (Exception e) {
			SimpleLog.error("in log", e);
		}
	}

	public void fatal(String pattern, Object[] arguments, Throwable t) {
		log(Level.FATAL, pattern, arguments, t);
	}

	public void error(String pattern, Object[] arguments, Throwable t) {
		log(Level.ERROR, pattern, arguments, t);
	}

	public void warning(String pattern, Object[] arguments, Throwable t) {
		log(Level.WARNING, pattern, arguments, t);
	}

	public void info(String pattern, Object[] arguments, Throwable t) {
		log(Level.INFO, pattern, arguments, t);
	}

	public void debug(String pattern, Object[] arguments, Throwable t) {
		log(Level.DEBUG, pattern, arguments, t);
	}

	public void fine(String pattern, Object[] arguments, Throwable t) {
		log(Level.FINE, pattern, arguments, t);
	}

	public void fatal(String pattern, Object[] arguments) {
		log(Level.FATAL, pattern, arguments, null);
	}

	public void error(String pattern, Object[] arguments) {
		log(Level.ERROR, pattern, arguments, null);
	}

	public void warning(String pattern, Object[] arguments) {
		log(Level.WARNING, pattern, arguments, null);
	}

	public void info(String pattern, Object[] arguments) {
		log(Level.INFO, pattern, arguments, null);
	}

	public void debug(String pattern, Object[] arguments) {
		log(Level.DEBUG, pattern, arguments, null);
	}

	public void fine(String pattern, Object[] arguments) {
		log(Level.FINE, pattern, arguments, null);
	}

	public void setLevel(Level level) {
		if (level != this.level) {
			// Only a switch to a higher priority, which hides messages that were visible before,
			// is announced.
			if (level != null && level.getPriority() > getActiveLevel().getPriority()) {
				SimpleLog.info("changing output level of \"" + getName() + "\" from " + getActiveLevel() + " to " + level);
			}
			this.level = level;
		}
	}

	public Level getLevel() {
		return level;
	}

	public Level getActiveLevel() {
		// The static off() switch overrides every level, including ones set explicitly.
		if (!active) {
			return Level.NONE;
		}
		if (level != null) {
			return level;
		}
		if (parent != null) {
			return parent.getActiveLevel();
		}
		// Reached only for a logger with no level and no parent, which is ROOT when its level is
		// unset.
		return Level.ALL;
	}

	public static void setGlobalLogLevel(Level newGlobalLogLevel) {
		if (newGlobalLogLevel != null) {
			globalLogLevel = newGlobalLogLevel;
		}
	}

	public static Level getGlobalLogLevel() {
		return globalLogLevel;
	}

	/**
	 * A record passes only if it clears both the global level and this logger's effective level;
	 * on/off changes the second test only.
	 */
	public boolean isLogging(Level level) {
		// This method is implemented mostly for performance reasons. Every
		// single call to
		// log() - even if the log task is suppressed - initiates a set of
		// method calls, probably
		// including object creation. Thus the recommendation is to call
		// isLogging() before
		// invoking log(); if isLogging() returns false there is no point in
		// calling log().

		// check global log level
		if (level.getPriority() < globalLogLevel.getPriority()) {
			return false;
		}
		// check single log level
		return level.getPriority() >= getActiveLevel().getPriority();
	}

	/**
	 * Switch logging off. <br>
	 * Note: on and off do not interfere with global log level.
	 */
	public static void off() {
		active = false;
	}

	/**
	 * Switch logging on. <br>
	 * Note: on and off do not interfere with global log level.
	 */
	public static void on() {
		active = true;
	}

	private static Properties getSubProperties(Properties prop, String prefix) {
		// filter properties and
		// return a new Properties object with adapted names (i.e. without prefix)
		Properties newProp = new Properties();
		int len = prefix.length();
		Enumeration e = prop.propertyNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			if (name.startsWith(prefix)) {
				String value = prop.getProperty(name);
				// A name equal to the prefix maps to the empty key, e.g. prefix "log.handler."
				// with "log.handler." gives "".
				name = name.length() > len ? name.substring(len) : "";
				newProp.setProperty(name, value);
			}
		}
		return newProp;
	}

	/**
	 * Reads a set of properties to configure the logging framework. <br>
	 * These include:
	 * <ul>
	 * <li>log.internalDebug
	 * <li>log.internalInfo
	 * <li>log.stacktraceMode
	 * <li>log.handler...
	 * <li>log.handler.name
	 * <li>log.handler.name.level
	 * <li>log.logger...
	 * <li>log.logger.name
	 * </ul>
	 * <p>
	 * 
	 * @param props
	 *            the configuration properties
	 */
	public static void configure(Properties props) {
		// Reconfiguring resets levels and handlers on all existing loggers first, so settings
		// missing from props do not survive.
		clearAll();
		String value;
		value = props.getProperty("log.internalDebug");
		if (value != null) {
			setInternalDebug(Boolean.valueOf(value).booleanValue());
		}
		value = props.getProperty("log.internalInfo");
		if (value != null) {
			setInternalInfo(Boolean.valueOf(value).booleanValue());
		}
		value = props.getProperty("log.stacktraceMode");
		if (value != null) {
			// Any value other than always, never and runtime leaves the mode unchanged.
			if (value.equals("always")) {
				LogUtil.setStacktraceMode(LogUtil.STACKTRACE_ALWAYS);
			}
			if (value.equals("never")) {
				LogUtil.setStacktraceMode(LogUtil.STACKTRACE_NEVER);
			}
			if (value.equals("runtime")) {
				LogUtil.setStacktraceMode(LogUtil.STACKTRACE_RUNTIME);
			}
		}

		// handler configuration
		//
		Properties handlerProp = getSubProperties(props, "log.handler.");
		Enumeration e = handlerProp.propertyNames();
		while (e.hasMoreElements()) {
			// first loop is required for collecting handler instances

			String name = (String) e.nextElement();
			value = handlerProp.getProperty(name);
			SimpleLog.debug("configure Handler: " + name + "=" + value);

			// Names without a dot define a handler; dotted names such as "Mem.level" are its
			// attributes and are read below for that handler.
			if (!StringUtil.contains(name, '.')) {
				// handler definition line
				//
				Handler handler = null;
				StringTokenizer tok = new StringTokenizer(value, " ,");
				if (tok.hasMoreTokens()) {
					String hclass = tok.nextToken();

					// handler class
					//
					if (hclass.equals("ConsoleHandler")) {
						// syntax: ConsoleHandler [async]
						// known switches: async
						boolean async = false;
						while (tok.hasMoreTokens()) {
							String flag = tok.nextToken();
							if (flag.equalsIgnoreCase("async")) {
								async = true;
							}
						}
						handler = new ConsoleHandler(name);
						SimpleLog.debug("   new ConsoleHandler \"" + name + "\" async=" + async);
					} else if (hclass.equals("SAPStandardLogHandler")) {
						while (tok.hasMoreTokens()) {
							tok.nextToken(); // consume arguments
						}
						handler = new SAPStandardLogHandler(name);
						SimpleLog.debug("   new SAPStandardLogHandler \"" + name + "\"");
					} else if (hclass.equals("MemoryHandler")) {
						// MemoryHandler and MemLogHandler take an optional size token; without one
						// the size is 100.
						int size = Util.parseIntDefault(tok.hasMoreTokens() ? tok.nextToken() : null, 100);
						handler = new MemLogHandler(name, size);
						SimpleLog.info(">>> MemoryHandler has been replaced by MemLogHandler! Please change your configuration properties. <<<");
						SimpleLog.debug("   new MemLogHandler \"" + name + "\" size=" + size);
					} else if (hclass.equals("MemLogHandler")) {
						int size = Util.parseIntDefault(tok.hasMoreTokens() ? tok.nextToken() : null, 100);
						handler = new MemLogHandler(name, size);
						SimpleLog.debug("   new MemLogHandler \"" + name + "\" size=" + size);
					} else if (hclass.equals("FileHandler")) {
						String file = "log.txt"; // default = log.txt
						boolean append = false;
						boolean async = false;
						// syntax: FileHandler [filename] [append] [async]
						// known switches: append and async
						// filename must be first argument
						// note: if filename is missing in configuration
						// properties, it defaults to log.txt
						if (tok.hasMoreTokens()) {
							file = tok.nextToken();
						}
						while (tok.hasMoreTokens()) {
							String flag = tok.nextToken();
							if (flag.equalsIgnoreCase("append")) {
								append = true;
							} else if (flag.equalsIgnoreCase("async")) {
								async = true;
							}
						}
						try {
							// On IOException no handler is created, so loggers that name it later
							// report "not found".
							handler = new FileHandler(name, file, append);
							SimpleLog.debug("   new FileHandler \"" + name + "\" file=" + file + " append=" + append + " async=" + async);
						} catch (IOException ex) {
							SimpleLog.error("cannot create FileHandler \"" + name + "\" file=" + file, ex);
						}
					} else {
						SimpleLog.error("Handler " + hclass + " not supported by readConfig()");
					}
				}

				// check for sub-elements and add them to handler instance
				//
				if (handler != null && name != null) {
					// Attribute keys are taken from the handler's own prefix, e.g.
					// "RootMemLog.level" becomes "level".
					Properties subProp = getSubProperties(handlerProp, name + ".");
					Enumeration e2 = subProp.propertyNames();
					while (e2.hasMoreElements()) {
						String n = (String) e2.nextElement();
						String v = subProp.getProperty(n);
						if (n.equals("level")) {
							handler.setLevel(Level.getLevel(v));
						} else if (n.equals("format")) {
							if (v.equals("SIMPLE")) {
								handler.setFormatter(new SimpleFormatter());
							} else if (v.equals("DEFAULT")) {
								handler.setFormatter(new DefaultFormatter());
							} else {
								handler.setFormatter(new PatternFormatter(v));
							}
						}
					}
				}
			}
		}

		// logger configuration
		//
		Properties logProp = getSubProperties(props, "log.logger.");
		e = logProp.propertyNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			value = logProp.getProperty(name);
			SimpleLog.debug("configure Logger: " + name + "=" + value);

			// Loggers are configured after all handlers exist, because the value lists handlers by
			// name and they are looked up here.
			Logger logger = getLogger(name);
			// parse property value
			StringTokenizer tok = new StringTokenizer(value, " ,");
			if (tok.hasMoreTokens()) {
				logger.setLevel(Level.getLevel(tok.nextToken()));
				SimpleLog.debug("   setLevel=" + logger.getLevel());
			}
			while (tok.hasMoreTokens()) {
				String t = tok.nextToken();
				Handler h = Handler.getHandler(t);
				if (h != null) {
					logger.addHandler(h);
					SimpleLog.debug("   addHandler=" + t);
				} else {
					SimpleLog.error("Handler " + '"' + t + '"' + " not found");
				}
			}
		}
	}

	public String toString() {
		return new StringBuffer().append(name).append('(').append(level).append(')').toString();
	}

	private void publish(LogRecord rec) {
		// delegate to registered handlers
		for (int i = 0; i < handlers.size(); i++) {
			((Handler) handlers.get(i)).publish(rec);
		}
		// Propagation is recursive, so a record reaches each handler once per logger on the path
		// to ROOT where it is attached.
		if (parent != null && useParentHandlers) {
			parent.publish(rec);
		}
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		int pos = name.lastIndexOf('.');
		if (pos < 0) {
			return name;
		}
		return name.substring(pos + 1);
	}

	private void setUseParentHandlers(boolean flag) {
		useParentHandlers = flag;
	}

	private void addHandler(Handler handler) {
		handlers.addElement(handler);
	}

	private void removeAllHandlers() {
		handlers.removeAllElements();
		SimpleLog.debug("removing all Handlers from " + getName());
	}

	public Enumeration listHandlers() {
		return handlers.elements();
	}

	/**
	 * True when the given logger is this one or a descendant of it, found by following parent
	 * links.
	 */
	boolean contains(Logger logger) {
		while (logger != null) {
			if (logger == this) {
				return true;
			}
			logger = logger.parent;
		}
		return false;
	}

	public static Enumeration listLoggers() {
		return Collections.enumeration(categoryMap.keySet());
	}

	public static void clearAll() {
		Iterator i = categoryMap.keySet().iterator();
		while (i.hasNext()) {
			Logger l = (Logger) categoryMap.get(i.next());
			l.removeAllHandlers();
			l.level = null;
			l.setUseParentHandlers(true);
		}
	}

	public static void resetAll() {
		// clearAll is also the first step of configure; calling it here keeps a reset clean even
		// when the mode is "none".
		clearAll();
		init();
	}

	private static Properties getDefaultConfig() {
		Properties props = new Properties();
		props.setProperty("log.internalDebug", "false");
		props.setProperty("log.internalInfo", "false");
		props.setProperty("log.stacktraceMode", "always");
		props.setProperty("log.handler.RootMemLog", "MemLogHandler, 10000");
		props.setProperty("log.handler.RootMemLog.level", "ALL");
		props.setProperty("log.handler.RootSAPLog", "SAPStandardLogHandler");
		props.setProperty("log.handler.RootSAPLog.level", "ALL");
		props.setProperty("log.logger.ROOT", "ALL, RootMemLog, RootSAPLog");
		return props;
	}

	// simple configuration: console output plus a small memory buffer
	private static Properties getSimpleConfig(Level level) {
		if (level == null) {
			level = Level.ERROR;
		}
		Properties props = new Properties();
		props.setProperty("log.internalDebug", "false");
		props.setProperty("log.internalInfo", "false");
		props.setProperty("log.stacktraceMode", "always");
		props.setProperty("log.handler.RootConsole", "ConsoleHandler");
		props.setProperty("log.handler.RootConsole.level", level.getName());
		props.setProperty("log.handler.RootMemLog", "MemLogHandler, 400");
		props.setProperty("log.logger.ROOT", "ALL, RootConsole, RootMemLog");
		return props;
	}

	private static void init() {
		// Modes: none, system, default, simple, file; matching ignores case, and an unknown mode
		// leaves loggers unconfigured.
		String mode = System.getProperty("log.initialConfiguration", CONFIG_MODE_DEFAULT).trim();
		boolean useDefaultFile, createDefaultFile;

		String s = System.getProperty("log.useDefaultFile", "true");
		useDefaultFile = Boolean.valueOf(s).booleanValue();
		s = System.getProperty("log.createDefaultFile", "true");
		createDefaultFile = Boolean.valueOf(s).booleanValue();

		if (mode.equalsIgnoreCase(CONFIG_MODE_NONE)) {
			// do nothing
		} else if (mode.equalsIgnoreCase(CONFIG_MODE_SYSTEM)) {
			SimpleLog.debug("using system properties for log configuration");
			configure(System.getProperties());
		} else if (mode.equalsIgnoreCase(CONFIG_MODE_DEFAULT)) {
			Properties props = new Properties();
			File file = new File(CONFIG_FILE);
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					SimpleLog.debug("SLD reading log configuration from \"" + file.getAbsolutePath() + "\"");
					props.load(in);
				} catch (IOException ex) {
					SimpleLog.error("error during log configuration", ex);
				}
				// If the file cannot be read, configure still runs on the partly loaded or empty
				// properties instead of the defaults.
				configure(props);
			} else {
				SimpleLog.debug("SLD using default log configuration");
				configure(getDefaultConfig());
			}
		} else if (mode.equalsIgnoreCase(CONFIG_MODE_SIMPLE)) {
			SimpleLog.info("using simple log configuration");
			configure(getSimpleConfig(null));
		} else if (mode.equalsIgnoreCase(CONFIG_MODE_FILE)) {
			// In file mode with useDefaultFile false, nothing is configured; createDefaultFile is
			// read but not used here.
			if (useDefaultFile) {
				Properties props = new Properties();
				File file = new File(CONFIG_FILE);
				if (file.exists()) {
					try (InputStream in = new FileInputStream(file)) {
						SimpleLog.debug("reading log configuration from \"" + file.getAbsolutePath() + "\"");

						props.load(in);
					} catch (IOException ex) {
						SimpleLog.error("error during log configuration", ex);
					}
				} else {
					// create default configuration
					props = getDefaultConfig();
				}
				configure(props);
			}
		} else {
			SimpleLog.error("error during log configuration - unknown mode: " + mode);
		}
	}

	private static void setInternalDebug(boolean x) {
		SimpleLog.setDebug(x);
	}

	private static void setInternalInfo(boolean x) {
		SimpleLog.setInfo(x);
	}

	static Class loggerClass;

	static {
		// Runs once on class load, after the static fields above are initialised, so ROOT and
		// categoryMap already exist.
		init();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is turned into an Error, so callers need not handle a checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
