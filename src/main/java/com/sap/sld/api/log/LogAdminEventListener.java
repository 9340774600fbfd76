package com.sap.sld.api.log;

import java.util.EventListener;

/**
 * Listener for changes of the log settings with <tt>adminEvent()</tt> method.<br>
 * 
 * 
 */
interface LogAdminEventListener extends EventListener {

  /**
   * Called synchronously on the thread that fires the event.
   */
  public void adminEvent(LogAdminEvent event);

}
