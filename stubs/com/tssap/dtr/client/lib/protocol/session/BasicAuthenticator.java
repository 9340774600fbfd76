/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.session.BasicAuthenticator of the HTTP client
 * library, which can't be had here: HTTP basic authentication with the session's credentials.
 */
package com.tssap.dtr.client.lib.protocol.session;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BasicAuthenticator {

	private final SessionContext context;

	public BasicAuthenticator(SessionContext context) {
		this.context = context;
	}

	/** "Basic " and the encoded "user:password", or null without a user. */
	public String getAuthorization() {
		if (context.getUser() == null) {
			return null;
		}
		String credentials = context.getUser() + ":" + (context.getPassword() == null ? "" : context.getPassword());
		return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
	}
}
