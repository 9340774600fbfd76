/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.ISessionContext of the HTTP client library,
 * which can't be had here: the user's session and credentials.
 */
package com.tssap.dtr.client.lib.protocol;

public interface ISessionContext {

	String getUser();

	/** The value of the Authorization header to send, or null. */
	String getAuthorization();
}
