/*
 * Forwards API log records to the SAP logging framework. publish drops records below the handler's
 * level, fetches a cached Location for the logger name, maps the API level to an SAP severity, and
 * writes to the Location alone or also to the SLD category under the applications category. The
 * Location cache is static and shared by every instance.
 */
package com.sap.sld.api.log;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.util.HashMap;
import java.util.Map;

class SAPStandardLogHandler extends Handler {

	private static Map locations = new HashMap();
	private static final String LOGCATEGORY = "SLD";

	public SAPStandardLogHandler(String name) {
		super(name);
	}

	public void publish(String message) {
	}

	public synchronized void publish(LogRecord rec) {

		if (getLevel() != null && rec.getLevel().getPriority() < getLevel().getPriority())
			return;

		Location loc = getLocation(rec.getLoggerName());
		int severity = getSeverity(rec.getLevel());
		Category cat = Category.getCategory(Category.APPLICATIONS, LOGCATEGORY);
		String message = rec.getMessage();
		// Severity 100 (DEBUG and unrecognised levels) goes only to the location trace, with the
		// throwable appended to the message; higher severities go to the category, with the
		// throwable traced separately on the location.
		if (severity <= 100) {
			if (rec.getThrown() != null) {
				message += "\n" + LogUtil.formatThrowable(rec.getThrown());
			}
			loc.logT(severity, message);
		}
		else {
			// An empty message skips the category entry, so a record carrying only a throwable
			// writes just the stack trace.
			if (message.length() != 0)
				cat.logT(severity, loc, message);
			if (rec.getThrown() != null) {
				loc.logT(severity, LogUtil.formatThrowable(rec.getThrown()));
			}
		}
	}

	public void close() {
	}

	/**
	 * The class lock guards the plain HashMap shared by all handler instances.
	 */
	private static synchronized Location getLocation(String classname) {
		Location loc = (Location) locations.get(classname);
		if (loc == null) {
			loc = Location.getLocation(classname);
			locations.put(classname, loc);
		}
		return loc;
	}

	// maps the API log levels to SAP logging severities
	private int getSeverity(Level loglevel) {
		int severity;

		if (loglevel.equals(Level.FATAL)) {
			severity = 600;
		}
		else if (loglevel.equals(Level.ERROR)) {
			severity = 500;
		}
		else if (loglevel.equals(Level.WARNING)) {
			severity = 400;
		}
		else if (loglevel.equals(Level.INFO)) {
			severity = 300;
		}
		else if (loglevel.equals(Level.DEBUG)) {
			severity = 100;
		}
		else {
			severity = 100;
		}
		return severity;

	}

}
