/*
 * Static helpers: two-digit hex conversion of bytes and byte arrays, integer parsing with a
 * fallback, reverse lookup of a map key by value, sorting of an Enumeration, and the unqualified
 * name of an object's class.
 */
package com.sap.sld.api.log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class Util {

	private Util() {
	}

	public static String byteToHex(byte b) {
		// Negative bytes are shifted into 0..255 first, so -1 gives "ff"; a leading zero keeps two
		// digits, so 10 gives "0a".
		String result = Integer.toHexString(b < 0 ? 256 + b : b);
		if (result.length() < 2)
			return "0" + result;
		else
			return result;
	}

	public static byte hexToByte(String hex) {
		if (hex == null)
			return 0;
		int len = hex.length();
		if (len < 1)
			return 0;
		// Only the last two digits are read, so "1ff" becomes "ff" and returns -1; values 128 to
		// 255 wrap to negative bytes.
		if (len > 2) {
			hex = hex.substring(len - 2);
		}
		int x = Integer.parseInt(hex, 16);
		return (byte) ((x < 128) ? x : x - 256);
	}

	public static String byteArrayToHex(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(byteToHex(b[i]));
		}
		return sb.toString();
	}

	public static byte[] hexToByteArray(String hex) {
		if (hex == null) {
			return null;
		}
		int len = hex.length();
		int size = len / 2;
		int inc = 2;
		// With odd length the first byte takes one digit and the rest two, so "abc" gives 0x0a and
		// 0xbc (-68).
		if (len % 2 == 1) {
			size++;
			inc = 1;
		}
		byte[] b = new byte[size];
		int pos = 0;
		for (int j = 0; j < size; j++) {
			String s = hex.substring(pos, pos += inc);
			b[j] = hexToByte(s);
			inc = 2;
		}
		return b;
	}

	public static int parseIntDefault(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		}
		catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static Object findMapValue(Map map, Object value) {
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			// Returns the first key, in key-set order, whose value equals the argument, or null if
			// there is none; value must not be null.
			if (value.equals(map.get(key))) {
				return key;
			}
		}
		return null;
	}

	public static Enumeration sort(Enumeration in, Comparator comp) {
		List list = new LinkedList();
		while (in.hasMoreElements()) {
			list.add(in.nextElement());
		}
		// A null comparator sorts by natural order, so the elements must then be mutually
		// Comparable.
		if (comp == null) {
			Collections.sort(list);
		}
		else {
			Collections.sort(list, comp);
		}
		return Collections.enumeration(list);
	}

	public static String getClassName(Object obj) {
		String className = obj.getClass().getName();
		int pos = className.lastIndexOf('.');
		if (pos < 0)
			return className;
		else
			return className.substring(pos + 1);
	}

}
