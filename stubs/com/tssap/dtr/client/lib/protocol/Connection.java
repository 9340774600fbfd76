/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.Connection of the HTTP client library, which
 * can't be had here: HTTP/1.1 and HTTPS exchanges with one server through java.net.http, with
 * basic authentication from the session context and deflated bodies inflated.
 */
package com.tssap.dtr.client.lib.protocol;

import com.tssap.dtr.client.lib.protocol.entities.ByteArrayEntity;
import com.tssap.dtr.client.lib.protocol.ssl.IAIKSecureSocketProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.InflaterInputStream;

public class Connection {

	private URL url;
	private final ISessionContext sessionContext;
	private int socketReadTimeout;
	private IAIKSecureSocketProvider secureSocketProvider;
	private HttpClient client;

	public Connection(URL url, ISessionContext sessionContext) throws MalformedURLException {
		this.sessionContext = sessionContext;
		setUrl(url);
	}

	/** A connection to the same server, with the same settings, that shares no state. */
	public Connection(Connection other) {
		this.url = other.url;
		this.sessionContext = other.sessionContext;
		this.socketReadTimeout = other.socketReadTimeout;
		this.secureSocketProvider = other.secureSocketProvider;
	}

	public void setUrl(URL url) throws MalformedURLException {
		if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol())) {
			throw new MalformedURLException("Unsupported protocol: " + url.getProtocol());
		}
		this.url = url;
		this.client = null;
	}

	public String getUrl() {
		return url.toString();
	}

	/** The URL of the given path on this connection's server. */
	public String getUrl(String path) {
		return url.getWebLocator() + path;
	}

	public String getBasePath() {
		return url.getPath();
	}

	public String getProtocol() {
		return url.getProtocol();
	}

	public ISessionContext getSessionContext() {
		return sessionContext;
	}

	public int getSocketReadTimeout() {
		return socketReadTimeout;
	}

	/** The time in milliseconds to wait for a response; 0 waits without limit. */
	public void setSocketReadTimeout(int timeout) {
		this.socketReadTimeout = timeout;
	}

	public void setSecureSocketProvider(IAIKSecureSocketProvider provider) {
		this.secureSocketProvider = provider;
		this.client = null;
	}

	public IResponse send(IRequest request) throws IOException, HTTPException {
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(getUrl(request.getPath())));
		ByteArrayEntity entity = request.getRequestEntity();
		builder.method(request.getMethod(), entity == null
				? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofByteArray(entity.getContent()));
		if (entity != null) {
			builder.header("Content-Type", entity.getContentType());
		}
		for (Iterator it = request.getHeaders().entrySet().iterator(); it.hasNext();) {
			Map.Entry header = (Map.Entry) it.next();
			builder.header((String) header.getKey(), (String) header.getValue());
		}
		String authorization = sessionContext == null ? null : sessionContext.getAuthorization();
		if (authorization != null) {
			builder.header("Authorization", authorization);
		}
		if (socketReadTimeout > 0) {
			builder.timeout(Duration.ofMillis(socketReadTimeout));
		}
		try {
			HttpResponse response = getClient().send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
			return new Response(response);
		} catch (HttpTimeoutException e) {
			throw new java.net.SocketTimeoutException("Read timed out after " + socketReadTimeout + " ms");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new HTTPException("Interrupted while waiting for the response", e);
		}
	}

	public void close() {
		client = null;
	}

	private HttpClient getClient() throws HTTPException {
		if (client == null) {
			HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
			if (secureSocketProvider != null) {
				try {
					builder.sslContext(secureSocketProvider.getSSLContext());
				} catch (GeneralSecurityException e) {
					throw new HTTPException("Can not set up TLS: " + e.getMessage(), e);
				}
			}
			client = builder.build();
		}
		return client;
	}

	private static final class Response implements IResponse {

		private final HttpResponse response;
		private InputStream stream;

		Response(HttpResponse response) throws IOException {
			this.response = response;
			this.stream = new ByteArrayInputStream((byte[]) response.body());
			if ("deflate".equalsIgnoreCase(getHeaderValue("Content-Encoding"))) {
				stream = new InflaterInputStream(stream);
			}
		}

		public int getStatus() {
			return response.statusCode();
		}

		public String getStatusDescription() {
			return null;
		}

		public String getHeaderValue(String name) {
			return response.headers().firstValue(name).orElse(null);
		}

		public String getContentType() {
			String type = getHeaderValue("Content-Type");
			return type == null ? null : type.split(";")[0].trim();
		}

		public InputStream getStream() {
			return stream;
		}

		public void releaseStream() throws IOException {
			stream.close();
		}
	}
}
