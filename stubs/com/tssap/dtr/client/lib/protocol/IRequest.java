/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.IRequest of the HTTP client library, which can't
 * be had here: an HTTP request, with the members the project calls.
 */
package com.tssap.dtr.client.lib.protocol;

import com.tssap.dtr.client.lib.protocol.entities.ByteArrayEntity;

import java.util.Map;

public interface IRequest {

	/** The method token, e.g. POST or PING. */
	String getMethod();

	/** The path on the server, e.g. /sld/cimom. */
	String getPath();

	void setHeader(String name, String value);

	/** The headers in the order they were set. */
	Map getHeaders();

	void setRequestEntity(ByteArrayEntity entity);

	/** The entity to send, or null. */
	ByteArrayEntity getRequestEntity();
}
