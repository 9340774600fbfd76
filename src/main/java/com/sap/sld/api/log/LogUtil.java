package com.sap.sld.api.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Helper for logging, contains configuration data.
 * 
 */
class LogUtil {

  /**
   * Tracing mode, in which Throwable's stacktrace is included.
   * Any exception or throwable must be traced including stack trace.
   */
  public static final int STACKTRACE_ALWAYS = 0;

  /**
   * Tracing mode, in which only exceptions of type RuntimeException are
   * traced including stack trace. Of other Throwables only the message is traced.
   */
  public static final int STACKTRACE_RUNTIME = 1;

  /**
   * Tracing mode, in which no stack traces are included into trace, only
   * messages of throwables are traced.
   */
  public static final int STACKTRACE_NEVER = 2;

  public static final String UNKNOWN_CLASS = "UnknownClass";

  public static final String UNKNOWN_METHOD = UNKNOWN_CLASS + ".method";

  /**
   * Defaults to full stack traces; unknown mode values also fall back to full traces.
   */
  private static int stacktraceMode = STACKTRACE_ALWAYS;

  public static int getStacktraceMode() {
    return stacktraceMode;
  }

  public static void setStacktraceMode(int mode) {
    stacktraceMode = mode;
  }

  /**
   * Utility method that determines an appropriate logger for an object by using the full name of the object's class.
   * 
   * @param obj
   *          the object for which a Logger is needed
   * @return a Logger for the specified object based on its class
   */
  public static Logger getClassLogger(Object obj) {
    // Throws NullPointerException when obj is null.
    return Logger.getLogger(obj.getClass().getName());
  }

  /**
   * Formats a trace for given Throwable
   * 
   * @param t the Throwable, which trace is needed
   * @return String, containing throwed instances information
   */
  public static String formatThrowable(Throwable t) {

    // Only Errors raised while formatting are caught; they are reported through SimpleLog and an
    // empty string is returned.
    try {
      StringBuffer buf = new StringBuffer("Thrown: \n");
      formatThrowable(t, buf);
      return buf.toString();
    } catch (Error e) {
      SimpleLog.error("Unexpected Error during Trace output", e);
    }

    return "";

  }

  /**
   * Formats a trace for given Throwable and appends the trace to an StringBuffer
   * 
   * @param t the Throwable, which trace is needed.
   * @param buf StringBuffer, to which the trace must be written.
   */
  private static void formatThrowable(Throwable t, StringBuffer buf) {

    switch (stacktraceMode) {

      // RuntimeExceptions get a full stack trace, while checked exceptions and Errors get only
      // class name and message.
      case STACKTRACE_RUNTIME: {

        if (t instanceof RuntimeException) {
          buf.append(formatStackTrace(t));
        } else {
          buf.append(formatStackTraceMessageOnly(t));
        }

        break;
      }
      case STACKTRACE_NEVER: {
        buf.append(formatStackTraceMessageOnly(t));
        break;
      }
      case STACKTRACE_ALWAYS:
      default: {
        buf.append(formatStackTrace(t));
        break;
      }
    }

  }

  /**
   * Formats Throwable without stack trace. Only throwables message will be traced.
   * 
   * @param t the Throwable, which message is traced.
   * @return textual representation of Throwable's message.
   */
  private static String formatStackTraceMessageOnly(Throwable t) {
    // A null message is appended as the text "null".
    return new StringBuffer().append(t.getClass().getName()).append(": ").append(t.getMessage()).append("\n").toString();
  }

  /**
   * Formats the Throwable, including his message and stack trace as String.
   * 
   * @param t the Throwable, which information is needed.
   * @return the Throwable's stack trace as String
   */
  private static String formatStackTrace(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // The whole trace, including causes, is written into memory and then returned as one string.
    t.printStackTrace(pw);
    pw.flush();
    pw.close();
    return sw.toString();
  }

  /**
   * Returns whether any <tt>LogAdminEventListeners</tt> are currently registered.
   * 
   * @return true if some listeners registered, else - false
   */
  static boolean hasAdminListeners() {
    return !adminListeners.isEmpty();
  }

  /**
   * Vector synchronizes single calls; fireLogAdminEvent iterates over a copy, so listeners may be
   * added or removed while an event is delivered.
   */
  private static Vector adminListeners = new Vector();

  /**
   * Adds a LogAdminEventListener to the listener list.
   * 
   * @param listener LogAdminEventListener to be added
   */
  public static void addLogAdminEventListener(LogAdminEventListener listener) {
    adminListeners.add(listener);
  }

  /**
   * Removes a LogAdminEventListener from the listener list.
   * 
   * @param listener LogAdminEventListener to be removed
   */
  public static void removeLogAdminEventListener(LogAdminEventListener listener) {
    adminListeners.remove(listener);
  }

  /**
   * Fires a LogAdminEvent to all registered LogAdminEventListeners.
   * 
   * @param event LogAdminEvent to be fired
   */
  static void fireLogAdminEvent(LogAdminEvent event) {
    LogAdminEventListener l;
    // The event goes to the listeners registered when it is fired.
    Object[] listeners = adminListeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      l = (LogAdminEventListener) listeners[i];
      // An exception from one listener stops delivery to the remaining listeners.
      l.adminEvent(event);
    }
  }

}
