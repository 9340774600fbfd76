package com.sap.sld.api.wbem.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * Unchecked counterpart of CIMException without a status code. Its message is the formatted
 * pattern only.
 */
public class CIMRuntimeException extends RuntimeException {

    private Throwable causingThrowable;


    /**
     * Constructor.
     *
     * @param pattern error message pattern
     * @param arguments error message arguments
     */
    public CIMRuntimeException(final String pattern, final Object[] arguments) {
        // The pattern is always parsed by MessageFormat, even with null arguments, so quotes and
        // braces in it are interpreted.
        super(MessageFormat.format(pattern, arguments));
        // The sentinel this means no cause yet, which allows one initCause call.
        causingThrowable = this;
    }

    /**
     * Constructor.
     *
     * @param pattern error message pattern
     * @param arguments error message arguments
     * @param cause causing throwable
     */
    public CIMRuntimeException(final String pattern, final Object[] arguments, final Throwable cause) {
        super(MessageFormat.format(pattern, arguments));
        // Any value here, including null, counts as set, and initCause will then throw.
        causingThrowable = cause;
    }


    /**
     * Returns causing throwable or null.
     */
    public synchronized Throwable getCause() {
        return (causingThrowable == this ? null : causingThrowable);
    }

    /**
     * Sets causing throwable. If causing Throwable already exists, IllegalStateException
     * is thrown. If cause is this CIMRuntimeException, IllegalArgumentException is thrown.
     */
    public synchronized Throwable initCause(final Throwable cause) {
        // The cause can be set only once.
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
        synchronized(s) {
            super.printStackTrace(s);
            final Throwable c = getCause();
            if (c != null) {
                s.println(CAUSED_BY);
                c.printStackTrace(s);
            }
        }
    }

}
