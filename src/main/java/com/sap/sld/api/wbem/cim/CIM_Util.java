/*
 * Converts between CIM value strings and Java types, checks strings against CIM types, compares
 * values of one CIM type, quotes and unquotes string values, and builds or adapts instances from
 * instance references. Each parser returns its default for null and throws
 * CIMIllegalArgumentException for bad text. The checking and comparison methods call those
 * parsers, so a change to the forms a parser accepts also changes what isValidValueForType,
 * valuesAreEqual and compare accept. Datetime text is the fixed 25-character form that
 * toCIMDateTime writes and checkDateTime and parseCIMDateTime read. Every member is static and no
 * state is shared.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CIM_Util {

  private static final char CHAR_DOUBLEQUOTE = (char) 34;
  private static final char CHAR_BACKSLASH = '\\';

  /**
   * Escape sequences written by appendMaskedValue: a backslash followed by the special character.
   * The empty string in the middle makes the concatenation build a String; adding two chars
   * directly would add their int codes.
   */
  private static final String ESCAPED_DOUBLEQUOTE =
          CHAR_BACKSLASH + "" + CHAR_DOUBLEQUOTE;
  private static final String ESCAPED_BACKSLASH =
          CHAR_BACKSLASH + "" + CHAR_BACKSLASH;

  private CIM_Util() {
  }

  /**
   * A null value gives false because equalsIgnoreCase is called on the literal. isFalse below
   * behaves the same way.
   */
  public static boolean isTrue(final String value) {
    return "true".equalsIgnoreCase(value);
  }

  public static boolean isFalse(final String value) {
    return "false".equalsIgnoreCase(value);
  }

  /**
   * Accepts only "true" or "false" in any case, so "TRUE" gives true and "yes" throws; null gives
   * defaultValue.
   */
  public static boolean parseCIMBoolean(
          final String value, final boolean defaultValue)
          throws CIMIllegalArgumentException {
    if (value == null) return defaultValue;
    if (isTrue(value)) return true;
    if (isFalse(value)) return false;
    throw new CIMIllegalArgumentException(
            "{0} is not a valid boolean value", new Object[] {value});
  }

  /**
   * A "0x" or "0X" prefix makes the rest parse in base 16, so "0x1F" gives 31. Other text is
   * parsed as decimal. Overflow such as "2147483648", a bare "0x", or a sign before the prefix
   * ("-0x1") raises NumberFormatException, which is rethrown wrapped.
   */
  public static int parseCIMInteger(final String value, final int defaultValue)
          throws CIMIllegalArgumentException {
    if (value == null) return defaultValue;
    try {
      return isHex(value)
              ? Integer.parseInt(value.substring(2), 0x10)
              : Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new CIMIllegalArgumentException("Invalid integer: {0}",
              new Object[] {value}, e);
    }
  }

  /**
   * This method throws CIMIllegalArgumentException without declaring it, which compiles only
   * because that exception is unchecked. Callers are therefore not forced to handle it.
   */
  public static long parseCIMLong(final String value, final long defaultValue) {
    if (value == null) return defaultValue;
    try {
      return isHex(value)
              ? Long.parseLong(value.substring(2), 0x10)
              : Long.parseLong(value);
    } catch (NumberFormatException e) {
      throw new CIMIllegalArgumentException("Invalid long: {0}",
              new Object[] {value}, e);
    }
  }

  /**
   * Works like parseCIMLong but cannot overflow: "0xFF" gives 255, and a decimal of any length is
   * accepted.
   */
  public static BigInteger parseCIMBigInteger(
          final String value, final BigInteger defaultValue) {
    if (value == null) return defaultValue;
    try {
      return isHex(value)
              ? new BigInteger(value.substring(2), 0x10)
              : new BigInteger(value);
    } catch (NumberFormatException e) {
      throw new CIMIllegalArgumentException("Invalid big integer: {0}",
              new Object[] {value}, e);
    }
  }

  /**
   * Splits "lo..hi" into its two bounds, with a null for a side left empty: "5..10" gives [5, 10],
   * "..10" gives [null, 10], "5.." gives [5, null], and a plain "7" gives [7, 7]. Each bound goes
   * through parseCIMBigInteger, so hex bounds work and bad text throws. A null range fails at
   * indexOf.
   */
  public static BigInteger[] parseCIMBigIntegerRange(final String range) {
    int pp = range.indexOf("..");
    BigInteger lowerBound, upperBound;
    if (pp == -1) {
      lowerBound = upperBound = parseCIMBigInteger(range, null);
    } else {
      lowerBound = pp > 0 ? parseCIMBigInteger(range.substring(0, pp), null) : null;
      // Steps past the two dots so the upper bound starts after them.
      pp += 2;
      upperBound =
          pp < range.length() ? parseCIMBigInteger(range.substring(pp), null) : null;
    }
    return new BigInteger[] {lowerBound, upperBound};
  }

  /**
   * The trim check rejects leading or trailing whitespace, which Float.parseFloat would otherwise
   * accept. Results that are infinite or NaN, such as "1e39" overflowing to infinity or a literal
   * "NaN", fall through to the final throw.
   */
  public static float parseCIMFloat(final String value, final float defaultValue)
          throws CIMIllegalArgumentException {
    if (value == null) return defaultValue;
    if (value.length() == value.trim().length()) {
      try {
        float result = Float.parseFloat(value);
        if (!Float.isInfinite(result) && !Float.isNaN(result)) {
          return result;
        }
      } catch (NumberFormatException e) {
        throw new CIMIllegalArgumentException(
                "Not a valid float value: \"{0}\"", new Object[] {value}, e);
      }
    }
    throw new CIMIllegalArgumentException(
            "Not a valid float value: \"{0}\"", new Object[] {value});
  }

  /**
   * Follows the same rules as parseCIMFloat: no surrounding whitespace, and finite values only.
   */
  public static double parseCIMDouble(
          final String value, final double defaultValue)
          throws CIMIllegalArgumentException {
    if (value == null) return defaultValue;
    if (value.length() == value.trim().length()) {
      try {
        double result = Double.parseDouble(value);
        if (!Double.isInfinite(result) && !Double.isNaN(result)) {
          return result;
        }
      } catch (NumberFormatException e) {
        throw new CIMIllegalArgumentException(
                "Not a valid double value: \"{0}\"", new Object[] {value}, e);
      }
    }
    throw new CIMIllegalArgumentException(
            "Not a valid double value: \"{0}\"", new Object[] {value});
  }

  public static String toCIMInteger(final int value) {
    return Integer.toString(value);
  }

  public static String toCIMLong(final long value) {
    return Long.toString(value);
  }

  public static String toCIMBigInteger(final BigInteger value) {
    return value == null ? null : value.toString();
  }

  /**
   * Rejects infinite and NaN values, which parseCIMFloat would not read back, so any string
   * produced here parses again.
   */
  public static String toCIMFloat(final float value)
          throws CIMIllegalArgumentException {
    if (Float.isInfinite(value) || Float.isNaN(value))
      throw new CIMIllegalArgumentException("Invalid float value: {0}",
              new Object[] {new Float(value)});
    return Float.toString(value);
  }

  public static String toCIMDouble(final double value)
          throws CIMIllegalArgumentException {
    if (Double.isInfinite(value) || Double.isNaN(value))
      throw new CIMIllegalArgumentException("Invalid double value: {0}",
              new Object[] {new Double(value)});
    return Double.toString(value);
  }

  public static String toCIMBoolean(final boolean value) {
    return value ? "true" : "false";
  }

  /**
   * Delegates with zero microseconds. Zero is always within range, so this overload never hits the
   * microsecond check.
   */
  public static String toCIMDateTime(final Date date) {
    return toCIMDateTime(date, 0);
  }

  /**
   * Writes yyyymmddhhmmss, a dot, three millisecond digits, three digits from microSeconds, a sign
   * and a three-digit minute offset: 14+1+6+1+3 = 25 characters. microSeconds holds only the part
   * below one millisecond, hence the range 0 to 999.
   */
  public static String toCIMDateTime(final Date date, final int microSeconds)
          throws CIMIllegalArgumentException {
    if (date == null) return null;
    if (microSeconds < 0 || microSeconds > 999)
      throw new CIMIllegalArgumentException(
              "Illegal microsecond value: {0}", new Object[] {new Integer(microSeconds)});
    StringBuffer buf = new StringBuffer(25);
    // Uses the default time zone, so the fields written and the offset appended both describe
    // local time.
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    appendNumber(buf, calendar.get(Calendar.YEAR), 4);
    // Calendar months start at zero, so one is added to get 01 to 12.
    appendNumber(buf, 1 + calendar.get(Calendar.MONTH), 2);
    appendNumber(buf, calendar.get(Calendar.DAY_OF_MONTH), 2);
    appendNumber(buf, calendar.get(Calendar.HOUR_OF_DAY), 2);
    appendNumber(buf, calendar.get(Calendar.MINUTE), 2);
    appendNumber(buf, calendar.get(Calendar.SECOND), 2);
    buf.append('.');
    appendNumber(buf, calendar.get(Calendar.MILLISECOND), 3);
    appendNumber(buf, microSeconds, 3);
    // Converts the zone offset plus the daylight offset from milliseconds to minutes. For example,
    // 3600000 + 3600000 ms gives 120, written as "+120". Zones west of UTC get '-' and the
    // absolute value.
    int utcCorrection = (calendar.get(Calendar.ZONE_OFFSET)
            + calendar.get(Calendar.DST_OFFSET)) / 60000;
    if (utcCorrection < 0) {
      buf.append('-');
      utcCorrection = -utcCorrection;
    } else {
      buf.append("+");
    }
    appendNumber(buf, utcCorrection, 3);
    return buf.toString();
  }

  /**
   * Pads on the left with zeros up to len digits but never truncates. A value with more digits
   * than len, such as a five-digit year, makes the datetime longer than 25 characters.
   */
  private static void appendNumber(
          final StringBuffer buf, final int num, final int len) {
    String numString = String.valueOf(num);
    int diff = len - numString.length();
    for (int i = 0; i < diff; i++) {
      buf.append('0');
    }
    buf.append(numString);
  }

  /**
   * Integer forms, including hex, count only inside MINSINT64..MAXUINT64, the union of the sint64
   * and uint64 ranges. A too-large integer such as a 23-digit decimal returns false at once and is
   * not tried as a double. Only text BigInteger cannot read, such as "1e3" or "2.5", falls back to
   * a finite-double check.
   */
  public static boolean isNumeric(final String value) {
    boolean isHex = isHex(value);
    try {
      BigInteger big =
              isHex ? new BigInteger(value.substring(2), 0x10) : new BigInteger(value);
      return big.compareTo(CIM_Constants.MINSINT64) >= 0
              && big.compareTo(CIM_Constants.MAXUINT64) <= 0;
    } catch (NumberFormatException nfe) {
      try {
        if (value.length() != value.trim().length()) return false;
        double d = Double.parseDouble(value);
        return !Double.isInfinite(d) && !Double.isNaN(d);
      } catch (NumberFormatException nfe1) {
        return false;
      }
    }
  }

  /**
   * Checks only the prefix, not whether hex digits follow. A leading sign means the value is not
   * treated as hex.
   */
  static boolean isHex(final String num) {
    return num.startsWith("0x") || num.startsWith("0X");
  }

  /**
   * Only the eight integer types have bounds. Any other type, such as REAL32, throws.
   */
  public static BigInteger getMaxValue(final CIMType type)
          throws CIMIllegalArgumentException {
    switch (type.getID()) {
      case CIMType.ID_UINT8:
        return CIM_Constants.MAXUINT8;

      case CIMType.ID_UINT16:
        return CIM_Constants.MAXUINT16;

      case CIMType.ID_UINT32:
        return CIM_Constants.MAXUINT32;

      case CIMType.ID_UINT64:
        return CIM_Constants.MAXUINT64;

      case CIMType.ID_SINT8:
        return CIM_Constants.MAXSINT8;

      case CIMType.ID_SINT16:
        return CIM_Constants.MAXSINT16;

      case CIMType.ID_SINT32:
        return CIM_Constants.MAXSINT32;

      case CIMType.ID_SINT64:
        return CIM_Constants.MAXSINT64;

      default:
        throw new CIMIllegalArgumentException(
                "Not an integer type: {0}", new Object[] {type});
    }
  }

  /**
   * Every unsigned type has a lower bound of zero.
   */
  public static BigInteger getMinValue(final CIMType type)
          throws CIMIllegalArgumentException {
    switch (type.getID()) {
      case CIMType.ID_UINT8:
      case CIMType.ID_UINT16:
      case CIMType.ID_UINT32:
      case CIMType.ID_UINT64:
        return BigInteger.ZERO;

      case CIMType.ID_SINT8:
        return CIM_Constants.MINSINT8;

      case CIMType.ID_SINT16:
        return CIM_Constants.MINSINT16;

      case CIMType.ID_SINT32:
        return CIM_Constants.MINSINT32;

      case CIMType.ID_SINT64:
        return CIM_Constants.MINSINT64;

      default:
        throw new CIMIllegalArgumentException(
                "Not an integer type: {0}", new Object[] {type});
    }
  }

  /**
   * Gives false when the qualifier is absent or its value is null. Otherwise the result follows
   * isTrue, so only "true" in any case counts.
   */
  public static boolean isQualifierTrue(
          final ElementName qualifierName, final CIMNamedElementWQ qualifiedElement) {
    CIMQualifier qualifier = qualifiedElement.getQualifier(qualifierName);
    if (qualifier != null) {
      String value = qualifier.getValue();
      if (value != null) {
        return isTrue(value);
      }
    }
    return false;
  }

  /**
   * The first character must be an underscore, an ASCII letter, or a character in 160..0xD7FF or
   * 0xE000..0xFFEF. Digits are allowed only after the first position. So "_a1" is valid, "1a" is
   * not, "a-b" is not, and null or empty gives false.
   */
  public static boolean isValidCIMName(final String name) {
    final int len = name == null ? 0 : name.length();
    if (len == 0) return false; // empty names never allowed
    for (int i = 0; i < len; i++) {
      char ch = name.charAt(i);
      if (!(ch == '_' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z'
              || ch >= 160 && ch <= 0xD7FF || ch >= 0xE000 && ch <= 0xFFEF
              || (i == 0 ? false : (ch >= '0' && ch <= '9'))))
        return false; // not allowed
    }
    return true;
  }

  public static boolean isValidValueForType(
          final String value, final CIMType type) {
    // The check below needs non-null text; a null value stands for a CIM NULL and so counts as
    // valid for every type.
    if (value == null) return true; // null represents a NULL value
    try {
      switch (type.getID()) {
        case CIMType.ID_BOOLEAN:
          return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);

        case CIMType.ID_UINT8:
        case CIMType.ID_UINT16:
        case CIMType.ID_UINT32:
        case CIMType.ID_UINT64:
        case CIMType.ID_SINT8:
        case CIMType.ID_SINT16:
        case CIMType.ID_SINT32:
        case CIMType.ID_SINT64:
          // The integer is parsed with hex support and then checked against the type's bounds. So
          // "0xFF" passes for uint8, while "256" and "-1" fail. A range such as "1..2" fails to
          // parse and gives false through the catch.
          BigInteger bigInt = parseCIMBigInteger(value, null);
          return bigInt.compareTo(getMinValue(type)) >= 0
                  && bigInt.compareTo(getMaxValue(type)) <= 0;

        case CIMType.ID_REAL32:
          // Only the parser's exception matters here; its return value is discarded.
          parseCIMFloat(value, (float) 0.0);
          return true;

        case CIMType.ID_REAL64:
          parseCIMDouble(value, 0.0);
          return true;

        case CIMType.ID_DATETIME:
          return checkDateTime(value); // time intervals also allowed

        case CIMType.ID_CHAR16:
        case CIMType.ID_STRING:
          return true; // anything allowed

        default:
          throw InternalUtil.newUndefinedTypeError(type);
      }
    } catch (CIMIllegalArgumentException e) {
      return false;
    }
  }

  /**
   * Returns the first element that fails isValidValueForType, or null when every element passes or
   * the array is null or empty.
   */
  public static String findInvalidValueForType(
          final CIMValueArray valueArray, final CIMType type) {
    if (valueArray == null || valueArray.size() == 0) return null; // nothing to check
    for (int v = 0; v < valueArray.size(); v++) {
      String value = valueArray.getValue(v);
      if (!isValidValueForType(value, type)) return value;
    }
    return null; // valid as such
  }

  private static boolean checkDateTime(final String value) {
    // Positions 0 to 13 and 15 to 20 must be digits, position 14 a dot, and position 21 '+', '-'
    // or ':'. The loop checks them in that layout.
    if (value.length() != 25) return false;
    char utcSep = ' '; // indicates that it is a date/time
    char ch; // current char
    for (int i = 0; i < 25; i++) {
      switch (i) {
        case 14:
          if (value.charAt(14) != '.') return false;
          break;

        case 21:
          utcSep = value.charAt(21);
          if (!(utcSep == '+' || utcSep == '-' || utcSep == ':')) return false;
          break;

        default:
          ch = value.charAt(i);
          if (!(ch >= '0' && ch <= '9')) return false;
          break;

      }
    }
    // syntax is OK, check hours, minutes and seconds
    int hours = (value.charAt(8) - '0') * 10 + (value.charAt(9) - '0');
    if (hours > 23) return false;
    int minutes = (value.charAt(10) - '0') * 10 + (value.charAt(11) - '0');
    if (minutes > 59) return false;
    int seconds = (value.charAt(12) - '0') * 10 + (value.charAt(13) - '0');
    if (seconds > 59) return false;
    // check rest depending whether we have a date or an interval
    int i;
    if (utcSep == ':') { // interval
      // Each character minus '0' is 0 to 9, so the sum is zero only when all three trailing
      // characters are '0'. An interval must end in ":000".
      i = value.charAt(22) + value.charAt(23) + value.charAt(24) - 3 * '0';
      if (i != 0) return false; // interval syntax
    } else { // datetime
      // Months and days are checked for 1..12 and 1..31 only. There is no per-month day limit, so
      // day 31 is accepted in any month.
      int months = (value.charAt(4) - '0') * 10 + (value.charAt(5) - '0');
      if (months < 1 || months > 12) return false;
      int days = (value.charAt(6) - '0') * 10 + (value.charAt(7) - '0');
      if (days < 1 || days > 31) return false;
    }
    return true;
  }

  public static Date parseCIMDateTime(final String cimDate)
          throws CIMIllegalArgumentException {
    // Null gives null. Intervals are refused because they name a duration, not an instant.
    if (cimDate == null) return null;
    if (cimDate.length() != 25)
      throw new CIMIllegalArgumentException(
              "CIM datetime must have 25 characters: {0}", new Object[] {cimDate});
    if (isTimeInterval(cimDate))
      throw new CIMIllegalArgumentException(
              "Can not convert a CIM datetime interval: {0}", new Object[] {cimDate});
    Date parsedDate;
    try {
      // Only the first 18 characters, up to the milliseconds, are parsed, so the three microsecond
      // digits are dropped. The locale is fixed, but the time zone is the default one.
      parsedDate = new SimpleDateFormat("yyyyMMddHHmmss'.'SSS", Locale.GERMANY)
              .parse(cimDate.substring(0, 18));
    } catch (ParseException ex) {
      throw new CIMIllegalArgumentException(
              "Error parsing CIM datetime: {0}", new Object[] {cimDate}, ex);
    }
    // The three offset digits are minutes, and the sign comes from position 21.
    int utcCorrection = Integer.parseInt(cimDate.substring(22));
    if (cimDate.charAt(21) == '-') utcCorrection = -utcCorrection;
    // The text is read as local wall-clock time, the stated offset is subtracted, and the local
    // offset at the resulting instant is added back. Trace in a UTC+1 zone: "12:00" with "+060"
    // parses as 11:00 UTC; subtracting 60 minutes gives 10:00; adding the local 60 minutes returns
    // 11:00 UTC, which is 12:00 at +060.
    long utcTime = parsedDate.getTime() - 60000 * utcCorrection;
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(new Date(utcTime));
    int localUtcCorrection =
            calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    return new Date(utcTime + localUtcCorrection);
  }

  // ---- comparison ----

  private static boolean isTimeInterval(final String cimDate) {
    // Any 25-character string with ':' at position 21 counts as an interval; the other characters
    // are not checked.
    return cimDate.length() == 25 && cimDate.charAt(21) == ':';
  }

  /**
   * Integer values compare by both range bounds, so "0x10" equals "16", and "7" equals "7..7".
   * Reals compare numerically, so "1.50" equals "15e-1", and unparsable text throws out of this
   * method. Datetimes that are instants compare as moments in time, so the same moment written
   * with different offsets is equal, and the ignored microsecond digits never make two values
   * differ. Types without a case compare as exact strings.
   */
  public static boolean valuesAreEqual(
          final String value1, final String value2, final CIMType type) {
    switch (type.getID()) {
      case CIMType.ID_BOOLEAN:
        return MiscUtil.equalsIgnoreCase(value1, value2);

      case CIMType.ID_UINT8:
      case CIMType.ID_SINT8:
      case CIMType.ID_UINT16:
      case CIMType.ID_SINT16:
      case CIMType.ID_UINT32:
      case CIMType.ID_SINT32:
      case CIMType.ID_UINT64:
      case CIMType.ID_SINT64:
        if (value1 == null) return value2 == null;
        if (value2 == null) return false;
        BigInteger[] range1 = CIM_Util.parseCIMBigIntegerRange(value1);
        BigInteger[] range2 = CIM_Util.parseCIMBigIntegerRange(value2);
        return MiscUtil.equals(range1[0], range2[0])
                && MiscUtil.equals(range1[1], range2[1]);

      case CIMType.ID_REAL32:
        if (value1 == null) return value2 == null;
        if (value2 == null) return false;
        return parseCIMFloat(value1, 0) == parseCIMFloat(value2, 0);

      case CIMType.ID_REAL64:
        if (value1 == null) return value2 == null;
        if (value2 == null) return false;
        // Real values are compared as numbers, so "1.50" and "15e-1" are equal.
        return parseCIMDouble(value1, 0) == parseCIMDouble(value2, 0);

      case CIMType.ID_DATETIME:
        if (value1 == null) return value2 == null;
        if (value2 == null) return false;
        // If either side is an interval, the text is compared as written, since parseCIMDateTime
        // cannot convert intervals.
        if ((isTimeInterval(value1)) || (isTimeInterval(value2))) {
          // be inexact
          return MiscUtil.equals(value1, value2);
        }
        // exact comparisons
        Date date1 = parseCIMDateTime(value1);
        Date date2 = parseCIMDateTime(value2);
        return date1.equals(date2);

      default:
        return MiscUtil.equals(value1, value2);
    }
  }

  public static boolean valuesAreEqual(
          final String value1, final String value2, final CIMKeyType type) {
    // Any key type other than BOOLEAN and NUMERIC is compared as a plain string.
    if (type.equals(CIMKeyType.BOOLEAN)) {
      return valuesAreEqual(value1, value2, CIMType.BOOLEAN);
    } else if (type.equals(CIMKeyType.NUMERIC)) {
      // A numeric key is first compared as real64. If that fails, it is compared as uint64, so
      // hexadecimal forms, which the double comparison does not read, can still match. A parse
      // failure counts as not equal.
      try {
        // For example, "0x10" and "16" fail the double parse, then compare equal as uint64 ranges.
        // "1.5" and "2" parse as doubles and differ; the uint64 attempt then throws on "1.5",
        // giving false.
        boolean equal = valuesAreEqual(value1, value2, CIMType.REAL64);
        if (equal) return true;
      } catch (CIMIllegalArgumentException nfe) {
        // not a real number, such as a hexadecimal form
      }
      try {
        return valuesAreEqual(value1, value2, CIMType.UINT64);
      } catch (CIMIllegalArgumentException nfe) {
        return false;
      }
    } else {
      return valuesAreEqual(value1, value2, CIMType.STRING);
    }
  }

  public static int compare(
          final String value1, final String value2, final CIMType type) {
    // Both values must be non-null; unlike valuesAreEqual, null inputs are refused here.
    if (value1 == null || value2 == null)
      throw new CIMIllegalArgumentException(
              "Illegal null value input for compare", new Object[] {});
    switch (type.getID()) {
      case CIMType.ID_UINT8:
      case CIMType.ID_SINT8:
      case CIMType.ID_UINT16:
      case CIMType.ID_SINT16:
      case CIMType.ID_UINT32:
      case CIMType.ID_SINT32:
      case CIMType.ID_UINT64:
      case CIMType.ID_SINT64:
        // Only the lower bounds are compared, so "1..5" and "1..9" compare as equal (0).
        BigInteger[] range1 = CIM_Util.parseCIMBigIntegerRange(value1);
        BigInteger[] range2 = CIM_Util.parseCIMBigIntegerRange(value2);
        return range1[0].compareTo(range2[0]);

      case CIMType.ID_DATETIME:
        if (isTimeInterval(value1) || isTimeInterval(value2)) {
          // be inexact
          return value1.compareToIgnoreCase(value2);
        }
        // --- exact comparison ---
        Date date1 = parseCIMDateTime(value1);
        Date date2 = parseCIMDateTime(value2);
        return date1.compareTo(date2);

      case CIMType.ID_BOOLEAN:
        // Boolean values order case-insensitively, so "TRUE" and "true" give 0.
        return value1.compareToIgnoreCase(value2);

      default:
        // All remaining types, including REAL32 and REAL64, compare lexically, so "10" sorts
        // before "9".
        return value1.compareTo(value2);
    }
  }

  /**
   * Compares element by element with compare and stops at the first difference. If one array is a
   * prefix of the other, the longer one is greater: [1,2] against [1,2,3] gives -1, and [1,3]
   * against [1,2,3] gives 1 from the second element.
   */
  public static int compare(
          final CIMValueArray array1, final CIMValueArray array2, final CIMType type) {
    if (array1 == null || array2 == null)
      throw new CIMIllegalArgumentException(
              "Illegal null value array input for compare", new Object[] {});
    String value1, value2;
    int result = 0;
    Iterator iter1, iter2;
    iter2 = array2.iterateValues();
    iter1 = array1.iterateValues();
    while (iter1.hasNext()) {
      // The loop breaks on any non-zero result, so result is 0 when this point is reached and
      // array1 being longer yields 1.
      if (!iter2.hasNext()) {
        // array1 is larger
        if (result != 0) continue;
        result = 1;
        break;
      }
      value1 = (String) iter1.next();
      value2 = (String) iter2.next();
      result = compare(value1, value2, type);
      if (result != 0) break;
    }
    // array1 is at an end
    if (iter2.hasNext()) {
      if (result == 0) result = -1; // array 1 smaller
    }
    return result;
  }

  /**
   * Wraps value in double quotes and puts a backslash before each double quote and backslash, so
   * a"b becomes "a\"b". Other characters, including line breaks, are copied unchanged. Runs of
   * plain characters are appended in bulk rather than one at a time.
   */
  public static void appendMaskedValue(
          final StringBuffer buf, final String value) {
    final int len = value.length();
    final char[] valueChars = value.toCharArray();
    char ch;
    int wlen; // how many chars to write from these at valueChars
    String escape; // escape sequence to write for special character
    int start = 0; // start of text to write
    buf.append('"');
    for (int i = 0; i < len; i++) {
      ch = valueChars[i];
      switch (ch) {
        case CHAR_DOUBLEQUOTE:
          escape = ESCAPED_DOUBLEQUOTE;
          break;

        case CHAR_BACKSLASH:
          escape = ESCAPED_BACKSLASH;
          break;

        default:
          escape = null;
          break;
      }
      // if we have a special character
      if (escape != null) {
        // write text before it, if any
        wlen = i - start;
        if (wlen > 0) buf.append(valueChars, start, wlen);
        // write the escape sequence instead
        start = i + 1;
        buf.append(escape);
      }
    }
    // write remaining characters
    if (start == 0) {
      buf.append(value);
    } else {
      wlen = len - start;
      if (wlen > 0) buf.append(valueChars, start, wlen);
    }
    buf.append('"');
  }

  /**
   * Strips one leading and one trailing quote, each only if present. It then turns \\ and \" into
   * the single character and keeps any other backslash pair as two characters, so \n stays as
   * written. Applied to the output of appendMaskedValue, it gives back the original string.
   */
  public static String getUnmaskedValue(final String value) {
    int start = value.startsWith("\"") ? 1 : 0;
    int end = value.endsWith("\"") ? value.length() - 1 : value.length();
    char[] chars = value.toCharArray();
    char ch, nc;
    int last, i;
    StringBuffer buf = new StringBuffer(value.length());
    last = start;
    for (i = start; i < end; i++) {
      ch = chars[i];
      if (ch == '\\') {
        // Pre-incrementing i consumes the escaped character, so in \\\\ the second backslash is
        // not taken as the start of another escape.
        nc = value.charAt(++i);
        if ((nc == '\\') || (nc == '"')) {
          // escape character for one of the special characters
          // write text till now, leaving out the escape character
          buf.append(chars, last, i - last - 1);
          // write the escaped character
          buf.append(nc);
          // new last character after escape seq.
          last = i + 1;
        }
      }
    }
    if (last < end) {
      buf.append(chars, last, end - last);
    }
    return buf.toString();
  }

  /**
   * Overwrites the instance's key properties with the keys of newReference. The reference must
   * name an instance of the same class. Singletons return with nothing changed. Keys are set one
   * at a time, so if a later key throws, the keys already set stay changed on the instance.
   */
  public static void adaptInstanceToNewReference(
          final CIMInstance instance, final CIMReference newReference)
          throws CIMException {
    if (!newReference.isInstance()) {
      throw new CIMException(
              "Not an instance name: {0}", new Object[] {newReference});
    }
    if (!instance.getElementName().equals(newReference.getClassName())) {
      throw new CIMException(
              "Can not adapt instance of class {0} to a new instance name of class {1}",
              new Object[] {instance.getElementName(), newReference.getClassName()});
    }
    // singleton instances have no keys to adapt
    if (newReference.isSingletonInstance())
      return;
    // store the keys values
    Iterator keyIter = newReference.iterateKeys();
    while (keyIter.hasNext()) {
      CIMReference.CIMKey key = (CIMReference.CIMKey) keyIter.next();
      ElementName keyName = key.getElementName();
      if (keyName.toString().length() == 0)
        throw new CIMException(
                "New instance name contains an unnamed key element: {0}",
                new Object[] {newReference});
      String value = key.getValue();
      CIMReference reference = key.getReference();
      CIMBaseProperty prop = instance.getBaseProperty(keyName);
      // A value key needs a CIMProperty and a reference key needs a CIMPropertyReference. A
      // missing property or a kind mismatch throws.
      if (prop == null || (value != null && !(prop instanceof CIMProperty))
              || (reference != null && !(prop instanceof CIMPropertyReference))) {
        throw new CIMException(
                "Missing key {0} {1}. Instance can not be adapted to this new name: {2}",
                new Object[] {value == null ? "property reference" : "property",
                        keyName, newReference});
      }
      if (value != null) {
        CIMProperty property = (CIMProperty) prop;
        property.setValue(value);
      } else {
        CIMPropertyReference propRef = (CIMPropertyReference) prop;
        // Stores a clone of the key's reference rather than the key's own object.
        propRef.setReference((CIMReference) reference.clone());
      }
    }
  }

  public static CIMReference buildAssociationReference(
          final ElementName assocClassName, final ElementName role1,
          final CIMReference reference1, final ElementName role2,
          final CIMReference reference2) {
    // create instance name
    CIMReference result = new CIMReference(null, null, assocClassName);
    result.setKey(new CIMReference.CIMKey(role1, reference1));
    result.setKey(new CIMReference.CIMKey(role2, reference2));
    return result;
  }

  public static CIMInstance buildAssociationInstance(
          final ElementName assocClassName, final ElementName role1,
          final CIMReference reference1, final ElementName role2,
          final CIMReference reference2) {
    // create instance
    CIMInstance result = new CIMInstance(assocClassName);
    result.setBaseProperty(new CIMPropertyReference(role1, reference1));
    result.setBaseProperty(new CIMPropertyReference(role2, reference2));
    return result;
  }

  public static CIMInstance buildInstanceFromReference(
          final CIMReference reference, final CIMClass cls)
          throws CIMException {
    // do some checks: class must match
    if (!reference.getClassName().equals(cls.getElementName()))
      throw new CIMException(
              "Wrong class definition (class: {0}, class of instance: {1})",
              new Object[] {cls.getElementName(), reference.getClassName()});
    // create an instance with initialized default properties
    CIMInstance newInstance = cls.createInstanceTemplateComplete();
    Iterator iter = reference.iterateKeys();
    while (iter.hasNext()) {
      CIMReference.CIMKey key = (CIMReference.CIMKey) iter.next();
      ElementName keyName = key.getElementName();
      // check whether key is unnamed
      CIMReference ref;
      // An unnamed key is accepted only when the class has exactly one key property, and that
      // property must be a value property on the instance.
      if (keyName.toString().length() == 0) {
        List clsKeyProps = cls.getKeyProperties();
        if (clsKeyProps.size() != 1)
          throw new CIMException(
                  "Unable to resolve unknown key property name for class {0}",
                  new Object[] {cls.getElementName()});
        CIMBaseProperty singleClsKeyProp = (CIMBaseProperty) clsKeyProps.get(
                0);
        keyName = singleClsKeyProp.getElementName();
        CIMBaseProperty instBaseProp = newInstance.getBaseProperty(keyName);
        if (!(instBaseProp instanceof CIMProperty)) {
          // always a value key
          throw new CIMException("Invalid unnamed key property ({0} {1}) in {2}",
                  new Object[] {instBaseProp.getKind(),
                          keyName, reference});
        }
        CIMProperty instProp = (CIMProperty) instBaseProp;
        instProp.setValue(key.getValue());
        continue;
      }
      // named key
      if ((ref = key.getReference()) != null) {
        // reference key
        CIMPropertyReference instPropRef =
                newInstance.getPropertyReference(keyName);
        if (instPropRef == null) {
          throw new CIMException("Unknown property reference {0} defined in {1}",
                  new Object[] {keyName, reference});
        }
        instPropRef.setReference((CIMReference) ref.clone());
      } else {
        // value key
        CIMProperty instProp = newInstance.getProperty(keyName);
        if (instProp == null) {
          throw new CIMException("Unknown property {0} defined in {1}",
                  new Object[] {keyName, reference});
        }
        instProp.setValue(key.getValue());
      }
    }
    return newInstance;
  }

  public static String getDisplayName(final CIMObject object) {
    // For classes, a non-empty DisplayName qualifier wins; otherwise the class name is used.
    if (object instanceof CIMClass) {
      CIMQualifier qualifier = object.getQualifier(SLDElementNames.Q_DisplayName);
      if (qualifier != null) {
        String value = qualifier.getValue();
        if (value != null && value.length() != 0) return value;
      }
      // if not set by qualifier, then the display name is the elementName
      return object.getElementName().toString();
    }
    // For other objects, a non-empty Caption value is used first. Associations without one fall
    // back to their class name, and everything else gets the fixed placeholder.
    final String caption = object.getValue(SLDElementNames.P_Caption);
    if ((caption != null) && (caption.length() != 0)) return caption;
    if (object.isAssociation())
      return "Instance of " + object.getElementName().toString();
    return "(caption not set)";
  }

}
