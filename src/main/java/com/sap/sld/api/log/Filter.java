package com.sap.sld.api.log;

/**
 * A Filter can be used to provide fine-grained control over what is logged,
 * beyond the control provided by log levels.<br>
 * 
 */
public interface Filter {
  
  /**
   * Checks if a given LogRecord should be logged.
   * 
   * @param rec The LogRecord to check
   * @return a boolean indicating if the logger should log this LogRecord.
   */
  public boolean isLoggable(LogRecord rec);
}
