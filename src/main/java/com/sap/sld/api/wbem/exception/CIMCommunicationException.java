package com.sap.sld.api.wbem.exception;

/**
 * Thrown when the communication with the CIM object manager fails: the server is not reached,
 * refuses the request or sends no CIM response. Carries the HTTP status of the response, 0 when no
 * HTTP response came.
 */
public class CIMCommunicationException extends CIMException {

    /**
     * Stays 0 until setHttpStatusCode is called; the constructors never set it.
     */
    private int httpStatusCode;

    public CIMCommunicationException(final String pattern, final Object[] arguments) {
        super(pattern, arguments);
    }

    public CIMCommunicationException(final String pattern, final Object[] arguments,
                                     final Throwable cause) {
        super(pattern, arguments, cause);
    }

    /**
     * Returns the HTTP status code of the response, or 0 if no HTTP response was received.
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * The value is stored as given, without a range check.
     */
    public void setHttpStatusCode(final int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }
}
