package com.sap.sld.api.log;

/**
 * Wrapper around {@link Logger} that generates unified log entries.
 * For every level it offers start/end of method markers (som/eom) and
 * overloads for primitives, String arrays, objects and exceptions.
 *
 * Signatures:
 * <code>
 * log(logger, text, location);
 * log(logger, text, [boolean]   parameter, location);
 * log(logger, text, [byte]      parameter, location);
 * log(logger, text, [short]     parameter, location);
 * log(logger, text, [int]       parameter, location);
 * log(logger, text, [long]      parameter, location);
 * log(logger, text, [float]     parameter, location);
 * log(logger, text, [double]    parameter, location);
 * log(logger, text, [String[]]  parameter, location);
 * log(logger, text, [Object]    parameter, location);
 * log(logger, [text], exception, location);
 * som(logger, methodName, location);
 * eom(logger, methodName, location);
 * </code>
 */
public final class LocationLogger
{
    static public int CallNumber = 0;

    /**
     * Logs "entering" method name and location (level: DEBUG).
     */
    static public final void som(Logger aLogger, String aMethodName, String location)
    {
        // Start markers open with "{" and end markers with "}" after a newline, so each pair
        // brackets the lines logged in between. "Foo.bar" with location "L" gives "\n{ Foo.bar L".
        // The output is identical to som_debug.
        String tMsg = new StringBuffer().append("\n{ ").append(aMethodName).append(" ").append(location).toString();
        aLogger.debug(tMsg, null);
    }

    /**
     * Logs "returning" method name and location (level: DEBUG).
     */
    static public final void eom(Logger aLogger, String aMethodName, String location)
    {
        // This is the closing counterpart of som and produces the same text as eom_debug.
        String tMsg = new StringBuffer().append("\n} ").append(aMethodName).append(" ").append(location).toString();
        aLogger.debug(tMsg, null);
    }

    /**
     * Logs "boolean" parameter with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, boolean aBoolean, String location)
    {
        // Every log(...) overload delegates to the debug overload with the same parameter types,
        // so these entries are always written at DEBUG.
        debug(aLogger, header, aBoolean, location);
    }

    /**
     * Logs "byte" parameter with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, byte aByte, String location)
    {
        debug(aLogger, header, aByte, location);
    }

    /**
     * Logs "short" parameter with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, short aShort, String location)
    {
        debug(aLogger, header, aShort, location);
    }

    /**
     * Logs "int" parameter with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, int anInt, String location)
    {
        debug(aLogger, header, anInt, location);
    }

    /**
     * Logs "long" parameter with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, long aLong, String location)
    {
        debug(aLogger, header, aLong, location);
    }

    /**
     * Logs "float" parameter with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, float aFloat, String location)
    {
        debug(aLogger, header, aFloat, location);
    }

    /**
     * Logs "double" parameter with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, double aDouble, String location)
    {
        debug(aLogger, header, aDouble, location);
    }

    /**
     * Logs String[] with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, String[] aStringArray, String location)
    {
        debug(aLogger, header, aStringArray, location);
    }

    /**
     * Logs Object with text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, Object anything, String location)
    {
        // Overloads are chosen by static type. A String[] held in an Object variable therefore
        // lands here and prints the array's default toString, not its elements. A bare null
        // literal as the third argument does not compile at all: the String[], Object and
        // Exception overloads all match, and none is more specific than the others.
        debug(aLogger, header, anything, location);
    }

    /**
     * Logs text and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String msg, String location)
    {
        debug(aLogger, msg, location);
    }


    /**
     * Logs exception and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, Exception e, String location)
    {
        debug(aLogger, e, location);
    }

    /**
     * Logs text, exception and location (level: DEBUG).
     */
    static public final void log(Logger aLogger, String header, Exception e, String location)
    {
        debug(aLogger, header, e, location);
    }

    /**
     * Logs debug "entering" method name and location.
     */
    static public final void som_debug(Logger aLogger, String aMethodName, String location)
    {
        String tMsg = new StringBuffer().append("\n{ ").append(aMethodName).append(" ").append(location).toString();
        aLogger.debug(tMsg, null);
    }

    /**
     *  Logs debug "returning" method name and location.
     */
    static public final void eom_debug(Logger aLogger, String aMethodName, String location)
    {
        String tMsg = new StringBuffer().append("\n} ").append(aMethodName).append(" ").append(location).toString();
        aLogger.debug(tMsg, null);
    }

