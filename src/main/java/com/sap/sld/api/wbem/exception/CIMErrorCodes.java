/*
 * Defines the integer CIM status codes 1 through 17 and turns any int into a printable name:
 * mapErrorCode clamps a code to an index into the name table, and getErrorName reads that index,
 * so both rely on each constant's value matching its name's position in the table.
 */
package com.sap.sld.api.wbem.exception;

public final class CIMErrorCodes {

    /**
     * Private constructor prevents instantiation.
     */
    private CIMErrorCodes() {
    }

    /**
     * Each value equals the index of its own name in CIM_STATUS_NAMES, so a new code must be added
     * here and appended at the end of that array with the next number.
     */
    public static final int CIM_ERR_FAILED                        = 1;
    public static final int CIM_ERR_ACCESS_DENIED                 = 2;
    public static final int CIM_ERR_INVALID_NAMESPACE             = 3;
    public static final int CIM_ERR_INVALID_PARAMETER             = 4;
    public static final int CIM_ERR_INVALID_CLASS                 = 5;
    public static final int CIM_ERR_NOT_FOUND                     = 6;
    public static final int CIM_ERR_NOT_SUPPORTED                 = 7;
    public static final int CIM_ERR_CLASS_HAS_CHILDREN            = 8;
    public static final int CIM_ERR_CLASS_HAS_INSTANCES           = 9;
    public static final int CIM_ERR_INVALID_SUPERCLASS            = 10;
    public static final int CIM_ERR_ALREADY_EXISTS                = 11;
    public static final int CIM_ERR_NO_SUCH_PROPERTY              = 12;
    public static final int CIM_ERR_TYPE_MISMATCH                 = 13;
    public static final int CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED  = 14;
    public static final int CIM_ERR_INVALID_QUERY                 = 15;
    public static final int CIM_ERR_METHOD_NOT_AVAILABLE          = 16;
    public static final int CIM_ERR_METHOD_NOT_FOUND              = 17;

    /**
     * Slot 0 is the fallback for unrecognised codes, which is why no constant uses 0; the array
     * length of 18 sets the upper bound checked in mapErrorCode.
     */
    private static final String[] CIM_STATUS_NAMES = {
        "UNKNOWN_CIM_STATUS", // used for unknown codes
        "CIM_ERR_FAILED",
        "CIM_ERR_ACCESS_DENIED",
        "CIM_ERR_INVALID_NAMESPACE",
        "CIM_ERR_INVALID_PARAMETER",
        "CIM_ERR_INVALID_CLASS",
        "CIM_ERR_NOT_FOUND",
        "CIM_ERR_NOT_SUPPORTED",
        "CIM_ERR_CLASS_HAS_CHILDREN",
        "CIM_ERR_CLASS_HAS_INSTANCES",
        "CIM_ERR_INVALID_SUPERCLASS",
        "CIM_ERR_ALREADY_EXISTS",
        "CIM_ERR_NO_SUCH_PROPERTY",
        "CIM_ERR_TYPE_MISMATCH",
        "CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED",
        "CIM_ERR_INVALID_QUERY",
        "CIM_ERR_METHOD_NOT_AVAILABLE",
        "CIM_ERR_METHOD_NOT_FOUND"
    };


    /**
     * Returns name for error code.
     */
    public static String getErrorName(final int statusCode) {
        // Does not throw for any int, because mapErrorCode keeps the index inside the array: 6
        // gives CIM_ERR_NOT_FOUND, while 42 or -1 gives UNKNOWN_CIM_STATUS.
        final int index = mapErrorCode(statusCode);
        return CIM_STATUS_NAMES[index];
    }

    /**
     * Returns internal error code for given error code.
     */
    public static int mapErrorCode(final int errorCode) {
        // Codes 0 to length-1 map to themselves, so 17 stays 17 and 18 becomes 0; code 0 also
        // yields 0 and cannot be told apart from an unknown code.
        int index = 0; // unknown status
        if (errorCode < CIM_STATUS_NAMES.length && errorCode >= 0)
            index = errorCode;

        return index;
    }
}
