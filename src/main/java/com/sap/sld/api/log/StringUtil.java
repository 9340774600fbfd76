/*
 * Static string helpers: padding and trimming, in-place character and substring replacement that
 * the XML escaping builds on, wildcard matching with '*', '?' and '#' as escape, and building and
 * parsing of '&'-separated key=value strings.
 */
package com.sap.sld.api.log;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

class StringUtil {

	private StringUtil() {
	}

	public static String getString(String s) {
		if (s == null)
			return "";
		else
			return s;
	}

	/**
	 * Pads with spaces or truncates to exactly max characters, e.g. fill("ab", 4) gives "ab  " and
	 * fill("abcdef", 4) gives "abcd".
	 */
	public static String fill(String s, int max) {
		int len = s.length();
		if (len >= max) {
			return s.substring(0, max);
		}
		else {
			StringBuffer sb = new StringBuffer(max);
			sb.append(s);
			for (int i = len; i < max; i++) {
				sb.append(' ');
			}
			return sb.toString();
		}
	}

	public static boolean contains(String s, char c) {
		return s.indexOf(c) != -1;
	}

	public static void replaceChar(StringBuffer buff, char c,
			String s) {
		int len = s.length();
		// Searching resumes after the inserted text at pos + len, so a replacement that itself
		// contains c, like "&amp;" for '&', is not replaced again.
		for (int pos = buff.toString().indexOf(
				c); pos > -1; pos = buff.toString()
				.indexOf(c, pos + len)) {
			buff.replace(pos, pos + 1, s);
		}
	}

	public static void replaceSubString(StringBuffer buff,
			String old_str, String new_str) {
		int old_len = old_str.length();
		int new_len = new_str.length();
		// Searching resumes at pos + new_len, past the inserted text, so a new_str containing
		// old_str is not rescanned.
		for (int pos = buff.toString().indexOf(old_str); pos > -1; pos = buff
				.toString().indexOf(old_str, pos
						+ new_len)) {
			buff.replace(pos, pos + old_len, new_str);
		}
	}

	public static String escapeXMLChars(String s) {
		StringBuffer sb = new StringBuffer(s);
		// Ampersand goes first; otherwise the '&' of entities added later, such as "&lt;", would
		// be escaped again to "&amp;lt;".
		replaceChar(sb, '&', "&amp;");
		replaceChar(sb, '"', "&quot;");
		replaceChar(sb, '<', "&lt;");
		replaceChar(sb, '>', "&gt;");
		replaceChar(sb, '\'', "&apos;");
		return sb.toString();
	}

	public static String unescapeXMLChars(String s) {
		StringBuffer sb = new StringBuffer(s);
		replaceSubString(sb, "&quot;", "\"");
		replaceSubString(sb, "&apos;", "'");
		replaceSubString(sb, "&lt;", "<");
		replaceSubString(sb, "&gt;", ">");
		// Ampersand is unescaped last so "&amp;lt;" becomes "&lt;" and not "<".
		replaceSubString(sb, "&amp;", "&");
		return sb.toString();
	}

	public static String removeTrailingBlanks(String s) {
		// Only spaces count as blanks, so tabs stay; an empty or all-space string gives "".
		int index = s.length() - 1;
		while (true) {
			if (index < 0)
				break;
			if (s.charAt(index) != ' ')
				break;
			index--;
		}
		return s.substring(0, index + 1);
	}

	public static String createHomogenousString(char c, int length) {
		char[] array = new char[length];
		for (int i = 0; i < length; i++) {
			array[i] = c;
		}
		return new String(array);
	}

