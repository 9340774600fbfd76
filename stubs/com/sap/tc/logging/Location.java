/*
 * Stand-in for com.sap.tc.logging.Location of the logging library com.sap.tc.logging, which
 * can't be had here.
 * Only the members that log/SAPStandardLogHandler calls; a location hands its trace output on to
 * the java.util.logging logger of the same name.
 */
package com.sap.tc.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Location {

	/** The JUL level for severity 600 (fatal), above SEVERE. */
	static final Level FATAL = new Level("FATAL", 1100) {};

	private final Logger logger;

	Location(String name) {
		logger = Logger.getLogger(name);
	}

	/**
	 * Every call makes a new Location. The library hands back the same one for the same name,
	 * though here both share the named java.util.logging logger.
	 */
	public static Location getLocation(String name) {
		return new Location(name);
	}

	/** Logs the text as given with the severity mapped: 100 debug ... 600 fatal. */
	public void logT(int severity, String message) {
		logger.log(toLevel(severity), message);
	}

	static Level toLevel(int severity) {
		if (severity >= 600) return FATAL;
		if (severity >= 500) return Level.SEVERE;
		if (severity >= 400) return Level.WARNING;
		if (severity >= 300) return Level.INFO;
		return Level.FINE;
	}
}
