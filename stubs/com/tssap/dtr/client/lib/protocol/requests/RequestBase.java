/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.requests.RequestBase of the HTTP client library,
 * which can't be had here: a request with any method token, its headers and entity.
 */
package com.tssap.dtr.client.lib.protocol.requests;

import com.tssap.dtr.client.lib.protocol.IRequest;
import com.tssap.dtr.client.lib.protocol.entities.ByteArrayEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestBase implements IRequest {

	private final String method;
	private final String path;
	private final Map headers = new LinkedHashMap();
	private ByteArrayEntity entity;

	public RequestBase(String method, String path) {
		this.method = method;
		this.path = path;
	}

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map getHeaders() {
		return headers;
	}

	public void setRequestEntity(ByteArrayEntity entity) {
		this.entity = entity;
	}

	public ByteArrayEntity getRequestEntity() {
		return entity;
	}
}
