package com.sap.sld.api.log;

/**
 * Handler for publishing LogRecords to System.out
 * 
 */

class ConsoleHandler extends StreamHandler {

  /**
   * Constructs a console handler with name
   * 
   * @param name
   *          the name to assign
   */
  public ConsoleHandler(String name) {
    // Writes to System.out; the stream is shared with every other console writer.
    super(name, System.out);
  }

  /**
   * Constructs a console handler
   * 
   */
  public ConsoleHandler() {
    super(System.out);
  }

  /**
   * Flush output
   * 
   */
  public void close() {
    // Only flushes and never closes System.out, so the shared console stream stays usable by the
    // rest of the process.
    System.out.flush();
  }

}
