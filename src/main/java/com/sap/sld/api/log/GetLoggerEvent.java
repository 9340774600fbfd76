package com.sap.sld.api.log;

/**
 * Object representing a change of the log settings that is sent to all registered
 * <tt>LogAdminEventListeners</tt>.<br>
 * Event has name of the logger for which log settings is required.
 * 
 */
class GetLoggerEvent extends LogAdminEvent {

  private String name;

  /**
   * The name is the logger whose settings the listeners are asked for.
   */
  public GetLoggerEvent(Object source, String name) {
    super(source);
    this.name = name;
  }

  public String getLoggerName() {
    return name;
  }

}