    /**
     * Logs text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String msg, String location)
    {
      // StringBuffer.append writes a null String as "null", so a null msg or location shows up
      // literally. For example, debug(l, null, null) gives "\n    null null".
      String tMsg = new StringBuffer().append("\n    ").append(msg).append(" ").append(location).toString();
      aLogger.debug(tMsg, null);
    }

    /**
     * Logs "boolean" parameter with text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, boolean aBoolean, String location)
    {
        // Primitives are boxed so that they reach the Object overload and the entry shows the
        // wrapper class, e.g. "(java.lang.Boolean)". Boolean reuses the two shared constants.
        debug(aLogger, header, (aBoolean ? Boolean.TRUE : Boolean.FALSE), location);
    }

    /**
     * Logs "byte" parameter with text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, byte aByte, String location)
    {
        debug(aLogger, header, new Byte(aByte), location);
    }

    /**
     * Logs "short" parameter with text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, short aShort, String location)
    {
        debug(aLogger, header, new Short(aShort), location);
    }

    /**
     * Logs "int" parameter with text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, int anInt, String location)
    {
        debug(aLogger, header, new Integer(anInt), location);
    }

    /**
     * Logs "long" parameter with text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, long aLong, String location)
    {
        debug(aLogger, header, new Long(aLong), location);
    }

    /**
     * Logs "float" parameter with text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, float aFloat, String location)
    {
        debug(aLogger, header, new Float(aFloat), location);
    }

    /**
     * Logs "double" parameter with text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, double aDouble, String location)
    {
        debug(aLogger, header, new Double(aDouble), location);
    }

    /**
     * Logs String[] with text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, String[] aStringArray, String location)
    {
      String tMsg;
      String tClassInfo;

      if (aStringArray == null)
      {
        tClassInfo = " (-- class unknown --) ";
        // A null array gets the same shape as a null Object, with no length field.
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      else
      {
        // loop through the array and append the field elements
        int    i = 0;
        int    tLen = aStringArray.length;

        tClassInfo = new StringBuffer().append(" (").append(aStringArray.getClass().getName()).append(") ").toString();
        // Example: {"a", null} with header "h" and location "L" gives "\n    h
        // ([Ljava.lang.String;)  (Length: 2) L\n      <a> (0)\n      <null> (1)". The double space
        // comes from tClassInfo ending in a blank. For an empty array the entry ends with the
        // header line's trailing "\n".
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(" (Length: ").append(tLen).append(") ").append(location).append("\n").toString();

        for (i = 0; i < tLen; i++)
        {
            tMsg = new StringBuffer().append(tMsg).append("      <").append(aStringArray[i]).append("> (").append(i).append(")").toString();
            // A newline goes only between elements, so the entry never ends with an empty line.
            // The header already supplies the break before the first element.
            if (i < (tLen - 1))
            {
                tMsg = new StringBuffer().append(tMsg).append("\n").toString();
            }
        }
      }
      aLogger.debug(tMsg, null);
    }

    /**
     * Logs object with its class name, text and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, Object anything, String location)
    {
      String tMsg;
      String tClassInfo;

      if (anything != null)
      {
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        // Example: Integer 5 with header "h" and location "L" gives "\n    h (java.lang.Integer)
        // L\n      <5>". Anything the value's toString() throws reaches the caller, and nothing is
        // logged.
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.debug(tMsg, null);
    }

    /**
     * Logs string with numeric values of its characters, text and location (level: DEBUG).
     */
    static public final void debugNumericValue(Logger aLogger, String header, String anything, String location)
    {
      String tMsg;
      String tClassInfo;
      char   tChar;
      String tSubstring;
      byte[]   tSubstringBytes;
      StringBuffer tNumericValues;

      if (anything != null)
      {
        tNumericValues = new StringBuffer();

        // One output line per char. A zero-length string leaves tNumericValues empty.
        for (int i = 0; i < anything.length(); i++)
        {
            tChar = anything.charAt(i);

            // The substring holds one char, not one code point. A character outside the Basic
            // Multilingual Plane is therefore split into two surrogate entries, and each half is
            // encoded alone.
            tSubstring = anything.substring(i, i + 1);

            // getBytes() uses the platform default charset, so the numbers printed depend on where
            // the JVM runs. Bytes are Java's signed values: under UTF-8, 'é' prints as "-61 -87 ".
            // A character the charset cannot encode comes out as the charset's replacement bytes.
            tSubstringBytes = tSubstring.getBytes();
            tNumericValues.append("\n      char: ");
            tNumericValues.append(tChar);
            tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("]: ").toString());
            tNumericValues.append(tSubstring);
            tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("].bytes: ").toString());
            for (int j = 0; j < tSubstringBytes.length; j++)
            {
                tNumericValues.append(tSubstringBytes[j]);
                tNumericValues.append(" ");
            }
            tNumericValues.append(" isDefined(char): ");
            // False means the code unit has no assigned character in the Unicode version of the
            // running JVM.
            tNumericValues.append(Character.isDefined(tChar));
        }
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        // Example: "ab" with header "h" and location "L" gives "\n    h (string and bytes)
        // (java.lang.String) L\n      <ab>", followed by one line per char. The first of these
        // lines is "\n      char: a substring[0]: a substring[0].bytes: 97  isDefined(char): true"
        // in an ASCII-compatible charset. An empty string yields only "<>".
        tMsg = new StringBuffer().append("\n    ").append(header).append(" (string and bytes) ").append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").append(tNumericValues.toString()).toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.debug(tMsg, null);
    }

    /**
     * Logs exception and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, Exception e, String location)
    {
      // e must not be null, because getMessage() is called before the four-argument overload gets
      // to test it. If the exception has no message, the header arrives as null and is replaced by
      // the placeholder text.
      debug(aLogger, e.getMessage(), e, location);
    }

    /**
     * Logs message, exception and location (level: DEBUG).
     */
    static public final void debug(Logger aLogger, String header, Exception e, String location)
    {
      String tMsg;

      // Unlike the other entries, this message has no leading "\n    " indent. The location is
      // appended only when it is non-null, whereas the other methods print a null location as
      // "null".
      if (header == null)
      {
        tMsg = new StringBuffer("Logging an exception without a describing message").toString();
      }
      else
      {
        tMsg = header;
      }
      if (location != null)
      {
        tMsg = new StringBuffer().append(tMsg).append(" ").append(location).toString();
      }
      // With an exception, it is passed as the third argument. Without one, this is the same
      // two-argument call the other DEBUG entries use.
      if (e != null)
      {
        aLogger.debug(tMsg, null, e);
      }
      else
      {
        aLogger.debug(tMsg, null);
      }
    }

    /**
     * Logs error "entering" method name and location.
     */
    static public final void som_error(Logger aLogger, String aMethodName, String location)
    {
        // Same brace marker as som, written at ERROR.
        String tMsg = new StringBuffer().append("\n{ ").append(aMethodName).append(" ").append(location).toString();
        aLogger.error(tMsg, null);
    }

    /**
     *  Logs error "returning" method name and location.
     */
    static public final void eom_error(Logger aLogger, String aMethodName, String location)
    {
        String tMsg = new StringBuffer().append("\n} ").append(aMethodName).append(" ").append(location).toString();
        aLogger.error(tMsg, null);
    }

    /**
     * Logs text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String msg, String location)
    {
      String tMsg = new StringBuffer().append("\n    ").append(msg).append(" ").append(location).toString();
      aLogger.error(tMsg, null);
    }

    /**
     * Logs "boolean" parameter with text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, boolean aBoolean, String location)
    {
        error(aLogger, header, (aBoolean ? Boolean.TRUE : Boolean.FALSE), location);
    }

    /**
     * Logs "byte" parameter with text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, byte aByte, String location)
    {
        error(aLogger, header, new Byte(aByte), location);
    }

    /**
     * Logs "short" parameter with text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, short aShort, String location)
    {
        error(aLogger, header, new Short(aShort), location);
    }

    /**
     * Logs "int" parameter with text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, int anInt, String location)
    {
        error(aLogger, header, new Integer(anInt), location);
    }

    /**
     * Logs "long" parameter with text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, long aLong, String location)
    {
        error(aLogger, header, new Long(aLong), location);
    }

    /**
     * Logs "float" parameter with text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, float aFloat, String location)
    {
        error(aLogger, header, new Float(aFloat), location);
    }

    /**
     * Logs "double" parameter with text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, double aDouble, String location)
    {
        error(aLogger, header, new Double(aDouble), location);
    }

    /**
     * Logs String[] with text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, String[] aStringArray, String location)
    {
      String tMsg;
      String tClassInfo;

      if (aStringArray == null)
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      else
      {
        // loop through the array and append the field elements
        int    i = 0;
        int    tLen = aStringArray.length;

        tClassInfo = new StringBuffer().append(" (").append(aStringArray.getClass().getName()).append(") ").toString();
        // Same layout as the DEBUG String[] entry, including "<null>" for null elements and the
        // bare header line for an empty array.
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(" (Length: ").append(tLen).append(") ").append(location).append("\n").toString();

        for (i = 0; i < tLen; i++)
        {
            tMsg = new StringBuffer().append(tMsg).append("      <").append(aStringArray[i]).append("> (").append(i).append(")").toString();
            if (i < (tLen - 1))
            {
                tMsg = new StringBuffer().append(tMsg).append("\n").toString();
            }
        }
      }
      aLogger.error(tMsg, null);
    }

    /**
     * Logs object with its class name, text and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, Object anything, String location)
    {
      String tMsg;
      String tClassInfo;

      if (anything != null)
      {
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        // The value's toString() runs unconditionally, even when the ERROR entry is filtered out
        // later.
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.error(tMsg, null);
    }

    /**
     * Logs string with numeric values of its characters, text and location (level: ERROR).
     */
    static public final void errorNumericValue(Logger aLogger, String header, String anything, String location)
    {
      String tMsg;
      String tClassInfo;
      char   tChar;
      String tSubstring;
      byte[]   tSubstringBytes;
      StringBuffer tNumericValues;

      if (anything != null)
      {
        tNumericValues = new StringBuffer();

        for (int i = 0; i < anything.length(); i++)
        {
            tChar = anything.charAt(i);

            tSubstring = anything.substring(i, i + 1);

            tSubstringBytes = tSubstring.getBytes();
            tNumericValues.append("\n      char: ");
            tNumericValues.append(tChar);
            tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("]: ").toString());
            tNumericValues.append(tSubstring);
            tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("].bytes: ").toString());
            for (int j = 0; j < tSubstringBytes.length; j++)
            {
                tNumericValues.append(tSubstringBytes[j]);
                tNumericValues.append(" ");
            }
            tNumericValues.append(" isDefined(char): ");
            tNumericValues.append(Character.isDefined(tChar));
        }
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        // Same per-char layout as debugNumericValue, with byte values that depend on the default
        // charset.
        tMsg = new StringBuffer().append("\n    ").append(header).append(" (string and bytes) ").append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").append(tNumericValues.toString()).toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.error(tMsg, null);
    }

    /**
     * Logs exception and location (level: ERROR).
     */
    static public final void error(Logger aLogger, Exception e, String location)
    {
      // e must not be null, because getMessage() runs before any null check. A null message
      // becomes the placeholder header in the overload below.
      error(aLogger, e.getMessage(), e, location);
    }

    /**
     * Logs message, exception and location (level: ERROR).
     */
    static public final void error(Logger aLogger, String header, Exception e, String location)
    {
      String tMsg;

      // The placeholder is also used when the two-argument overload passes a null getMessage(). No
      // leading indent is added here.
      if (header == null)
      {
        tMsg = new StringBuffer("Logging an exception without a describing message").toString();
      }
      else
      {
        tMsg = header;
      }
      if (location != null)
      {
        tMsg = new StringBuffer().append(tMsg).append(" ").append(location).toString();
      }
      if (e != null)
      {
        aLogger.error(tMsg, null, e);
      }
      else
      {
        aLogger.error(tMsg, null);
      }
    }

    /**
     * Logs fine "entering" method name and location.
     */
    static public final void som_fine(Logger aLogger, String aMethodName, String location)
    {
      String tMsg = new StringBuffer().append("\n{ ").append(aMethodName).append(" ").append(location).toString();
      // FINE entries always use the three-argument call. The last position takes the exception in
      // the exception overloads and is null everywhere else.
      aLogger.fine(tMsg, null, null);
    }

    /**
     *  Logs fine "returning" method name and location.
     */
    static public final void eom_fine(Logger aLogger, String aMethodName, String location)
    {
      String tMsg = new StringBuffer().append("\n} ").append(aMethodName).append(" ").append(location).toString();
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String msg, String location)
    {
      String tMsg = new StringBuffer().append("\n    ").append(msg).append(" ").append(location).toString();
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs "boolean" parameter with text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, boolean aBoolean, String location)
    {
      fine(aLogger, header, (aBoolean ? Boolean.TRUE : Boolean.FALSE), location);
    }

    /**
     * Logs "byte" parameter with text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, byte aByte, String location)
    {
      fine(aLogger, header, new Byte(aByte), location);
    }

    /**
     * Logs "short" parameter with text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, short aShort, String location)
    {
      fine(aLogger, header, new Short(aShort), location);
    }

    /**
     * Logs "int" parameter with text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, int anInt, String location)
    {
      fine(aLogger, header, new Integer(anInt), location);
    }

    /**
     * Logs "long" parameter with text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, long aLong, String location)
    {
      fine(aLogger, header, new Long(aLong), location);
    }

    /**
     * Logs "float" parameter with text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, float aFloat, String location)
    {
      fine(aLogger, header, new Float(aFloat), location);
    }

    /**
     * Logs "double" parameter with text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, double aDouble, String location)
    {
      fine(aLogger, header, new Double(aDouble), location);
    }

    /**
     * Logs String[] with text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, String[] aStringArray, String location)
    {
      String tMsg;
      String tClassInfo;

      if (aStringArray == null)
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      else
      {
        // loop through the array and append the field elements
        int    i = 0;
        int    tLen = aStringArray.length;

        tClassInfo = new StringBuffer().append(" (").append(aStringArray.getClass().getName()).append(") ").toString();
        // Same layout as the DEBUG String[] entry.
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(" (Length: ").append(tLen).append(") ").append(location).append("\n").toString();

        for (i = 0; i < tLen; i++)
        {
          tMsg = new StringBuffer().append(tMsg).append("      <").append(aStringArray[i]).append("> (").append(i).append(")").toString();
          if (i < (tLen - 1))
          {
            tMsg = new StringBuffer().append(tMsg).append("\n").toString();
          }
        }
      }
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs object with its class name, text and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, Object anything, String location)
    {
      String tMsg;
      String tClassInfo;

      if (anything != null)
      {
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs string with numeric values of its characters, text and location (level: FINE).
     */
    static public final void fineNumericValue(Logger aLogger, String header, String anything, String location)
    {
      String tMsg;
      String tClassInfo;
      char   tChar;
      String tSubstring;
      byte[]   tSubstringBytes;
      StringBuffer tNumericValues;

      if (anything != null)
      {
        tNumericValues = new StringBuffer();

        for (int i = 0; i < anything.length(); i++)
        {
          tChar = anything.charAt(i);

          tSubstring = anything.substring(i, i + 1);

          tSubstringBytes = tSubstring.getBytes();
          tNumericValues.append("\n      char: ");
          tNumericValues.append(tChar);
          tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("]: ").toString());
          tNumericValues.append(tSubstring);
          tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("].bytes: ").toString());
          for (int j = 0; j < tSubstringBytes.length; j++)
          {
            tNumericValues.append(tSubstringBytes[j]);
            tNumericValues.append(" ");
          }
          tNumericValues.append(" isDefined(char): ");
          tNumericValues.append(Character.isDefined(tChar));
        }
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        // Same per-char layout as debugNumericValue. An empty string yields only "<>".
        tMsg = new StringBuffer().append("\n    ").append(header).append(" (string and bytes) ").append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").append(tNumericValues.toString()).toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs exception and location (level: FINE).
     */
    static public final void fine(Logger aLogger, Exception e, String location)
    {
      // e must not be null, because getMessage() runs before any null check. A null message
      // becomes the placeholder header in the overload below.
      fine(aLogger, e.getMessage(), e, location);
    }

    /**
     * Logs message, exception and location (level: FINE).
     */
    static public final void fine(Logger aLogger, String header, Exception e, String location)
    {
      String tMsg;

      // Same rules as the DEBUG exception entry: a placeholder for a null header, and the location
      // only when it is non-null.
      if (header == null)
      {
        tMsg = new StringBuffer("Logging an exception without a describing message").toString();
      }
      else
      {
        tMsg = header;
      }
      if (location != null)
      {
        tMsg = new StringBuffer().append(tMsg).append(" ").append(location).toString();
      }
      if (e != null)
      {
        aLogger.fine(tMsg, null, e);
      }
      else
      {
        aLogger.fine(tMsg, null, null);
      }
    }

    /**
     * Logs finest "entering" method name and location (written at level FINE).
     */
    static public final void som_finest(Logger aLogger, String aMethodName, String location)
    {
      // The finest group writes through aLogger.fine, so its entries are enabled and filtered
      // exactly like the fine group.
      String tMsg = new StringBuffer().append("\n{ ").append(aMethodName).append(" ").append(location).toString();
      aLogger.fine(tMsg, null, null);
    }

    /**
     *  Logs finest "returning" method name and location (written at level FINE).
     */
    static public final void eom_finest(Logger aLogger, String aMethodName, String location)
    {
      String tMsg = new StringBuffer().append("\n} ").append(aMethodName).append(" ").append(location).toString();
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String msg, String location)
    {
      // Written at FINE, not at a separate finest level.
      String tMsg = new StringBuffer().append("\n    ").append(msg).append(" ").append(location).toString();
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs "boolean" parameter with text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, boolean aBoolean, String location)
    {
      finest(aLogger, header, (aBoolean ? Boolean.TRUE : Boolean.FALSE), location);
    }

    /**
     * Logs "byte" parameter with text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, byte aByte, String location)
    {
      finest(aLogger, header, new Byte(aByte), location);
    }

    /**
     * Logs "short" parameter with text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, short aShort, String location)
    {
      finest(aLogger, header, new Short(aShort), location);
    }

    /**
     * Logs "int" parameter with text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, int anInt, String location)
    {
      finest(aLogger, header, new Integer(anInt), location);
    }

    /**
     * Logs "long" parameter with text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, long aLong, String location)
    {
      finest(aLogger, header, new Long(aLong), location);
    }

    /**
     * Logs "float" parameter with text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, float aFloat, String location)
    {
      finest(aLogger, header, new Float(aFloat), location);
    }

    /**
     * Logs "double" parameter with text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, double aDouble, String location)
    {
      finest(aLogger, header, new Double(aDouble), location);
    }

    /**
     * Logs String[] with text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, String[] aStringArray, String location)
    {
      String tMsg;
      String tClassInfo;

      if (aStringArray == null)
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      else
      {
        // loop through the array and append the field elements
        int tLen = aStringArray.length;

        tClassInfo = new StringBuffer().append(" (").append(aStringArray.getClass().getName()).append(") ").toString();
        // Same layout as the DEBUG String[] entry, and written at FINE.
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(" (Length: ").append(tLen).append(") ").append(location).append("\n").toString();

        for (int i = 0; i < tLen; i++)
        {
          tMsg = new StringBuffer().append(tMsg).append("      <").append(aStringArray[i]).append("> (").append(i).append(")").toString();
          if (i < (tLen - 1))
          {
            tMsg = new StringBuffer().append(tMsg).append("\n").toString();
          }
        }
      }
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs object with its class name, text and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, Object anything, String location)
    {
      String tMsg;
      String tClassInfo;

      if (anything != null)
      {
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs string with numeric values of its characters, text and location (level: FINE).
     */
    static public final void finestNumericValue(Logger aLogger, String header, String anything, String location)
    {
      String tMsg;
      String tClassInfo;
      char   tChar;
      String tSubstring;
      byte[]   tSubstringBytes;
      StringBuffer tNumericValues;

      if (anything != null)
      {
        tNumericValues = new StringBuffer();

        for (int i = 0; i < anything.length(); i++)
        {
          tChar = anything.charAt(i);

          tSubstring = anything.substring(i, i + 1);

          tSubstringBytes = tSubstring.getBytes();
          tNumericValues.append("\n      char: ");
          tNumericValues.append(tChar);
          tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("]: ").toString());
          tNumericValues.append(tSubstring);
          tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("].bytes: ").toString());
          for (int j = 0; j < tSubstringBytes.length; j++)
          {
            tNumericValues.append(tSubstringBytes[j]);
            tNumericValues.append(" ");
          }
          tNumericValues.append(" isDefined(char): ");
          tNumericValues.append(Character.isDefined(tChar));
        }
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        // Same per-char layout as debugNumericValue, and written at FINE.
        tMsg = new StringBuffer().append("\n    ").append(header).append(" (string and bytes) ").append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").append(tNumericValues.toString()).toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.fine(tMsg, null, null);
    }

    /**
     * Logs exception and location (level: FINE).
     */
    static public final void finest(Logger aLogger, Exception e, String location)
    {
      // e must not be null, because getMessage() runs before any null check. A null message
      // becomes the placeholder header in the overload below.
      finest(aLogger, e.getMessage(), e, location);
    }

    /**
     * Logs message, exception and location (level: FINE).
     */
    static public final void finest(Logger aLogger, String header, Exception e, String location)
    {
      String tMsg;

      if (header == null)
      {
        tMsg = new StringBuffer("Logging an exception without a describing message").toString();
      }
      else
      {
        tMsg = header;
      }
      if (location != null)
      {
        tMsg = new StringBuffer().append(tMsg).append(" ").append(location).toString();
      }
      if (e != null)
      {
        // The exception goes into the same slot the fine group uses, so this is indistinguishable
        // from fine(aLogger, header, e, location).
        aLogger.fine(tMsg, null, e);
      }
      else
      {
        aLogger.fine(tMsg, null, null);
      }
    }

    /**
     * Logs info "entering" method name and location.
     */
    static public final void som_info(Logger aLogger, String aMethodName, String location)
    {
      // Same brace marker as som, written at INFO.
      String tMsg = new StringBuffer().append("\n{ ").append(aMethodName).append(" ").append(location).toString();
      aLogger.info(tMsg, null);
    }

    /**
     *  Logs info "returning" method name and location.
     */
    static public final void eom_info(Logger aLogger, String aMethodName, String location)
    {
      String tMsg = new StringBuffer().append("\n} ").append(aMethodName).append(" ").append(location).toString();
      aLogger.info(tMsg, null);
    }

    /**
     * Logs text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String msg, String location)
    {
      String tMsg = new StringBuffer().append("\n    ").append(msg).append(" ").append(location).toString();
      aLogger.info(tMsg, null);
    }

    /**
     * Logs "boolean" parameter with text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, boolean aBoolean, String location)
    {
      info(aLogger, header, (aBoolean ? Boolean.TRUE : Boolean.FALSE), location);
    }

    /**
     * Logs "byte" parameter with text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, byte aByte, String location)
    {
      info(aLogger, header, new Byte(aByte), location);
    }

    /**
     * Logs "short" parameter with text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, short aShort, String location)
    {
      info(aLogger, header, new Short(aShort), location);
    }

    /**
     * Logs "int" parameter with text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, int anInt, String location)
    {
      info(aLogger, header, new Integer(anInt), location);
    }

    /**
     * Logs "long" parameter with text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, long aLong, String location)
    {
      info(aLogger, header, new Long(aLong), location);
    }

    /**
     * Logs "float" parameter with text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, float aFloat, String location)
    {
      info(aLogger, header, new Float(aFloat), location);
    }

    /**
     * Logs "double" parameter with text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, double aDouble, String location)
    {
      info(aLogger, header, new Double(aDouble), location);
    }

    /**
     * Logs String[] with text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, String[] aStringArray, String location)
    {
      String tMsg;
      String tClassInfo;

      if (aStringArray == null)
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      else
      {
        // loop through the array and append the field elements
        int    i = 0;
        int    tLen = aStringArray.length;

        tClassInfo = new StringBuffer().append(" (").append(aStringArray.getClass().getName()).append(") ").toString();
        // Same layout as the DEBUG String[] entry.
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(" (Length: ").append(tLen).append(") ").append(location).append("\n").toString();

        for (i = 0; i < tLen; i++)
        {
            tMsg = new StringBuffer().append(tMsg).append("      <").append(aStringArray[i]).append("> (").append(i).append(")").toString();
            if (i < (tLen - 1))
            {
                tMsg = new StringBuffer().append(tMsg).append("\n").toString();
            }
        }
      }
      aLogger.info(tMsg, null);
    }

    /**
     * Logs object with its class name, text and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, Object anything, String location)
    {
      String tMsg;
      String tClassInfo;

      if (anything != null)
      {
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.info(tMsg, null);
    }

    /**
     * Logs string with numeric values of its characters, text and location (level: INFO).
     */
    static public final void infoNumericValue(Logger aLogger, String header, String anything, String location)
    {
      String tMsg;
      String tClassInfo;
      char   tChar;
      String tSubstring;
      byte[]   tSubstringBytes;
      StringBuffer tNumericValues;

      if (anything != null)
      {
        tNumericValues = new StringBuffer();

        for (int i = 0; i < anything.length(); i++)
        {
            tChar = anything.charAt(i);

            tSubstring = anything.substring(i, i + 1);

            tSubstringBytes = tSubstring.getBytes();
            tNumericValues.append("\n      char: ");
            tNumericValues.append(tChar);
            tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("]: ").toString());
            tNumericValues.append(tSubstring);
            tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("].bytes: ").toString());
            for (int j = 0; j < tSubstringBytes.length; j++)
            {
                tNumericValues.append(tSubstringBytes[j]);
                tNumericValues.append(" ");
            }
            tNumericValues.append(" isDefined(char): ");
            tNumericValues.append(Character.isDefined(tChar));
        }
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        // Same per-char layout as debugNumericValue, with byte values that depend on the default
        // charset.
        tMsg = new StringBuffer().append("\n    ").append(header).append(" (string and bytes) ").append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").append(tNumericValues.toString()).toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.info(tMsg, null);
    }

    /**
     * Logs exception and location (level: INFO).
     */
    static public final void info(Logger aLogger, Exception e, String location)
    {
      // e must not be null, because getMessage() runs before any null check. A null message
      // becomes the placeholder header in the overload below.
      info(aLogger, e.getMessage(), e, location);
    }

    /**
     * Logs message, exception and location (level: INFO).
     */
    static public final void info(Logger aLogger, String header, Exception e, String location)
    {
      String tMsg;

      // A placeholder for a null header, and the location only when it is non-null, as in the
      // other levels.
      if (header == null)
      {
        tMsg = new StringBuffer("Logging an exception without a describing message").toString();
      }
      else
      {
        tMsg = header;
      }
      if (location != null)
      {
        tMsg = new StringBuffer().append(tMsg).append(" ").append(location).toString();
      }
      if (e != null)
      {
        aLogger.info(tMsg, null, e);
      }
      else
      {
        aLogger.info(tMsg, null);
      }
    }

    /**
     * Logs warning "entering" method name and location.
     */
    static public final void som_warning(Logger aLogger, String aMethodName, String location)
    {
      // Same brace marker as som, written at WARNING.
      String tMsg = new StringBuffer().append("\n{ ").append(aMethodName).append(" ").append(location).toString();
      aLogger.warning(tMsg, null);
    }

    /**
     *  Logs warning "returning" method name and location.
     */
    static public final void eom_warning(Logger aLogger, String aMethodName, String location)
    {
      String tMsg = new StringBuffer().append("\n} ").append(aMethodName).append(" ").append(location).toString();
      aLogger.warning(tMsg, null);
    }

    /**
     * Logs text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String msg, String location)
    {
      String tMsg = new StringBuffer().append("\n    ").append(msg).append(" ").append(location).toString();
      aLogger.warning(tMsg, null);
    }

    /**
     * Logs "boolean" parameter with text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, boolean aBoolean, String location)
    {
        warning(aLogger, header, (aBoolean ? Boolean.TRUE : Boolean.FALSE), location);
    }

    /**
     * Logs "byte" parameter with text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, byte aByte, String location)
    {
        warning(aLogger, header, new Byte(aByte), location);
    }

    /**
     * Logs "short" parameter with text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, short aShort, String location)
    {
        warning(aLogger, header, new Short(aShort), location);
    }

    /**
     * Logs "int" parameter with text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, int anInt, String location)
    {
        warning(aLogger, header, new Integer(anInt), location);
    }

    /**
     * Logs "long" parameter with text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, long aLong, String location)
    {
        warning(aLogger, header, new Long(aLong), location);
    }

    /**
     * Logs "float" parameter with text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, float aFloat, String location)
    {
        warning(aLogger, header, new Float(aFloat), location);
    }

    /**
     * Logs "double" parameter with text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, double aDouble, String location)
    {
        warning(aLogger, header, new Double(aDouble), location);
    }

    /**
     * Logs String[] with text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, String[] aStringArray, String location)
    {
      String tMsg;
      String tClassInfo;

      if (aStringArray == null)
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      else
      {
        // loop through the array and append the field elements
        int    i = 0;
        int    tLen = aStringArray.length;

        tClassInfo = new StringBuffer().append(" (").append(aStringArray.getClass().getName()).append(") ").toString();
        // Same layout as the DEBUG String[] entry.
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(" (Length: ").append(tLen).append(") ").append(location).append("\n").toString();

        for (i = 0; i < tLen; i++)
        {
            tMsg = new StringBuffer().append(tMsg).append("      <").append(aStringArray[i]).append("> (").append(i).append(")").toString();
            if (i < (tLen - 1))
            {
                tMsg = new StringBuffer().append(tMsg).append("\n").toString();
            }
        }
      }
      aLogger.warning(tMsg, null);
    }

    /**
     * Logs object with its class name, text and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, Object anything, String location)
    {
      String tMsg;
      String tClassInfo;

      if (anything != null)
      {
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.warning(tMsg, null);
    }

    /**
     * Logs string with numeric values of its characters, text and location (level: WARNING).
     */
    static public final void warningNumericValue(Logger aLogger, String header, String anything, String location)
    {
      String tMsg;
      String tClassInfo;
      char   tChar;
      String tSubstring;
      byte[]   tSubstringBytes;
      StringBuffer tNumericValues;

      if (anything != null)
      {
        tNumericValues = new StringBuffer();

        for (int i = 0; i < anything.length(); i++)
        {
            tChar = anything.charAt(i);

            tSubstring = anything.substring(i, i + 1);

            tSubstringBytes = tSubstring.getBytes();
            tNumericValues.append("\n      char: ");
            tNumericValues.append(tChar);
            tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("]: ").toString());
            tNumericValues.append(tSubstring);
            tNumericValues.append(new StringBuffer().append(" substring[").append(i).append("].bytes: ").toString());
            for (int j = 0; j < tSubstringBytes.length; j++)
            {
                tNumericValues.append(tSubstringBytes[j]);
                tNumericValues.append(" ");
            }
            tNumericValues.append(" isDefined(char): ");
            tNumericValues.append(Character.isDefined(tChar));
        }
        tClassInfo = new StringBuffer().append(" (").append(anything.getClass().getName()).append(") ").toString();
        // Same per-char layout as debugNumericValue, with byte values that depend on the default
        // charset.
        tMsg = new StringBuffer().append("\n    ").append(header).append(" (string and bytes) ").append(tClassInfo).append(location).append("\n      ").append("<").append(anything.toString()).append(">").append(tNumericValues.toString()).toString();
      }
      else
      {
        tClassInfo = " (-- class unknown --) ";
        tMsg = new StringBuffer().append("\n    ").append(header).append(tClassInfo).append(location).append("\n      ").append("<null>").toString();
      }
      aLogger.warning(tMsg, null);
    }

    /**
     * Logs exception and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, Exception e, String location)
    {
      // e must not be null, because getMessage() runs before any null check. A null message
      // becomes the placeholder header in the overload below.
      warning(aLogger, e.getMessage(), e, location);
    }

    /**
     * Logs message, exception and location (level: WARNING).
     */
    static public final void warning(Logger aLogger, String header, Exception e, String location)
    {
      String tMsg;

      // A placeholder for a null header, and the location only when it is non-null, as in the
      // other levels.
      if (header == null)
      {
        tMsg = new StringBuffer("Logging an exception without a describing message").toString();
      }
      else
      {
        tMsg = header;
      }
      if (location != null)
      {
        tMsg = new StringBuffer().append(tMsg).append(" ").append(location).toString();
      }
      if (e != null)
      {
        aLogger.warning(tMsg, null, e);
      }
      else
      {
        aLogger.warning(tMsg, null);
      }
    }
}
