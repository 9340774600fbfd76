/*
 * Stand-in for com.sap.tc.logging.Category of the logging library com.sap.tc.logging, which
 * can't be had here.
 * Only the members that log/SAPStandardLogHandler calls; a category is a Location named by its
 * path, e.g. "/Applications/SLD", and hands its output on to java.util.logging.
 */
package com.sap.tc.logging;

public class Category extends Location {

	public static final Category APPLICATIONS = new Category("/Applications");

	private final String path;

	private Category(String path) {
		super(path);
		this.path = path;
	}

	public static Category getCategory(Category parent, String name) {
		return new Category(parent.path + "/" + name);
	}

	/** Logs the text as given, with the severity mapped, to this category. */
	public void logT(int severity, Location location, String message) {
		// The location argument is dropped here. In the library, Category.logT records the message
		// together with that location.
		logT(severity, message);
	}
}
