/*
 * Maps the DTD names of CIM data types to fourteen shared instances and back, and sorts those
 * types into groups. parseType turns a name into one of the cached constants, and toString gives
 * the same name back. The constructor is private, so these constants are the only instances, and
 * equality can be checked by identity. isInteger and toKeyType classify a type by switching on its
 * ID.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.exception.CIMIllegalStateException;

/**
 * Represents the CIM type of a qualifier, property, method parameter, etc.
 */
public final class CIMType
{
  /**
   * Every ID must be distinct and non-zero: the switches below reject duplicate case labels at
   * compile time, and getID promises a non-zero value.
   */
  public static final int ID_BOOLEAN = 1;
  public static final int ID_STRING = 12345678;
  public static final int ID_CHAR16 = 1234;
  public static final int ID_UINT8 = 8;
  public static final int ID_SINT8 = -8;
  public static final int ID_UINT16 = 16;
  public static final int ID_SINT16 = -16;
  public static final int ID_UINT32 = 32;
  public static final int ID_SINT32 = -32;
  public static final int ID_UINT64 = 64;
  public static final int ID_SINT64 = -64;
  public static final int ID_DATETIME = 1974;
  public static final int ID_REAL32 = 32000;
  public static final int ID_REAL64 = 64000;

  // cached instances
  public static final CIMType BOOLEAN = new CIMType(ID_BOOLEAN);
  /**
   * Only these constants are ever constructed, which is what lets equals compare references.
   */
  public static final CIMType STRING = new CIMType(ID_STRING);
  public static final CIMType CHAR16 = new CIMType(ID_CHAR16);
  public static final CIMType UINT8 = new CIMType(ID_UINT8);
  public static final CIMType SINT8 = new CIMType(ID_SINT8);
  public static final CIMType UINT16 = new CIMType(ID_UINT16);
  public static final CIMType SINT16 = new CIMType(ID_SINT16);
  public static final CIMType UINT32 = new CIMType(ID_UINT32);
  public static final CIMType SINT32 = new CIMType(ID_SINT32);
  public static final CIMType UINT64 = new CIMType(ID_UINT64);
  public static final CIMType SINT64 = new CIMType(ID_SINT64);
  public static final CIMType DATETIME = new CIMType(ID_DATETIME);
  public static final CIMType REAL32 = new CIMType(ID_REAL32);
  public static final CIMType REAL64 = new CIMType(ID_REAL64);

  // names in DTD for CIM data types
  public static final String NAME_BOOLEAN = "boolean";
  public static final String NAME_STRING = "string";
  public static final String NAME_CHAR16 = "char16";
  public static final String NAME_UINT8 = "uint8";
  public static final String NAME_SINT8 = "sint8";
  public static final String NAME_UINT16 = "uint16";
  public static final String NAME_SINT16 = "sint16";
  public static final String NAME_UINT32 = "uint32";
  public static final String NAME_SINT32 = "sint32";
  public static final String NAME_UINT64 = "uint64";
  public static final String NAME_SINT64 = "sint64";
  public static final String NAME_DATETIME = "datetime";
  public static final String NAME_REAL32 = "real32";
  public static final String NAME_REAL64 = "real64";

  /**
   * Parses the specified string and returns the CIMType.
   */
  public static CIMType parseType(String s)
    throws CIMIllegalArgumentException
  {
    // The match is exact and case-sensitive, so "String" or " uint8" throw
    // CIMIllegalArgumentException, and a null argument fails on this call. For example, "uint16"
    // yields UINT16, whose toString returns "uint16" again.
    if (s.equals(NAME_STRING))
      return STRING;
    else if (s.equals(NAME_BOOLEAN))
      return BOOLEAN;
    else if (s.equals(NAME_CHAR16))
      return CHAR16;
    else if (s.equals(NAME_UINT8))
      return UINT8;
    else if (s.equals(NAME_SINT8))
      return SINT8;
    else if (s.equals(NAME_UINT16))
      return UINT16;
    else if (s.equals(NAME_SINT16))
      return SINT16;
    else if (s.equals(NAME_UINT32))
      return UINT32;
    else if (s.equals(NAME_SINT32))
      return SINT32;
    else if (s.equals(NAME_UINT64))
      return UINT64;
    else if (s.equals(NAME_SINT64))
      return SINT64;
    else if (s.equals(NAME_DATETIME))
      return DATETIME;
    else if (s.equals(NAME_REAL32))
      return REAL32;
    else if (s.equals(NAME_REAL64))
      return REAL64;
    else
      throw new CIMIllegalArgumentException("Invalid CIM type: {0}", new Object[] { s });
  }

