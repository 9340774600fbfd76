package com.sap.sld.api.wbem.exception;

/**
 * Thrown when a needed Attribute is not given for an operation.
 *
 */
public class CIMMissingAttributeException extends CIMRuntimeException {
    /**
     * Creates a new instance of CIMMissingAttributeException with a formatted detail message.
     */
    public CIMMissingAttributeException(final String pattern, final Object[] arguments) {
        // No status name is prefixed; the message is just the formatted pattern.
        super(pattern, arguments);
    }
    /**
     * Creates a new instance of CIMMissingAttributeException with a formatted detail message and a cause.
     */
    public CIMMissingAttributeException(final String pattern, final Object[] arguments, final Throwable cause) {
        // Passing a cause here, even null, stops any later initCause call.
        super(pattern, arguments, cause);
    }
}
