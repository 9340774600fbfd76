/*
 * Turns a LogRecord into the text line a Handler publishes.
 */
package com.sap.sld.api.log;

abstract class Formatter {
  public abstract String format(LogRecord rec);
}
