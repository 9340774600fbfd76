/*
 * Defines the named log severities, each with an integer priority where higher means more severe.
 * Constructing a level registers it by name in a static map, so getLevel can find it from text.
 * Ordering, equality and hashing use only the priority, and handlers compare priorities to decide
 * what passes.
 */
package com.sap.sld.api.log;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Valid log levels for this log file <ul> <li>NONE (all tracing is turned off)</li> <li>FATAL</li> <li>ERROR</li>
 * <li>WARNING</li> <li>INFO (= default)</li> <li>DEBUG</li> <li>FINE</li> <li>ALL</li> </ul>
 * Level defines filtering of message prior to recording them in log file.
 * 
 */
public class Level implements Serializable, Comparable {

  static final long serialVersionUID = -8597698560773402178L;

  /**
   * Must stay declared above the constants: static fields initialize in order, and each
   * constructor puts itself into this map.
   */
  static private NameMap levels = new NameMap();

  /**
   * Integer.MAX_VALUE sits above every other priority, so a NONE threshold blocks all records
   * except those at NONE itself.
   */
  public static final Level NONE = new Level("NONE", Integer.MAX_VALUE);

  public static final Level FATAL = new Level("FATAL", 8000);

  public static final Level ERROR = new Level("ERROR", 7000);

  public static final Level WARNING = new Level("WARNING", 6000);

  public static final Level INFO = new Level("INFO", 5000);

  public static final Level DEBUG = new Level("DEBUG", 4000);

  public static final Level FINE = new Level("FINE", 3000);

  public static final Level ALL = new Level("ALL", Integer.MIN_VALUE);

  public static final Level DEFAULT = INFO;

  private final String name;

  private final int priority;

  private Level(String name, int priority) {
    this.name = name;
    this.priority = priority;
    levels.put(name, this);
  }

  public static Level getLevel(String name) {
    return (Level) levels.get(name);
  }


  /**
   * 0 and any negative value give NONE, 1 to 4 give WARNING, INFO, DEBUG and FINE, and anything
   * above 4 gives FINE; ERROR and FATAL are never returned.
   */
  public static Level determineFromTraceLevel(int traceLevel) {
    switch (traceLevel) {
      case 0:
        return NONE;
      case 1:
        return WARNING;
      case 2:
        return INFO;
      case 3:
        return DEBUG;
      case 4:
        return FINE;
      default:
        return traceLevel < 0 ? NONE : FINE;
    }
  }

  /**
   * Returns name of this level
   * 
   * @return name of this level
   *  
   */
  public String getName() {
    return name;
  }

  public int getPriority() {
    return priority;
  }

  public String toString() {
    return name;
  }

  public static Enumeration listLevels() {
    return Collections.enumeration(levels.keySet());
  }

  public int compareTo(Object o) throws ClassCastException {
    int otherPrio = ((Level) o).getPriority();
    int thisPrio = this.getPriority();
    // Relational comparison instead of subtraction avoids int overflow, as NONE minus ALL would.
    if (thisPrio > otherPrio) {
      return 1;
    } else if (thisPrio == otherPrio) {
      return 0;
    } else {
      return -1;
    }
  }

  public int hashCode() {
    return priority;
  }

  public boolean equals(Object obj) {
    if (obj instanceof Level) {
      return compareTo(obj) == 0;
    } else {
      return false;
    }
  }
}
