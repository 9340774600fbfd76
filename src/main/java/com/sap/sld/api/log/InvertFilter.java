package com.sap.sld.api.log;

/**
 * Filter that inverts a given filter.
 * 
 */

class InvertFilter implements Filter {

  private Filter filter;

  public InvertFilter(Filter filter) {
    this.filter = filter;
  }

  /**
   * Every record the wrapped filter accepts is rejected, and every record it rejects is accepted.
   */
  public boolean isLoggable(LogRecord rec) {
    return !filter.isLoggable(rec);
  }
}
