/*
 * Writes each published message as one line to a wrapped stream through an autoflushing
 * PrintStream. setOutputStream swaps the stream, and close closes the PrintStream and with it the
 * underlying stream.
 */
package com.sap.sld.api.log;

import java.io.OutputStream;
import java.io.PrintStream;

class StreamHandler extends Handler {

	private OutputStream out;
	private PrintStream pout;

	public StreamHandler(String name, OutputStream out) {
		super(name);
		setOutputStream(out);
	}

	public StreamHandler(OutputStream out) {
		this(null, out);
	}

	public synchronized void publish(String message) {
		pout.println(message);
	}

	public void close() {
		pout.close();
	}

	protected void setOutputStream(OutputStream out) {
		this.out = out;
		pout = new PrintStream(out, true);
	}

	protected OutputStream getOutputStream() {
		return out;
	}

}