	public static boolean isStringEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * '*' matches any run, '?' one character, and '#' makes the next character literal. Example:
	 * "log*.txt" against "log1.txt" matches l, o, g literally, then the '*' branch finds ".txt" at
	 * index 4 and, since it ends the pattern, returns source.endsWith(".txt"), which is true.
	 */
	public static boolean equalsPattern(String source, String pattern) {

		// A null or empty source matches only a null or empty pattern, while a null or empty
		// pattern matches any non-empty source.
		if (source == null || source.length() == 0) {
			if (pattern == null || pattern.length() == 0)
				return true;
			else
				return false;
		}

		if (pattern == null || pattern.length() == 0)
			return true;

		char asteriks = '*';
		char question = '?';
		char escape = '#';

		int patternIndex = 0;
		int sourceIndex = 0;

		while (true) {

			// Each pass handles one pattern token; the loop ends only through a return.
			char patternChar = pattern.charAt(patternIndex);
			if (patternChar == asteriks) {

				// skip consecutive wildcards; each '?' among them takes one character
				do {
					patternIndex++;
					// A trailing '*' accepts whatever source remains, as long as the '?'s skipped
					// with it did not run past the source end.
					if (patternIndex >= pattern.length())
						return sourceIndex <= source.length();
					patternChar = pattern.charAt(patternIndex);
					if (patternChar == question)
						sourceIndex++;
				}
				while (patternChar == asteriks || patternChar == question);

				// find the first position of the next unescaped '*' and '?'
				int starIndex = patternIndex - 1;
				do {
					starIndex = pattern.indexOf(asteriks, starIndex + 1);
				}
				while (starIndex > 0
						&& pattern.charAt(starIndex - 1) == escape);

				int questionIndex = patternIndex - 1;
				do {
					questionIndex = pattern.indexOf(question,
							questionIndex + 1);
				}
				while (questionIndex > 0
						&& pattern.charAt(questionIndex - 1) == escape);
				// The literal runs up to the nearer of the next '*' or '?' wildcard, or to the end
				// of the pattern when there is neither.
				int index = pattern.length();

				if (starIndex > 0 && questionIndex > 0) {
					index = (starIndex > questionIndex) ? questionIndex
							: starIndex;
				}
				else if (starIndex > 0)
					index = starIndex;

				else if (questionIndex > 0)
					index = questionIndex;

				// now fetch the interval from asteriks to next no pattern
				// char;
				String subPattern = pattern.substring(patternIndex,
						index);
				StringBuffer buf = new StringBuffer(subPattern);
				// Deleting an escape shifts the next character down, so that escaped character is
				// skipped and kept, e.g. "a##b" becomes "a#b".
				for (int subPattern_i = 0; subPattern_i < buf.length(); subPattern_i++) {
					if (buf.charAt(subPattern_i) == escape) {
						buf.deleteCharAt(subPattern_i);
					}
				}
				String literal = buf.toString();

				// The literal is matched at its first occurrence only, with no backtracking to
				// later ones; a literal that ends the pattern must end the source.
				int subIndex = source.indexOf(literal, sourceIndex);
				if (subIndex >= 0) {
					sourceIndex = subIndex + literal.length();
					patternIndex = index;
					if (patternIndex >= pattern.length())
						return source.endsWith(literal);
				}
				else {
					return false;
				}
			}
			else if (sourceIndex >= source.length()) { // pattern left after the source
				return false;
			}
			else if (patternChar == question
					|| patternChar == source.charAt(sourceIndex)) {

				patternIndex++;
				sourceIndex++;
				// An exhausted pattern succeeds only if the source is used up too; an exhausted
				// source succeeds only if every remaining pattern character is '*'.
				if (patternIndex >= pattern.length()) {
					return (sourceIndex >= source.length());
				}
				if (sourceIndex >= source.length()) {
					for (int i = patternIndex; i < pattern.length(); i++) {
						if (pattern.charAt(i) != asteriks)
							return false;
					}
					return true;
				}
			}
			else if (patternChar == escape) { // escaped character must match literally
				patternIndex++;
				patternChar = pattern.charAt(patternIndex);
				if (patternChar == source.charAt(sourceIndex)) {
					patternIndex++;
					sourceIndex++;

					if (patternIndex >= pattern.length()) {
						return (sourceIndex >= source.length());
					}

					if (sourceIndex >= source.length()) {
						for (int i = patternIndex; i < pattern
								.length(); i++) {
							if (pattern.charAt(i) != asteriks)
								return false;
						}
						return true;
					}
				}
				else
					return false;
			}
			else {
				return false;
			}
		}
	}

	private static void addParameter(StringBuffer sb, String key,
			String value) {
		// The '&' separator precedes every pair except the first, judged by whether the buffer is
		// still empty.
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append('=').append(value);
	}

	/**
	 * Values are not URL-encoded and pairs follow the map's key order; a String[] yields one pair
	 * per element, e.g. {a: ["1","2"]} gives "a=1&a=2", and any other value type throws
	 * IllegalArgumentException.
	 */
	public static String buildQueryString(Map param) {
		StringBuffer result = new StringBuffer();
		for (Iterator i = param.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			Object value = param.get(key);
			if (value instanceof String) {
				addParameter(result, key, (String) value);
			}
			else if (value instanceof String[]) {
				String[] array = (String[]) value;
				for (int j = 0; j < array.length; j++) {
					addParameter(result, key, array[j]);
				}
			}
			else {
				throw new IllegalArgumentException();
			}
		}
		return result.toString();
	}

	/**
	 * Groups values per key in a Vector, then collapses them, so "a=1&a=2&b=3" yields a mapped to
	 * {"1","2"} and b to "3". A token without '=' throws IllegalArgumentException, and
	 * StringTokenizer skips empty tokens from "&&".
	 */
	public static Hashtable parseQueryString(String s) {
		Hashtable result = new Hashtable();
		StringTokenizer st = new StringTokenizer(s, "&");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int pos = token.indexOf('=');
			if (pos < 0) {
				throw new IllegalArgumentException(token);
			}
			String key = token.substring(0, pos);
			String value = token.substring(pos + 1);
			if (!result.containsKey(key)) {
				result.put(key, new Vector());
			}
			((Vector) result.get(key)).add(value);
		}
		// Putting new values under existing keys while iterating does not change the key set.
		for (Iterator i = result.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			Vector value = (Vector) result.get(key);
			if (value.size() == 1) {
				result.put(key, value.firstElement());
			}
			else {
				result.put(key, value.toArray(new String[0]));
			}
		}
		return result;
	}

	public static String replaceRegions(String str, String pattern,
			String replacement) {
		StringBuffer buf = new StringBuffer();
		if (str != null && pattern != null && replacement != null) {
			// Cuts the string after each match, so inserted replacements are never rescanned, e.g.
			// ("aXbX", "X", "-") gives "a-b-".
			int i = str.indexOf(pattern);
			int len = pattern.length();
			while (i >= 0) {
				buf.append(str.substring(0, i)).append(
						replacement);
				str = str.substring(i + len);
				i = str.indexOf(pattern);
			}
			buf.append(str);
			return buf.toString();
		}
		else
			throw new IllegalArgumentException(
					"Parameters should not be null");
	}

}