  private final int typeID;

  /**
   * Being private, the constructor is reached only from the static fields above, so no typeID
   * outside the listed IDs can occur.
   */
  private CIMType(int typeID)
  {
    this.typeID = typeID;
  }

  /**
   * Returns true iff {@code this==obj}.
   */
  public boolean equals(Object obj)
  {
    // Identity comparison is correct because each type exists as exactly one instance.
    return this==obj;
  }

  /**
   * Returns the internal type ID.
   * The value is guaranteed to be non-zero.
   */
  public int hashCode()
  {
    // Distinct instances carry distinct IDs, so this hash agrees with the identity-based equals.
    return typeID;
  }

  /**
   * Returns the internal type ID.
   * The value is guaranteed to be non-zero.
   * For the integer types, the absolute value of the type ID is equal to
   * the number of bits; signed types have negative IDs.
   */
  public int getID()
  {
    return typeID;
  }

  /**
   * Returns true if this is one of the integer types UINT8 to SINT64.
   */
  public boolean isInteger()
  {
    // Only the eight sized integer types match; REAL32, REAL64, CHAR16 and the other types return
    // false.
    switch (typeID)
    {
      case ID_SINT8:
      case ID_SINT16:
      case ID_SINT32:
      case ID_SINT64:
      case ID_UINT8:
      case ID_UINT16:
      case ID_UINT32:
      case ID_UINT64:
        return true;

      default:
        return false;
    }
  }

  /**
   * Returns the {@link CIMKeyType} for this CIMType.
   */
  public CIMKeyType toKeyType()
  {
    // Both real types count as NUMERIC with the integers. CHAR16 and DATETIME are grouped with
    // STRING, so all three compare as strings when used as keys.
    switch (typeID)
    {
      case ID_SINT8:
      case ID_SINT16:
      case ID_SINT32:
      case ID_SINT64:
      case ID_UINT8:
      case ID_UINT16:
      case ID_UINT32:
      case ID_UINT64:
      case ID_REAL32:
      case ID_REAL64:
        return CIMKeyType.NUMERIC;

      case ID_BOOLEAN:
        return CIMKeyType.BOOLEAN;

      case ID_CHAR16:
      case ID_STRING:
      case ID_DATETIME:
        return CIMKeyType.STRING;
    }

    // An ID that matches no case falls out of the switch to this throw, since the switch has no
    // default.
    throw new CIMIllegalStateException("Undefined CIM type ID: {0}", new Object[] { new Integer(typeID) });
  }

  /**
   * Returns the DTD name for this type.
   */
  public String toString()
  {
    // The result is the same DTD name that parseType accepts, so the two methods round-trip for
    // every constant.
    switch (typeID)
    {
      case ID_STRING:
        return NAME_STRING;

      case ID_BOOLEAN:
        return NAME_BOOLEAN;

      case ID_CHAR16:
        return NAME_CHAR16;

      case ID_UINT8:
        return NAME_UINT8;

      case ID_SINT8:
        return NAME_SINT8;

      case ID_UINT16:
        return NAME_UINT16;

      case ID_SINT16:
        return NAME_SINT16;

      case ID_UINT32:
        return NAME_UINT32;

      case ID_SINT32:
        return NAME_SINT32;

      case ID_UINT64:
        return NAME_UINT64;

      case ID_SINT64:
        return NAME_SINT64;

      case ID_DATETIME:
        return NAME_DATETIME;

      case ID_REAL32:
        return NAME_REAL32;

      case ID_REAL64:
        return NAME_REAL64;

      default:
        throw new CIMIllegalStateException("Undefined CIM type ID: {0}", new Object[] { new Integer(typeID) });
    }
  }
}
