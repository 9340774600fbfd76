/*
 * Minimal console logger with static switches shared by all callers: info output is on and debug
 * output off until setInfo or setDebug change them, while errors always print.
 */
package com.sap.sld.api.log;

class SimpleLog {

	private static boolean printDebug = false;
	private static boolean printInfo = true;

	public static void setDebug(boolean x) {
		printDebug = x;
	}

	public static void setInfo(boolean x) {
		printInfo = x;
	}

	public static void error(String message) {
		System.out.println("ERROR: " + message);
	}

	public static void error(String message, Throwable t) {
		System.out.println("ERROR: " + message);
		// The message goes to standard out but the stack trace to standard error.
		t.printStackTrace(System.err);
	}

	public static void info(String message) {
		if (printInfo)
			System.out.println("INFO: " + message);
	}

	public static void debug(String message) {
		if (printDebug)
			System.out.println("DEBUG: " + message);
	}

}
