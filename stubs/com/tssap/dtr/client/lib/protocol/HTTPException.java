/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.HTTPException of the HTTP client library, which
 * can't be had here: a failure of the HTTP exchange that is not an I/O error.
 */
package com.tssap.dtr.client.lib.protocol;

public class HTTPException extends Exception {

	public HTTPException(String message, Throwable cause) {
		super(message, cause);
	}
}
