/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.entities.ByteArrayEntity of the HTTP client
 * library, which can't be had here: a request body sent as given, with its content type.
 */
package com.tssap.dtr.client.lib.protocol.entities;

public class ByteArrayEntity {

	private final byte[] content;
	private final String contentType;

	public ByteArrayEntity(byte[] content, String contentType) {
		this.content = content;
		this.contentType = contentType;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}
}
