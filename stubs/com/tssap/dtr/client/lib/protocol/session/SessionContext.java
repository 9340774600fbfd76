/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.session.SessionContext of the HTTP client
 * library, which can't be had here: the user, password and authenticator of a session.
 */
package com.tssap.dtr.client.lib.protocol.session;

import com.tssap.dtr.client.lib.protocol.ISessionContext;

public class SessionContext implements ISessionContext {

	private final String user;
	private final String password;
	private BasicAuthenticator authenticator;

	public SessionContext(String user, String password) {
		this.user = user;
		this.password = password;
		this.authenticator = new BasicAuthenticator(this);
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public void setAuthenticator(BasicAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	public String getAuthorization() {
		return authenticator.getAuthorization();
	}
}
