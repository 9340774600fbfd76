/*
 * Stand-in for com.tssap.dtr.client.lib.protocol.IResponse of the HTTP client library, which
 * can't be had here: an HTTP response, with the members the project calls.
 */
package com.tssap.dtr.client.lib.protocol;

import java.io.IOException;
import java.io.InputStream;

public interface IResponse {

	int getStatus();

	String getStatusDescription();

	/** The value of the header, the name ignoring case, or null. */
	String getHeaderValue(String name);

	/** The media type of the body without its parameters, or null. */
	String getContentType();

	/** The body, inflated when it came deflated. */
	InputStream getStream();

	void releaseStream() throws IOException;
}
