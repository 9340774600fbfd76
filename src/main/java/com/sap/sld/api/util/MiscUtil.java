package com.sap.sld.api.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Small static helpers shared by the API packages. The class cannot be instantiated.
 */
public final class MiscUtil
{
	/**
	 * The line separator of the platform.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Never instantiated; all members are static.
	 */
	private MiscUtil()
	{
	}

	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not.
	 */
	public static boolean equals(final Object o1, final Object o2)
	{
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	/**
	 * Null-safe equality of two strings, ignoring case.
	 */
	public static boolean equalsIgnoreCase(final String s1, final String s2)
	{
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}

	/**
	 * Returns the class name of the object without its package, e.g. "CIMClass".
	 */
	public static String getClassName(final Object obj)
	{
		final String className = obj.getClass().getName();
		// A class without a package has lastIndexOf -1, so the whole name is returned. A nested
		// class keeps its "Outer$Inner" form.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * Returns whether <code>a &lt;= b</code>. A null value stands for
	 * <code>valueForNull</code>, as an open bound of a range does.
	 */
	public static boolean isLowerOrEqual(final BigInteger a, final BigInteger b, final BigInteger valueForNull)
	{
		// Two nulls compare equal, e.g. with range 5.. and valueForNull null, a null bound only
		// works if the other side is not null too.
		return (a == null ? valueForNull : a).compareTo(b == null ? valueForNull : b) <= 0;
	}

	/**
	 * Wraps a throwable that must not happen into an unchecked exception; callers throw the result.
	 */
	public static RuntimeException newRuntimeException(final Throwable cause)
	{
		// The message is cause.toString(), so it names the cause's class as well as its message.
		return new RuntimeException(cause.toString(), cause);
	}

	public static byte[] toUTF8(final String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String fromUTF8(final byte[] bytes)
	{
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static String fromLatin1(final byte[] bytes)
	{
		// Latin-1 maps each byte to one char, so every byte array decodes without replacement
		// characters.
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
