/*
 * Base for log outputs: a handler filters records by an optional level threshold, renders them
 * with its Formatter (a DefaultFormatter unless replaced) and hands the text to the subclass's
 * publish(String). Named handlers are kept in one shared static map.
 */
package com.sap.sld.api.log;

import java.util.Collections;
import java.util.Enumeration;

public abstract class Handler {

	static private final NameMap handlers = new NameMap();

	protected Formatter formatter;

	protected String name;

	private Level level;

	protected Handler(String name) {
		formatter = new DefaultFormatter();
		if (name != null) {
			// A name already held by a MemLogHandler keeps that registration; otherwise this
			// handler replaces what was stored under the name, and a null name is never
			// registered.
			Handler oldHandler = getHandler(name);
			if (!(oldHandler instanceof MemLogHandler)) {
				handlers.remove(name);
				handlers.put(name, "Handler", this);
			}
		}
		this.level = null;
		this.name = name;
	}

	public static Handler getHandler(String name) {
		return (Handler) handlers.get(name);
	}

	public static void setHandler(String name, Handler handler) {
		handlers.remove(name);
		handlers.put(name, "Handler", handler);
	}

	static void clearHandlers() {
		handlers.clear();
	}

	public void publish(LogRecord rec) {
		if (isLoggable(rec)) {
			publish(formatter.format(rec));
		}
	}

	/**
	 * A null level lets every record through; with WARNING (6000) an INFO record (5000) is
	 * rejected and ERROR (7000) passes.
	 */
	public boolean isLoggable(LogRecord rec) {
		return level == null || rec.getLevel().getPriority() >= level.getPriority();
	}

	public abstract void publish(String message);

	public abstract void close();

	public void setLevel(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	public Formatter getFormatter() {
		return formatter;
	}

	public String getName() {
		return name;
	}

	public static Enumeration listHandlers() {
		return Collections.enumeration(handlers.keySet());
	}

}
