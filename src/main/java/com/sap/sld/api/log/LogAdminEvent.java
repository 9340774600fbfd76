package com.sap.sld.api.log;

import java.util.EventObject;

/**
 * Object representing a change of the log settings that is sent to all registered
 * <tt>LogAdminEventListeners</tt>.<br>
 * 
 * 
 */
class LogAdminEvent extends EventObject {

  /**
   * Package-private, so admin events can only be created inside this package.
   */
  LogAdminEvent(Object source) {
    super(source);
  }

}
