package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.exception.CIMCommunicationException;
import com.sap.sld.api.wbem.exception.CIMException;
import com.tssap.dtr.client.lib.protocol.Connection;
import com.tssap.dtr.client.lib.protocol.URL;
import com.tssap.dtr.client.lib.protocol.session.BasicAuthenticator;
import com.tssap.dtr.client.lib.protocol.session.SSO2Authenticator;
import com.tssap.dtr.client.lib.protocol.session.SessionContext;
import com.tssap.dtr.client.lib.protocol.ssl.IAIKSecureSocketProvider;

import java.net.MalformedURLException;
import java.security.KeyStore;

/**
 * Factory for creating WBEMClient instances.
 */
public class WBEMClientFactory {

    private static final String PROTOCOL_HTTP = "http";

    private static final String PROTOCOL_HTTPS = "https";

    /**
     * Creates a new instance of WBEMClientFactory.
     * 
     * @return a WBEMClientFactory instance.
     */
    public static WBEMClientFactory newInstance() {
        return new WBEMClientFactory(); // New instance of Client Factory
    }

    /**
     * Convenience method to create a valid and ready to use HTTP URL.
     */
    public static URL newHttpURL(String host, int port) {
        return new URL(PROTOCOL_HTTP, host, port, ""); //$NON-NLS-1$
    }

    /**
     * Convenience method to create a valid and ready to use HTTPS URL.
     */
    public static URL newHttpsURL(String host, int port) {
        return new URL(PROTOCOL_HTTPS, host, port, ""); //$NON-NLS-1$
    }

    /**
     * Default trust store name, used for HTTPS only when the caller supplies no trust store and
     * configureEngineKeyStores has not replaced it.
     */
    private String trustStoreName = "TrustedCAs";

    /**
     * Null until configureEngineKeyStores sets it, so by default no client key store name is
     * handed to the SSL provider.
     */
    private String keyStoreName;

    private WBEMClientFactory() {
    }

    /**
     * Configures the trust store and key store names used by clients to verify
     * the server SSL certificate and authenticate the session with the server using
     * client certificates.
     * 
     * <p>The names are only used for HTTPS connections that are created without an explicit trust store.</p>
     * 
     * @param trustStoreName the name of the trust store.
     * 
     * @param keyStoreName the name of the key store.
     */

    public void configureEngineKeyStores(String trustStoreName, String keyStoreName) {
        this.trustStoreName = trustStoreName;
        this.keyStoreName = keyStoreName;
    }

    /**
     * Creates a WBEMRemoteClient with the parameters of the <code>com.tssap.dtr.client.lib.protocol.Connection</code> object.
     * 
     * @param connection  an instance of <code>com.tssap.dtr.client.lib.protocol.Connection</code> that has to be completely 
     * initiated. The SLD location is added to its URL if missing.
     * @return an instance of <code>com.sap.sld.api.wbem.client.WBEMRemoteClient</code>.
     */
    public WBEMRemoteClient createClient(Connection connection) throws CIMException {

        try {
            // A copy of the connection URL is parsed so the SLD location can be appended; if
            // parsing fails the connection keeps its original URL and no error reaches the caller.
            URL url = new URL(connection.getUrl());
            url = WBEMHttpUtil.addMissingSLDLocation(url);
            connection.setUrl(url);
        } catch (MalformedURLException e) { /* the connection URL is left unchanged */}

        return new WBEMRemoteClient(new WBEMHttpRequestSender(connection, false));
    }

    /**
     * Creates a client that connect to the given URL using HTTP or HTTPS with
     * the supplied user credentials and default options.
     * 
     * @param url the URL to use. It can be any Engine URL with or
     * without the /sld servlet mapping and with or without the
     * namespace query parameter. If the query parameter is specified this
     * parameter is used as the initial namespace for all operations on
     * the returned client.
     * 
     * @param user for authentication
     * @param password for authentication
     */
    public WBEMRemoteClient createClient(URL url, String user, String password) throws CIMException {

        return createHttpClientImpl(url, null, user, password);
    }

