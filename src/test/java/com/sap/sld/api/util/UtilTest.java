/*
 * Checks StringPatternSearch, SAPModelUtil.normalizeHostname and StringBufferWriter on small
 * inputs with known results.
 */
package com.sap.sld.api.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void patternsMatchWithAnchorsWildcardsAndCharacterLists() {
		// Without ^ a pattern may match anywhere in the text. A * stands for any run of characters
		// and . for one character, [..] and [^..] give a character list and its negation, a
		// backslash masks the next character, and true as the third argument ignores case.
		assertTrue(StringPatternSearch.matchesPattern("b*d", "abcde", false));
		assertFalse(StringPatternSearch.matchesPattern("^b", "abc", false));
		assertTrue(StringPatternSearch.matchesPattern("^A[xb]c$", "abc", true));
		assertFalse(StringPatternSearch.matchesPattern("a[^b]", "ab", false));
		assertTrue(StringPatternSearch.matchesPattern("a\\.c", "a.c", false));
		assertFalse(StringPatternSearch.matchesPattern("a\\.c", "abc", false));
		assertTrue(StringPatternSearch.matchesPattern("a.c$", "xxabc", false));
	}

	@Test
	void starBeforeTheEndTakesTheRestOfTheText() {
		assertTrue(StringPatternSearch.matchesPattern("^a*$", "aba", false));
		assertTrue(StringPatternSearch.matchesPattern("^a*c$", "abac", false));
		int[][] found = new int[1][2];
		assertEquals(1, StringPatternSearch.getStringPatternMatches("a*", "abc", 0, found));
		// Each row of found holds the start index and the index after the last matched character:
		// a* takes all of abc, from 0 to 3.
		assertArrayEquals(new int[] {0, 3}, found[0]);
		assertEquals(0, StringPatternSearch.getStringPatternMatches("a*b", "abc", 0, found));
	}

	@Test
	void starBeforeAListOrMaskedCharacterBacktracksToTheWholeElement() {
		assertTrue(StringPatternSearch.matchesPattern("^*[12]$", "v12", false));
		assertTrue(StringPatternSearch.matchesPattern("^*.[a]$", "baa", false));
		// A masked . or * must match itself, so neither pattern fits a text that ends in another
		// character.
		assertFalse(StringPatternSearch.matchesPattern("^*\\.$", "v1.2", false));
		assertFalse(StringPatternSearch.matchesPattern("^*\\*$", "a*b", false));
	}

	@Test
	void matchModesLimitCountAndStartPosition() {
		int[][] found = new int[3][2];
		// Mode 2 returns two matches, ax at 1..3 and ay at 3..5, although az would be a third.
		assertEquals(2, StringPatternSearch.getStringPatternMatches("a.", "xaxayaz", 2, found));
		assertArrayEquals(new int[] {1, 3}, found[0]);
		assertArrayEquals(new int[] {3, 5}, found[1]);
		assertEquals(1, StringPatternSearch.getStringPatternMatches("a", "xa", -2, found));
		assertEquals(0, StringPatternSearch.getStringPatternMatches("a", "xa", -1, found));
	}

	@Test
	void hostnamesAreLowerCasedWithoutDomain() {
		// Surrounding spaces are cut, letters are lower-cased and the domain is dropped; a leading
		// dot is kept, so .Lead becomes .lead.
		assertEquals("host1", SAPModelUtil.normalizeHostname(" Host1.corp.example "));
		assertEquals(".lead", SAPModelUtil.normalizeHostname(".Lead"));
		assertNull(SAPModelUtil.normalizeHostname(null));
	}

	@Test
	void stringBufferWriterAppendsToItsBuffer() {
		StringBuffer buf = new StringBuffer("x");
		StringBufferWriter writer = new StringBufferWriter(buf, 8);
		writer.write('a');
		writer.write("bcd".toCharArray(), 1, 2);
		// Both write overloads take an offset and a length: bcd from 1 for 2 gives cd, and efgh
		// gives fg, each appended after the x already in the buffer.
		writer.write("efgh", 1, 2);
		assertEquals("xacdfg", writer.toString());
	}
}
