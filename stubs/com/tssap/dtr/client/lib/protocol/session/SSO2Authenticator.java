/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.session.SSO2Authenticator of the HTTP client
 * library, which can't be had here. No single sign-on tickets are to be had either, so it hands
 * on to its fallback authenticator.
 */
package com.tssap.dtr.client.lib.protocol.session;

public class SSO2Authenticator extends BasicAuthenticator {

	private final BasicAuthenticator fallback;

	public SSO2Authenticator(SessionContext context, BasicAuthenticator fallback) {
		super(context);
		this.fallback = fallback;
	}

	public String getAuthorization() {
		return fallback.getAuthorization();
	}
}
