package com.sap.sld.api.wbem.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * Checked exception whose message starts with the status name. It keeps its own cause field, where
 * the value this means no cause has been set yet.
 */
public class CIMException extends Exception {

    /**
     * Prepares error message.
     */
    private static String createMessage(final int statusCode, final String pattern,
                                        final Object[] arguments) {
        // With null arguments the pattern is used as is, so braces and quotes in it are not
        // interpreted.
        String msg = (arguments == null
                      ? pattern
                      : MessageFormat.format(pattern, arguments));
        // Produces e.g. "CIM_ERR_NOT_FOUND: text". getMessageWithoutErrorCode depends on this
        // exact ": " separator.
        return MessageFormat.format("{0}: {1}",
                                    new Object[] {
                                        CIMErrorCodes.getErrorName(statusCode),
                                        msg
                                    });
    }

    private int errorCode;
    private Throwable causingThrowable;

    /**
     * Constructor.
     *
     * @param statusCode CIM status code
     * @param pattern error message pattern
     * @param arguments error message arguments
     */
    public CIMException(final int statusCode, final String pattern,
                        final Object[] arguments) {
        super(createMessage(statusCode, pattern, arguments));
        // The sentinel this marks the cause as unset, so initCause may still be called once.
        causingThrowable = this;
        // The stored code is the mapped one, so an out-of-range code is kept as 0, not as passed.
        errorCode = CIMErrorCodes.mapErrorCode(statusCode);
    }

    /**
     * Constructor.
     *
     * @param statusCode CIM status code
     * @param pattern error message pattern
     * @param arguments error message arguments
     * @param cause causing throwable
     */
    public CIMException(final int statusCode, final String pattern, final Object[] arguments,
                        final Throwable cause) {
        this(statusCode, pattern, arguments);
        // Assigning the field directly, even with null, means a later initCause throws
        // IllegalStateException.
        causingThrowable = cause;
    }

    /**
     * Constructor.
     *
     * @param pattern error message pattern
     * @param arguments error message arguments
     */
    public CIMException(final String pattern, final Object[] arguments) {
        this(CIMErrorCodes.CIM_ERR_FAILED, pattern, arguments);
    }

    /**
     * Constructor.
     *
     * @param pattern error message pattern
     * @param arguments error message arguments
     * @param cause causing throwable
     */
    public CIMException(final String pattern, final Object[] arguments, final Throwable cause) {
        this(CIMErrorCodes.CIM_ERR_FAILED, pattern, arguments, cause);
    }

    /**
     * Constructor.
     *
     * @param cause causing exception
     */
    public CIMException(final Throwable cause) {
        // The cause's message becomes a literal pattern because arguments is null. A null cause
        // throws NullPointerException, and a null message yields "null" after the prefix.
        this(cause.getMessage(), null, cause);
    }


    /**
     * Returns CIM status code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns name for CIM status.
     */
    public String getErrorName() {
        return CIMErrorCodes.getErrorName(errorCode);
    }

    /**
     * Returns causing throwable or null.
     */
    public synchronized Throwable getCause() {
        // The self-reference sentinel is reported as no cause.
        return (causingThrowable == this ? null : causingThrowable);
    }

    /**
     * Sets causing throwable. If causing Throwable already exists, IllegalStateException
     * is thrown. If cause is this CIMException, IllegalArgumentException is thrown.
     */
    public synchronized Throwable initCause(final Throwable cause) {
        // The cause can be set only once, and never after a constructor has taken one.
        if (causingThrowable != this)
            throw new IllegalStateException("Can't overwrite cause");

        if (cause == this)
            throw new IllegalArgumentException("Self-causation not permitted");

        this.causingThrowable = cause;
        return this;
    }


    private static final String CAUSED_BY = "caused by:";

    /**
     * Prints stack trace of this exception and its causing throwable.
     */
    public void printStackTrace(final PrintStream s) {
        // Locking the stream keeps this trace and the cause's trace together when other threads
        // print to it.
        synchronized(s) {
            super.printStackTrace(s);
            final Throwable c = getCause();
            if (c != null) {
                s.println(CAUSED_BY);
                c.printStackTrace(s);
            }
        }
    }

    /**
     * Prints stack trace of this exception and its causing throwable.
     */
    public void printStackTrace(final PrintWriter s) {
        // Same locking as the PrintStream variant.
        synchronized(s) {
            super.printStackTrace(s);
            final Throwable c = getCause();
            if (c != null) {
                s.println(CAUSED_BY);
                c.printStackTrace(s);
            }
        }
    }

    /**
     * Returns the exception message without the infix error code.
     *
     * The error code is infixed at the beginning of the exception message.
     * With this method you get the pure exception message, that was set when instantiating the CIMException.
     *
     * @return the exception message without the infix error code.
     */
    public String getMessageWithoutErrorCode() {
        // Skips the status name plus ": ". For example, "CIM_ERR_FAILED: x" cuts 14 + 2 = 16
        // characters and leaves "x".
        final int cut = 2 + getErrorName().length();
        return getMessage().substring(cut);
    }

}
