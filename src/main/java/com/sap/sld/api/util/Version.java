package com.sap.sld.api.util;

/**
 * A version of three numeric parts, written as "major.minor.micro", e.g. "4.1.0".
 * Versions are compared part by part in that order.
 */
public final class Version
{
	/** The version 0.0.0, lower than every other. */
	public static final Version ZERO = new Version(0, 0, 0);

	public final int major;
	public final int minor;
	public final int micro;

	public Version(final int major, final int minor)
	{
		this(major, minor, 0);
	}

	public Version(final int major, final int minor, final int micro)
	{
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	/**
	 * Parses a version such as "4.1.0" or "3.0"; missing parts are 0.
	 *
	 * @param version the text to parse, may be null.
	 * @param valueIfNullOrUnparsable the version taken when <code>version</code>
	 * is null or not of the form above; when that is null too, an
	 * IllegalArgumentException is thrown.
	 */
	public Version(final String version, final Version valueIfNullOrUnparsable)
	{
		// Parts missing from the text stay 0, e.g. "3.0" gives 3.0.0.
		int[] parts = new int[3];
		try
		{
			String[] texts = version.split("\\.", -1);
			for (int i = 0; i < texts.length; i++)
			{
				parts[i] = Integer.parseInt(texts[i]);
			}
		}
		catch (RuntimeException e) // null or not a number
		{
			// Reached on a null text, a non-number or more than three parts.
			if (valueIfNullOrUnparsable == null)
			{
				throw new IllegalArgumentException("Invalid version: " + version);
			}
			// Parts parsed before the failure are dropped: "4.x" takes the whole fallback, not 4
			// plus its minor and micro.
			parts = new int[] {valueIfNullOrUnparsable.major, valueIfNullOrUnparsable.minor, valueIfNullOrUnparsable.micro};
		}
		this.major = parts[0];
		this.minor = parts[1];
		this.micro = parts[2];
	}

	/**
	 * A null other throws NullPointerException.
	 */
	private int compareTo(final Version other)
	{
		if (major != other.major)
		{
			return major < other.major ? -1 : 1;
		}
		if (minor != other.minor)
		{
			return minor < other.minor ? -1 : 1;
		}
		return micro == other.micro ? 0 : (micro < other.micro ? -1 : 1);
	}

	public boolean isLowerThan(final Version other)
	{
		return compareTo(other) < 0;
	}

	public boolean isHigherThan(final Version other)
	{
		return compareTo(other) > 0;
	}

	public boolean isHigherOrEqualTo(final Version other)
	{
		return compareTo(other) >= 0;
	}

	public String toString()
	{
		return major + "." + minor + "." + micro;
	}
}
