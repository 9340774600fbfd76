package com.sap.sld.api.wbem.exception;

/**
 * Thrown when an external library-call got wrong or contradicting arguments.
 *
 */
public class CIMIllegalArgumentException extends CIMRuntimeException {
    /**
     * Creates a new instance of CIMIllegalArgumentException with a formatted detail message.
     */
    public CIMIllegalArgumentException(final String pattern, final Object[] arguments) {
        // The message is only formatted with MessageFormat; no status name is prefixed, unlike
        // CIMException.
        super(pattern, arguments);
    }
    /**
     * Creates a new instance of CIMIllegalArgumentException with a formatted detail message and a cause.
     */
    public CIMIllegalArgumentException(final String pattern, final Object[] arguments, final Throwable cause) {
        // The cause is stored at construction, so a later initCause throws IllegalStateException.
        super(pattern, arguments, cause);
    }
}
