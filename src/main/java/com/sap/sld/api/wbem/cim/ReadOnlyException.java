package com.sap.sld.api.wbem.cim;

/**
 * Read-only exception. Exception of this type is thrown for an attempt to invoke an operation of {@code CIMElement} which
 * would require changing its properties.
 * 
 */
public final class ReadOnlyException extends RuntimeException
{
    /**
     * Creates an exception referring to a CIM elements which is read-only.
     * 
     * @param element CIM element that can not be changed
     */
    ReadOnlyException(CIMElement element)
    {
        // Only the class name of the element goes into the message, not its contents.
        super("Read-only element can not be changed: " + element.getClass().getName());
    }
}
