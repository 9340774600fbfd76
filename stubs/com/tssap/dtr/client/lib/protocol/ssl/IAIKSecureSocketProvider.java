/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.ssl.IAIKSecureSocketProvider of the HTTP client
 * library, which can't be had here: TLS through JSSE. The engine's named key stores can't be had
 * either, so that constructor takes the JVM's default trust.
 */
package com.tssap.dtr.client.lib.protocol.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class IAIKSecureSocketProvider {

	private final KeyStore trustStore;

	/** Trusts the certificates of the given key store. */
	public IAIKSecureSocketProvider(KeyStore trustStore) {
		this.trustStore = trustStore;
	}

	/** Takes the JVM's default trust in place of the named engine stores. */
	public IAIKSecureSocketProvider(String trustStoreName, String keyStoreName) {
		this.trustStore = null;
	}

	public SSLContext getSSLContext() throws GeneralSecurityException {
		if (trustStore == null) {
			return SSLContext.getDefault();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}
}
