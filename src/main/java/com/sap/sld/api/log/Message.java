/*
 * Serializable message contract that renders as plain text or HTML, each with or without a Locale.
 */
package com.sap.sld.api.log;

import java.io.Serializable;
import java.util.Locale;

interface Message extends Serializable {

	String toString();
	
	String toString(Locale loc);
	
	String toHTML();
	
	String toHTML(Locale loc);
	
	void finallyLocalize(Locale loc);
}
