package com.sap.sld.api.log;

import java.util.Date;

/**
 * LogRecord is a container object passed to each Handler in order to format the message. LogRecord contains all
 * required information for formatting a log entry. It also contains a unique sequence
 * number, the thread name and a time stamp.
 * 
 */
class LogRecord {

  /**
   * This shared counter is incremented under the class lock, so each record gets its own number.
   */
  private static long count = 0;

  private Date date;

  private Level level;

  private String message;

  private String loggerName;

  private String thread;

  private String user;

  private long number;
  
  private Throwable thrown;
  
  private Logger logger = null;

  /**
   * Constructor initializes log record, calculates its number and sets its time stamp.
   * 
   * @param loggerName
   *          name of the logger
   * @param level
   *          level of the log record
   * @param message
   *          the message
   *  
   */
  public LogRecord(String loggerName, Level level, String message) {
    this.loggerName = loggerName;
    this.level = level;
    this.message = message;
    // Numbers start at 0 and rise by one for each record created in this class loader.
    synchronized (LogRecord.class) {
      number = count++;
    }
    // Captures the creating thread's name and the time now, not the time of publishing.
    thread = Thread.currentThread().getName();
    date = new Date();
    thrown = null;
    user = null;
  }

  public Level getLevel() {
    return level;
  }


  public String getMessage() {
    return message;
  }


  public String getLoggerName() {
    return loggerName;
  }
  
  Logger getLogger() {
    // The logger is looked up lazily on the first call and cached afterwards.
    if (logger == null) {
      logger = Logger.getLogger(loggerName);
    }
    return logger;
  }

  /**
   * @return sequence number of this record
   */
  public long getSequenceNumber() {
    return number;
  }

  public String getThreadName() {
    return thread;
  }

  public Date getDate() {
    return date;
  }

  public long getMillis() {
    return date.getTime();
  }

  public Throwable getThrown() {
    return thrown;
  }

  public String getUser() {
    return user;
  }

  void setThrown(Throwable t) {
    thrown = t;
  }


  void setUser(String user) {
    this.user = user;
  }
}
