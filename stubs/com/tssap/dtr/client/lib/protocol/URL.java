/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.URL of the HTTP client library, which can't be
 * had here: an HTTP or HTTPS URL parsed into protocol, host, port, path, query and fragment.
 */
package com.tssap.dtr.client.lib.protocol;

import java.net.MalformedURLException;

public class URL {

	private final String protocol;
	private final String host;
	private final int port;
	private final String path;
	private final String query;
	private final String fragment;

	public URL(String protocol, String host, int port, String path) {
		this(protocol, host, port, path, null, null);
	}

	private URL(String protocol, String host, int port, String path, String query, String fragment) {
		this.protocol = protocol;
		this.host = host;
		this.port = port > 0 ? port : ("https".equalsIgnoreCase(protocol) ? 443 : 80);
		this.path = path;
		this.query = query;
		this.fragment = fragment;
	}

	/** Parses "protocol://host[:port][path][?query][#fragment]". */
	public URL(String spec) throws MalformedURLException {
		this(parse(spec));
	}

	private URL(URL parsed) {
		this(parsed.protocol, parsed.host, parsed.port, parsed.path, parsed.query, parsed.fragment);
	}

	private static URL parse(String spec) throws MalformedURLException {
		int start = spec == null ? -1 : spec.indexOf("://");
		if (start <= 0) {
			throw new MalformedURLException("No protocol: " + spec);
		}
		String rest = spec.substring(start + 3);
		String fragment = null;
		String query = null;
		int hash = rest.indexOf('#');
		if (hash >= 0) {
			fragment = rest.substring(hash + 1);
			rest = rest.substring(0, hash);
		}
		int question = rest.indexOf('?');
		if (question >= 0) {
			query = rest.substring(question + 1);
			rest = rest.substring(0, question);
		}
		int slash = rest.indexOf('/');
		String authority = slash >= 0 ? rest.substring(0, slash) : rest;
		String path = slash >= 0 ? rest.substring(slash) : "";
		int colon = authority.lastIndexOf(':');
		int port = -1;
		if (colon >= 0) {
			try {
				port = Integer.parseInt(authority.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new MalformedURLException("Invalid port: " + spec);
			}
			authority = authority.substring(0, colon);
		}
		if (authority.length() == 0) {
			throw new MalformedURLException("No host: " + spec);
		}
		return new URL(spec.substring(0, start), authority, port, path, query, fragment);
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getQuery() {
		return query;
	}

	public String getFragment() {
		return fragment;
	}

	/** "protocol://host:port", the part before the path. */
	public String getWebLocator() {
		return protocol + "://" + host + ":" + port;
	}

	/** The raw value of the first query parameter of that name, or null. */
	public String getQueryParameter(String name) {
		if (query == null) {
			return null;
		}
		String[] params = query.split("&");
		for (int i = 0; i < params.length; i++) {
			if (params[i].startsWith(name + "=")) {
				return params[i].substring(name.length() + 1);
			}
		}
		return null;
	}

	public String toString() {
		return getWebLocator() + path + (query == null ? "" : "?" + query) + (fragment == null ? "" : "#" + fragment);
	}
}