    /**
     * Creates a client that connect to the given URL using HTTPS with the
     * supplied user credentials and default options.
     * 
     * @param url the URL to use. It can be any Engine URL with or
     * without the /sld servlet mapping and with or without the
     * namespace query parameter. If the query parameter is specified this
     * parameter is used as the initial namespace for all operations on
     * the returned client.
     * 
     * @param trustStore containing the trusted CA certificates to accept when
     * connecting via HTTPS
     * 
     * @param user for authentication
     * @param password for authentication
     */
    public WBEMRemoteClient createClient(URL url, KeyStore trustStore, String user, String password)
        throws CIMException {

        return createHttpClientImpl(url, trustStore, user, password);
    }

    private WBEMRemoteClient createHttpClientImpl(URL url, KeyStore trustStore, String user, String password)
        throws CIMException {
        URL httpUrl; // url without namespace parameter
        CIMNamespace namespace = null;

        // Only a non-empty namespace query parameter is taken as the initial namespace; an empty
        // or absent one leaves the namespace null, so the client keeps its default target.
        String namespaceParam = WBEMHttpUtil.getNamespaceQueryParameter(url);
        if (namespaceParam != null && namespaceParam.length() != 0) {
            try {
                // The namespace parameter is stripped before connecting, so the server URL carries
                // no query and the namespace is passed separately through setTargetNamespace.
                httpUrl = WBEMHttpUtil.setNamespaceQueryParameter(url, null);
                namespace = new CIMNamespace(namespaceParam);
            } catch (MalformedURLException mfurle) {
                throw newMalformedURLException(url, mfurle);
            }
        } else {
            httpUrl = url;
        }

        String protocol = httpUrl.getProtocol();

        Connection connection = null;

        // Both protocol checks ignore case, so "HTTP" and "HTTPS" are accepted.
        if (PROTOCOL_HTTP.equalsIgnoreCase(protocol)) {

            connection = createConnection(httpUrl, user, password);

        } else if (PROTOCOL_HTTPS.equalsIgnoreCase(protocol)) {

            connection = createConnection(httpUrl, user, password);

            // Use the supplied trust store if any, otherwise the configured engine key stores
            IAIKSecureSocketProvider sslProvider;
            // An explicit trust store takes precedence; the configured engine store names,
            // "TrustedCAs" unless reconfigured, apply only when none is given.
            if (trustStore != null) {
                sslProvider = new IAIKSecureSocketProvider(trustStore);
            } else {
                sslProvider = new IAIKSecureSocketProvider(this.trustStoreName, this.keyStoreName);
            }
            connection.setSecureSocketProvider(sslProvider);

        } else {

            throw new CIMCommunicationException("Unsupported protocol: {0}", new Object[] { protocol }); //$NON-NLS-1$
        }

        // Clients built here pass true to the sender, unlike the Connection-based factory method,
        // which passes false for a caller-supplied connection.
        WBEMHttpRequestSender sender = new WBEMHttpRequestSender(connection, true);
        WBEMRemoteClient result = new WBEMRemoteClient(sender);
        result.setTargetNamespace(namespace);

        return result;
    }

    private Connection createConnection(URL url, String user, String pwd) throws CIMCommunicationException {
        SessionContext sessionContext = new SessionContext(user, pwd);
        // SSO2 is tried first and wraps basic authentication with the same user and password as
        // its fallback.
        sessionContext.setAuthenticator(new SSO2Authenticator(sessionContext, new BasicAuthenticator(sessionContext)));

        try {
            return new Connection(WBEMHttpUtil.addMissingSLDLocation(url), sessionContext);
        } catch (MalformedURLException e) {
            throw newMalformedURLException(url, e);
        }
    }

    private CIMCommunicationException newMalformedURLException(URL url, MalformedURLException cause) {
        return new CIMCommunicationException("Malformed URL: {0}", new Object[] { url.toString() }, cause);
    }

}
