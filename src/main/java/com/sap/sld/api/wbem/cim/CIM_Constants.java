package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;

import java.math.BigInteger;

/**
 * Defines a few constants needed with CIM objects
 */
public final class CIM_Constants
{
  /**
   * Default namespace "sld/active".
   */
  public static final CIMNamespace DEFAULT_NAMESPACE;

  /**
   * Current version of the CIM standard in the scope of this source code.
   */
  public static final String CURRENT_CIM_VERSION = "2.0";

  /**
   * Current version of the XML DTD standard in the scope of this source code.
   */
  public static final String CURRENT_DTD_VERSION = "2.0";

  public static final String TRUE = "true";
  public static final String FALSE = "false";

  public static final String ASC = "ASC";
  public static final String DESC = "DESC";

  public static final String SCHEMA_SUBSET_CR = "CR";
  public static final String SCHEMA_SUBSET_LD = "LD";
  public static final String SCHEMA_SUBSET_NR = "NR";
  public static final String SCHEMA_SUBSET_ALL = "ALL";

  public static final String DEFAULT_INSTANCE_DISPLAY_NAME = "(caption not set)";

  /**
   * Prefix of objects encoded as INSTANCENAME or VALUE.REFERENCE.
   */
  public static final String REF_PREFIX = "ref";

  /**
   * Prefix identifying the beginning of a host in a namespace path.
   */
  public static final String HOST_PREFIX = "//";

  /**
   * Separators between namespace parts.
   */
  public static final char NAMESPACE_SEPARATOR_CHAR = '/';
  public static final String NAMESPACE_SEPARATOR_STRING = "/";

  /**
   * Maximum value for UINT8 as a {@link BigInteger}.
   * In hexadecimal form, this is "FF".
   */
  public static final BigInteger MAXUINT8;

  /**
   * Maximum value for UINT16 as a {@link BigInteger}.
   * In hexadecimal form, this is "FFFF".
   */
  public static final BigInteger MAXUINT16;

  /**
   * Maximum value for UINT32 as a {@link BigInteger}.
   * In hexadecimal form, this is "FFFFFFFF".
   */
  public static final BigInteger MAXUINT32;

  /**
   * Maximum value for UINT64 as a {@link BigInteger}.
   * In hexadecimal form, this is "FFFFFFFFFFFFFFFF".
   */
  public static final BigInteger MAXUINT64;

  /**
   * Maximum value for SINT8 as a {@link BigInteger}.
   */
  public static final BigInteger MAXSINT8;

  /**
   * Maximum value for SINT16 as a {@link BigInteger}.
   */
  public static final BigInteger MAXSINT16;

  /**
   * Maximum value for SINT32 as a {@link BigInteger}.
   */
  public static final BigInteger MAXSINT32;

  /**
   * Maximum value for SINT64 as a {@link BigInteger}.
   */
  public static final BigInteger MAXSINT64;

  /**
   * Minimum value for SINT8 as a {@link BigInteger}.
   */
  public static final BigInteger MINSINT8;

  /**
   * Minimum value for SINT16 as a {@link BigInteger}.
   */
  public static final BigInteger MINSINT16;

  /**
   * Minimum value for SINT32 as a {@link BigInteger}.
   */
  public static final BigInteger MINSINT32;

  /**
   * Minimum value for SINT64 as a {@link BigInteger}.
   */
  public static final BigInteger MINSINT64;

  /** Special value meaning that no array size is set. */
  public static final int ARRAYSIZE_NOT_SET = -1;

  /**
   * Each blank final must be assigned exactly once here before the class can be used.
   */
  static
  {
    try
    {
      // The constructor declares the checked CIMException. It is rethrown unchecked, so a failure
      // here makes class initialization fail.
      DEFAULT_NAMESPACE = new CIMNamespace("sld/active");
    }
    catch (CIMException ex)
    {
      throw MiscUtil.newRuntimeException(ex);
    }
    // Unsigned maxima come from hex because MAXUINT64 (2^64-1 = 18446744073709551615) exceeds
    // Long.MAX_VALUE. Hex digits are case-insensitive, so "FFff" is 65535.
    MAXUINT8  = new BigInteger("FF",                16);
    MAXUINT16 = new BigInteger("FFff",              16);
    MAXUINT32 = new BigInteger("FFffFFff",          16);
    MAXUINT64 = new BigInteger("FFffFFffFFffFFff",  16);

    // Signed limits follow the Java primitives, e.g. SINT8 covers -128 to 127.
    MAXSINT8  = BigInteger.valueOf(Byte.MAX_VALUE);
    MAXSINT16 = BigInteger.valueOf(Short.MAX_VALUE);
    MAXSINT32 = BigInteger.valueOf(Integer.MAX_VALUE);
    MAXSINT64 = BigInteger.valueOf(Long.MAX_VALUE);

    MINSINT8  = BigInteger.valueOf(Byte.MIN_VALUE);
    MINSINT16 = BigInteger.valueOf(Short.MIN_VALUE);
    MINSINT32 = BigInteger.valueOf(Integer.MIN_VALUE);
    MINSINT64 = BigInteger.valueOf(Long.MIN_VALUE);
  }

  private CIM_Constants()
  {
  }
}
