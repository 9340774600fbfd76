package com.sap.sld.api.wbem.exception;

/**
 * Thrown when management data in use aren't valid anymore to produce results.
 *
 */
public class CIMIllegalStateException extends CIMRuntimeException {
    /**
     * Formats the pattern with MessageFormat. The cause stays unset until initCause is called.
     */
    public CIMIllegalStateException(final String pattern, final Object[] arguments) {
        super(pattern, arguments);
    }
    /**
     * Creates a new instance of CIMIllegalStateException with a formatted detail message and a cause.
     */
    public CIMIllegalStateException(final String pattern, final Object[] arguments, final Throwable cause) {
        super(pattern, arguments, cause);
    }
}
