package com.sap.sld.api.util;

import java.io.Writer;

/**
 * Like StringWriter but uses a StringBuffer with an instance of the
 * StringBuffer class provided upon construction.  
 *
 * @see java.io.StringWriter
 *
 */
public final class StringBufferWriter extends Writer
{
	/**
	 * The StringBuffer object to be used internally and contain the
	 * character sequence built up.  This is set at construction and
	 * cannot change over the life of the object.
	 */
	private final StringBuffer buf;

	/**
	 * Creates a Writer that utilizes a <code>StringBuffer</code> internally
	 * to hold the character sequence.
	 * 
	 * @param initialSize the size of the buffer to initially allocate to
	 * hold the characters.
	 */
	public StringBufferWriter(final int initialSize) {
		this(new StringBuffer(initialSize), initialSize);
	}
	
	/**
	 * Alternative constructor that lets the caller supply a buffer in which
	 * to store the characters.
	 *  
	 * @param buf the buffer to be used internally by the Writer.
	 * @param expectedSize the expected size of the character sequence that
	 * will be written.
	 */
	public StringBufferWriter(final StringBuffer buf,
							  final int expectedSize)
	{
		// The buffer doubles as the Writer lock, so external code synchronizing on it is
		// serialized with this writer.
		super(buf);
		this.buf = buf;
		// The existing length is added, so a supplied buffer that already holds text still gets
		// room for expectedSize more characters.
		this.buf.ensureCapacity(expectedSize + this.buf.length());
	}

	@Override
	public void write(final int c)
	{
		this.buf.append((char)c);
	}

	@Override
	public void write(final char[] characters,
					  final int off,
					  final int len)
	{
		// An empty write returns before the bounds are checked, so with len 0 any offset is
		// accepted.
		if (len == 0) return;

		this.buf.append(characters, off, len);
	}
	
	@Override
	public void write(final String str) { this.buf.append(str); }

	@Override
	public void write(final String str, final int off, final int len)
	{
		// Ranges outside the string throw from substring, not as an IOException.
		this.buf.append(str.substring(off, off+len));
	}

	@Override
	public void flush() { }

	@Override
	public void close() { }

	@Override
	public String toString() { return this.buf.toString(); }
    
    /**
     * The live buffer is returned, so changes through it show up in later toString calls.
     */
    public StringBuffer getBuffer() { return this.buf; }
}
