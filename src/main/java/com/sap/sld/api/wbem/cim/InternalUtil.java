package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.exception.CIMMissingAttributeException;

/**
 * Internal utility.
 *
 */
final class InternalUtil
{
    /** Parameter name {@code "Name"}, commonly passed into {@link #checkNonNull}. */
    static final String ParamName = "Name";

    /** Parameter name {@code "Namespace"}, commonly passed into {@link #checkNonNull}. */
    static final String ParamNamespace = "Namespace";

    /** Parameter name {@code "Object"}, commonly passed into {@link #checkNonNull}. */
    static final String ParamObject = "Object";

    /** Parameter name {@code "Reference"}, commonly passed into {@link #checkNonNull}. */
    static final String ParamReference = "Reference";

    /** Parameter name {@code "Type"}, commonly passed into {@link #checkNonNull}. */
    static final String ParamType = "Type";

    /** Parameter name {@code "Value"}, commonly passed into {@link #checkNonNull}. */
    static final String ParamValue = "Value";


    /** Creation not allowed. */
    private InternalUtil()
    {
    }


    /**
     * Checks whether an input parameter value is non-null and throws exception if it is.
     * 
     * @param param parameter to be checked
     * @param paramName name of the parameter, to be put into the message
     * @param srcObj source object, to be put into the message
     * @exception CIMMissingAttributeException if the value is null
     */
    static void checkNonNull(Object param, String paramName, Object srcObj)
        throws CIMMissingAttributeException
    {
        // Only null is rejected; empty strings and other values pass.
        if (param == null)
        {
            // The message placeholders are filled from the array, the parameter name for {0} and
            // the class name of the source object for {1}.
            throw new CIMMissingAttributeException("{0} must not be null for {1}",
                new Object[]{paramName, MiscUtil.getClassName(srcObj)});
        }
    }

    /**
     * Checks whether an input parameter is not a namespace.
     * 
     * @param reference parameter to be checked
     * @param paramName name of the parameter, to be put into the message
     * @param srcObj source object, to be put into the message
     * @exception CIMIllegalArgumentException in case of a namespace reference
     */
    static void checkNonNamespace(CIMReference reference, String paramName, Object srcObj)
        throws CIMIllegalArgumentException
    {
        // The reference must not be null; this method does no null check of its own.
        if (reference.isNamespace())
        {
            throw new CIMIllegalArgumentException("{0} must not refer to a namespace for {1}: {2}",
                new Object[]{paramName, MiscUtil.getClassName(srcObj), reference});
        }
    }

    /**
     * Creates an internal error for an undefined key type.
     * 
     * @param keyType CIM key type
     * @return the error object, which is not thrown here. The calling code may do so.
     */
    static InternalError newUndefinedKeyTypeError(CIMKeyType keyType)
    {
        // The error is only returned, so the caller decides whether to throw it, usually in a
        // default branch of a switch.
        return new InternalError("Undefined CIM key type: " + keyType);
    }

    /**
     * Creates an internal error for an undefined type.
     * 
     * @param type CIM type
     * @return the error object, which is not thrown here. The calling code may do so.
     */
    static InternalError newUndefinedTypeError(CIMType type)
    {
    	return new InternalError("Undefined CIM type: " + type);
    }

    /**
     * Returns a writable version of an element.
     * 
     * @param element CIM element, may be null
     * @return writable element, or null for a null element
     */
    static CIMElement getWritable(CIMElement element)
    {
        // Null passes through unchanged so callers can hand over optional elements without
        // checking them first.
        return element == null ? null : element.getWritable();
    }
}
